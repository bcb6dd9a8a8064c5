/*
 * Shows the details of one place passed as the screen's parameter: a title, an optional thumbnail,
 * and rows for address, phone, description, website and source. onCreate casts the parameter to
 * PlaceInfo, so onCreateView depends on onCreate having run first with a PlaceInfo. Each optional
 * field that is null hides its whole row. Otherwise the row's text view is looked up and filled,
 * and tapping the website text opens that address through FileManager.
 */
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
    private PlaceInfo placeInfo;

    // receives the place info to show
    @Override
    public void onCreate(Object parameter) {
        super.onCreate(parameter);
        dataManager = AppSettings.getInstance();

        // A parameter of another type makes this cast throw ClassCastException. A null passes the
        // cast, but onCreateView then fails when it reads placeInfo.title.
        placeInfo = (PlaceInfo)parameter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.screen_information, null);

        // title
        titleText = rootView.findViewById(R.id.screen_information_title_id);
        titleText.setText(placeInfo.title);

        // thumbnail
        photoView = rootView.findViewById(R.id.screen_information_image_id);
        // A null thumbnail sets the image view to GONE, so it takes no space in the layout.
        if(placeInfo.thumbnail == null){
            photoView.setVisibility(View.GONE);
        }
        else{
            photoView.setBitmap(placeInfo.thumbnail);
        }

        // address row
        LinearLayout addressLayout =  rootView.findViewById(R.id.screen_information_address_id);
        // Only null hides the row; an empty string still shows the row with empty text.
        if(placeInfo.address == null){
            addressLayout.setVisibility(View.GONE);
        }
        else{
            // The text view is looked up only when its row is shown, so the field stays null for
            // hidden rows.
            addressText = rootView.findViewById(R.id.screen_information_address_data_id);
            addressText.setText(placeInfo.address);
        }

        // tel row
        LinearLayout telLayout =  rootView.findViewById(R.id.screen_information_tel_id);
        if(placeInfo.phone == null){
            telLayout.setVisibility(View.GONE);
        }
        else{
            telText = rootView.findViewById(R.id.screen_information_tel_data_id);
            telText.setText(placeInfo.phone);
        }

        // information row
        LinearLayout infoLayout =  rootView.findViewById(R.id.screen_information_information_id);
        if(placeInfo.description == null){
            infoLayout.setVisibility(View.GONE);
        }
        else{
            infoText = rootView.findViewById(R.id.screen_information_information_data_id);
            infoText.setText(placeInfo.description);
        }

        // url row
        LinearLayout urlLayout =  rootView.findViewById(R.id.screen_information_url_id);
        if(placeInfo.website == null){
            urlLayout.setVisibility(View.GONE);
        }
        else{
            urlText = rootView.findViewById(R.id.screen_information_url_data_id);
            urlText.setText(placeInfo.website);

            // set click listener
            urlText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A FileManager is created for each tap from the current activity.
                    FileManager fileManager = new FileManager(getActivity());
                    // placeInfo.website is read at tap time, not when the listener is set.
                    fileManager.openUrl(placeInfo.website);
                }
            });
        }

        // source row
        LinearLayout sourceLayout =  rootView.findViewById(R.id.screen_information_source_id);
        if(placeInfo.source == null){
            sourceLayout.setVisibility(View.GONE);
        }
        else{
            sourceText = rootView.findViewById(R.id.screen_information_source_data_id);
            sourceText.setText(placeInfo.source);
        }

        // set the screen name
        setScreenName("情報画面");
        return rootView;
    }
}
