package app.map;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.marker.store.AppSettings;
import app.marker.store.PlaceInfo;
import net.jallanor.mapmemo.R;
import net.jallanor.util.view.FitImageView;
import util.FileManager;

/**
 * Shows the details of one place. Each optional row is hidden when its field is null.
 */
public class ScreenInformationFragment extends BaseFragment {

    // app params
    private AppSettings dataManager;

    // photo view
    private View rootView;
    private TextView titleText;
    private FitImageView photoView;
    private TextView addressText;
    private TextView telText;
    private TextView infoText;
    private TextView urlText;
    private TextView sourceText;

    // place info
    private PlaceInfo markerDetail;

    // receives the place info to show
    @Override
    public void onCreate(Object parameter) {
        super.onCreate(parameter);
        dataManager = AppSettings.getInstance();

        // The parameter must be a PlaceInfo or this cast throws. onCreateView dereferences it, so
        // it must also be non-null.
        markerDetail = (PlaceInfo)parameter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.screen_information, null);

        // title
        titleText = (TextView) rootView.findViewById(R.id.screen_information_title_id);
        titleText.setText(markerDetail.title);

        // thumbnail
        photoView = (FitImageView) rootView.findViewById(R.id.screen_information_image_id);
        if(markerDetail.thumbnail == null){
            photoView.setVisibility(View.GONE);
        }
        else{
            photoView.setBitmap(markerDetail.thumbnail);
        }

        // address row
        LinearLayout addressLayout =  (LinearLayout) rootView.findViewById(R.id.screen_information_address_id);
        if(markerDetail.address == null){
            addressLayout.setVisibility(View.GONE);
        }
        else{
            // Text views are looked up only for rows that are shown, so the fields of hidden rows
            // stay null.
            addressText = (TextView)rootView.findViewById(R.id.screen_information_address_data_id);
            addressText.setText(markerDetail.address);
        }

        // tel row
        LinearLayout telLayout =  (LinearLayout) rootView.findViewById(R.id.screen_information_tel_id);
        // This row is driven by the category field, and the information row below by the phone
        // field.
        if(markerDetail.category == null){
            telLayout.setVisibility(View.GONE);
        }
        else{
            telText = (TextView)rootView.findViewById(R.id.screen_information_tel_data_id);
            telText.setText(markerDetail.category);
        }

        // information row
        LinearLayout infoLayout =  (LinearLayout) rootView.findViewById(R.id.screen_information_information_id);
        if(markerDetail.phone == null){
            infoLayout.setVisibility(View.GONE);
        }
        else{
            infoText = (TextView)rootView.findViewById(R.id.screen_information_information_data_id);
            infoText.setText(markerDetail.phone);
        }

        // url row
        LinearLayout urlLayout =  (LinearLayout) rootView.findViewById(R.id.screen_information_url_id);
        if(markerDetail.website == null){
            urlLayout.setVisibility(View.GONE);
        }
        else{
            urlText = (TextView)rootView.findViewById(R.id.screen_information_url_data_id);
            urlText.setText(markerDetail.website);

            // set click listener
            urlText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The website is read at click time and opened through FileManager.
                    FileManager fileManager = new FileManager(getActivity());
                    fileManager.openUrl(markerDetail.website);
                }
            });
        }

        // source row
        LinearLayout sourceLayout =  (LinearLayout) rootView.findViewById(R.id.screen_information_source_id);
        if(markerDetail.description == null){
            sourceLayout.setVisibility(View.GONE);
        }
        else{
            sourceText = (TextView)rootView.findViewById(R.id.screen_information_source_data_id);
            sourceText.setText(markerDetail.description);
        }

        // set the screen name
        setScreenName("情報画面");
        return rootView;
    }
}
