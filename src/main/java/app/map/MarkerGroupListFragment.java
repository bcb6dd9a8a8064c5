/*
 * Lists the markers that the store returns for type 0 and lets the user export one of them. Each
 * resume reloads that list and sets a fresh MarkerAdapter on the recycler view created in
 * onCreateView, so onCreateView must have run before onResume. Tapping a row asks for
 * confirmation, then shows a progress dialog kept in the progressDialog field and starts
 * ExportTask with that row's marker. ExportCallback later dismisses that same dialog.
 */
package app.map;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.marker.store.AppSettings;
import app.marker.store.Marker;
import app.marker.store.MarkerDb;
import app.thumbs.ExportTask;
import net.jallanor.mapmemo.R;
import net.jallanor.mapmemo.view.InterceptLinearLayout;
import net.jallanor.util.dialog.AlertDialogHelper;
import net.jallanor.util.dialog.NoOpClickListener;
import net.jallanor.util.dialog.ProgressDialogHelper;
import util.DateFields;

public class MarkerGroupListFragment extends BaseFragment {

    private AppSettings dataManager;
    /**
     * Created in onCreate from the activity; onResume reads the marker list from it.
     */
    private MarkerDb markerStore;
    /**
     * Assigned anew on each confirmed export; ExportCallback dismisses whichever dialog was
     * assigned last.
     */
    ProgressDialogHelper progressDialog;

    // marker view
    private View rootView;
    private InterceptLinearLayout rootLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;

    // stuff
    ArrayList<Marker> markerGroups = new ArrayList<Marker>();
    /**
     * A single callback instance is shared by every export started from this screen.
     */
    ExportCallback exportCallback = new ExportCallback();



    @Override
    public void onCreate(Object parameter) {
        super.onCreate(parameter);
        dataManager = AppSettings.getInstance();
        markerStore = new MarkerDb(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        // crate root view
        rootView = inflater.inflate(R.layout.fragment_marker_group_list, null);

        // save the root linear layout
        rootLayout = rootView.findViewById(R.id.fragment_marker_group_list_linear_layout_root);

        // create the recycler view
        recyclerView = rootView.findViewById(R.id.fragment_marker_group_list_recycler_view);
        // create the layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        setScreenName("エクスポート画面");
        return rootView;
    }

    // called when the fragment is paused
    @Override
    public void onPause() {
        super.onPause();
    }

    // called when the fragment is resumed
    @Override
    public void onResume() {
        super.onResume();

        // make marker groups empty
        markerGroups.clear();

        // load all marker groups
        markerGroups = markerStore.getMarkersByType(0);
        // The store's result replaces the list reference, so the clear above only empties the
        // previous list. A new adapter is built on every resume instead of notifying the old one.
        adapter = new MarkerAdapter(markerGroups);
        recyclerView.setAdapter(adapter);
    }

    // called when the fragment is stopped
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Markerリストをリサイクラービューで表示する
     */
    public class MarkerAdapter extends RecyclerView.Adapter<MarkerAdapter.MarkerViewHolder>{
        ArrayList<Marker> items;

        // constructor
        public MarkerAdapter(ArrayList<Marker> items){
            this.items = items;
        }

        // create a new view
        @Override
        public MarkerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_marker_list, parent, false);
            return new MarkerViewHolder(rowView);
        }

        // replace the contents of a view
        @Override
        public void onBindViewHolder(MarkerViewHolder holder, int position) {
            // The position indexes the list given to this adapter at construction, not the
            // fragment field if that field is later replaced.
            Marker marker = items.get(position);

            // row layout
            holder.rowLayout.setVisibility(View.VISIBLE);
            // Every row is shown in its normal form, with the created layout hidden.
            holder.createdLayout.setVisibility(View.GONE);

            // title
            holder.titleText.setText(marker.getTitle());

            // date
            DateFields dateFields = new DateFields(marker.getTime(), false);
            // One is added to dateFields.month before formatting, so a stored month of 0 is shown
            // as 1.
            String date = String.format(
                    getActivity().getString(R.string.app_common_yymmdd),
                    dateFields.year,
                    dateFields.month + 1,
                    dateFields.day
            );
            holder.dateText.setText(date);

            // keep the index of ro as the tag
            holder.rowLayout.setTag(position);
            // keep the marker to which the row belongs to
            holder.rowView.setTag(marker);
        }

        // return the number of items
        @Override
        public int getItemCount() {
            return items.size();
        }

        // Marker view holder
        public class MarkerViewHolder extends RecyclerView.ViewHolder{
            View rowView;

            // common
            public LinearLayout rowLayout;

            // normal
            public ImageView starIcon;
            public TextView titleText;
            public TextView dateText;

            // created
            public LinearLayout createdLayout;

            public MarkerViewHolder(View rowView){
                super(rowView);

                // keep pointer to the row
                this.rowView = rowView;

                // precreate
                // row linear layout
                rowLayout = rowView.findViewById(R.id.row_marker_list_item_linearLayout);
                // The click handler reads the row index from the tag that onBindViewHolder sets. A
                // reused holder therefore always acts on the marker it currently shows.
                rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // get the index of the marker on which this row is.
                        int index = (int)v.getTag();

                        // get the marker
                        Marker marker = items.get(index);

                        // The marker found above is captured by the OK handler, so the export uses
                        // the row that was tapped even if the list changes while the dialog is
                        // open.
                        AlertDialogHelper helper = new AlertDialogHelper(getActivity());
                        helper.showResourceMessageWithButtons(
                                R.string.export_dialog_title,
                                R.string.export_dialog_msg,
                                R.string.util_common_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // create the progress dialog
                                        progressDialog = new ProgressDialogHelper(getActivity());
                                        // show progress dialog
                                        progressDialog.showResourceProgress(
                                                R.string.export_dialog_title,
                                                R.string.export_dialog_exporting,
                                                0
                                        );
                                        // The progress dialog is assigned and shown before
                                        // ExportTask.start, so the done callback finds the field
                                        // already set.
                                        progressDialog.show();

                                        // start exporting task
                                        ExportTask.start(getActivity(),marker,exportCallback);
                                    }
                                },
                                R.string.util_common_cancel,
                                new NoOpClickListener()
                        );
                        helper.show();
                    }
                });

                // common
                starIcon = rowView.findViewById(R.id.row_marker_list_star_imageView);
                // The star icon is hidden for every row in this list.
                starIcon.setVisibility(View.GONE);
                titleText = rowView.findViewById(R.id.row_marker_list_title_textView);
                dateText = rowView.findViewById(R.id.row_marker_list_day_textView);

                // creted
                ImageView deleteButton = rowView.findViewById(R.id.row_marker_list_delete_imageView);
                // hide the delete button
                deleteButton.setVisibility(View.INVISIBLE);

                // Looked up once per holder; each bind hides it again.
                createdLayout = rowView.findViewById(R.id.row_marker_list_create_linearLayout);
            }
        }
    }


    /**
     * Only closes the progress dialog when the export task reports it is done, leaving the user on
     * the list.
     */
    public class ExportCallback implements ExportTask.DoneListener{
        @Override
        public void onDone() {
            // Relies on progressDialog having been assigned in the confirm handler before the task
            // was started.
            progressDialog.dismiss();
        }
    }


}
