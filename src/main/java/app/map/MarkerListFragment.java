/*
 * Shows one parent marker, the markers listed in its item ids and a trailing create row in a
 * RecyclerView. Each time loadContent runs, it re-reads the parent from MarkerDb. It then rebuilds
 * the shared markers list as the parent, the children that still exist and an unsaved type 2
 * marker, and installs a new MarkerListAdapter over that list. Tapping a row first saves the
 * create row if needed and then passes the marker to openScreen. The delete icon removes a child
 * from its parent; for a type 1 marker it deletes the marker and closes the list. releaseResources
 * detaches the adapter and sets destroyed, so recycled rows drop their bitmaps.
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
import util.FileManager;
import util.ViewRecycler;
import net.jallanor.mapmemo.R;
import net.jallanor.mapmemo.view.InterceptLinearLayout;
import net.jallanor.util.dialog.AlertDialogHelper;
import net.jallanor.util.dialog.NoOpClickListener;
import net.jallanor.util.view.FitImageView;

public class MarkerListFragment extends BaseFragment
{
    private AppSettings appStorage;
    private View rootView;
    private MarkerDb markerDb;

    private InterceptLinearLayout rootLayout;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    /**
     * The parent marker. onArgumentsSet supplies it, and loadContent replaces it with a fresh copy
     * from the database on every run.
     */
    private Marker marker;

    /**
     * The same list object is handed to each adapter, so clearing or refilling it here also
     * changes the adapter's items.
     */
    ArrayList<Marker> markers = new ArrayList<Marker>();

    /**
     * Set by releaseResources and cleared by loadContent. The adapter's onViewRecycled override
     * clears row images only while this is true.
     */
    boolean destroyed = false;

    //=========================================================================
    // Release Objects and Classes
    //=========================================================================

    @Override
    void releaseResources()
    {
        super.releaseResources();

        // Set before the adapter is detached, because detaching can recycle the bound rows, and
        // onViewRecycled must already see true to clear their images.
        destroyed = true;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        adapter = null;
        if (rootView != null) {
            ViewRecycler.recycle(rootView);
            rootView = null;
        }
        // Empties the list the adapter was built on; loadContent refills it.
        if (markers != null) {
            markers.clear();
        }
    }

    //=========================================================================
    // Load Contents
    //=========================================================================

    @Override
    void loadContent()
    {
        super.loadContent();
        // From here on, recycled rows keep their images until the next release.
        destroyed = false;

        // Reloaded by row id, so child ids added or removed on other screens show up here.
        marker = markerDb.getMarkerById(marker.getRowId());
        // The edit screen may have deleted the marker itself; then this list closes too.
        if (marker == null)
        {
            close();
            return;
        }

        ArrayList<Long> itemIds = marker.getItemIds();
        markers.clear();
        markers.add(marker);
        // Children that the database no longer returns are skipped. Example: item ids 8, 9 and 12
        // with 9 gone give four entries: the parent, 8, 12 and the create row.
        for (int i=0; i<itemIds.size(); i++)
        {
            long itemId = itemIds.get(i);
            Marker itemMarker = markerDb.getMarkerById(itemId);
            if (itemMarker != null)
            {
                markers.add(itemMarker);
            }
        }

        // Unsaved entry shown as the "create" row at the end of the list
        Marker emptyInputMarker = new Marker();
        // The create row carries the parent's id and type 2, so once saved it becomes a child of
        // this marker.
        emptyInputMarker.setParentId(marker.getRowId());
        emptyInputMarker.setType(2);
        markers.add(emptyInputMarker);

        // A new adapter is made on every load and bound to the freshly read parent, so its item
        // ids match the database.
        adapter = new MarkerListAdapter(marker, markers);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onArgumentsSet(Object args){
        super.onArgumentsSet(args);

        appStorage = AppSettings.getInstance();
        markerDb   = new MarkerDb(getActivity());

        // args must be a Marker; loadContent needs at least its row id.
        marker = (Marker) args;
    }

    //=========================================================================
    // Screen Layout
    //=========================================================================

    @Override
    public View onCreateView(LayoutInflater inflater){

        rootView = inflater.inflate(R.layout.fragment_marker_data_list, null);

        rootLayout = rootView.findViewById(R.id.fragment_marker_data_list_linear_layout_root);

        // No adapter is set here; loadContent installs one once the list is built.
        recyclerView = rootView.findViewById(R.id.fragment_marker_data_list_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        setScreenName("マーカーデータリスト画面");

        return rootView;
    }

    //=========================================================================
    // Appear and Foreground Control
    //=========================================================================

    @Override
    public void onPause()
    {
        super.onPause();

    }

    //=========================================================================
    // Appear and Foreground Control
    //=========================================================================

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    //=========================================================================
    // List adatapter of recyclerView
    //=========================================================================

    public class MarkerListAdapter extends RecyclerView.Adapter<MarkerListAdapter.MarkerRowHolder>
    {
        /**
         * The parent read by loadContent. Row clicks append new child ids to it and write it back,
         * and row deletes remove ids from it.
         */
        Marker parentMarker;

        ArrayList<Marker> items;

        public MarkerListAdapter(Marker parentMarker, ArrayList<Marker> items)
        {
            this.parentMarker = parentMarker;
            this.items = items;
        }

        /**
         * Removes the first item whose row id matches and redraws the whole list. Because items is
         * the fragment's markers list, that list shrinks too. Example: with ids 5, 8, 9 and the
         * create row, removing 8 leaves 5, 9 and the create row.
         */
        void removeMarker(Marker item)
        {
            for (int i=0; i<this.items.size(); i++)
            {
                if (this.items.get(i).getRowId() == item.getRowId())
                {
                    this.items.remove(i);
                    break;
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public MarkerRowHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_marker_item, parent, false);
            // Attached once per created view. It reads the marker from the view's tag at click
            // time, so it follows whatever onBindViewHolder bound last.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Marker marker = (Marker) v.getTag();

                    // A row id of -1 means the marker is not stored yet
                    if (marker.getRowId() == -1)
                    {
                        // The id read after saveMarker is the one appended to the parent's item
                        // list before the parent is written back.
                        markerDb.saveMarker(marker);
                        parentMarker.addItem(marker.getRowId());

                        markerDb.updateMarker(parentMarker);
                    }

                    // Stored rows and a just-saved create row both go to openScreen with id 6.
                    openScreen(6, marker);
                }
            });

            return new MarkerRowHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onViewRecycled(MarkerRowHolder holder)
        {
            // 表示画像を外す
            super.onViewRecycled(holder);

            // During normal scrolling the images stay set, since the next bind replaces them. Only
            // after releaseResources are the delete icon and photo bitmaps cleared.
            if (destroyed)
            {
                holder.deleteImage.setImageBitmap(null);
                holder.photoView.setBitmap(null);
            }
        }

        @Override
        public void onBindViewHolder(MarkerRowHolder holder, int position)
        {
            Marker marker = items.get(position);

            // Row id -1 is the create row: only its create layout shows, and no text is set.
            if (marker.getRowId() == -1)
            {
                holder.itemLayout.setVisibility(View.GONE);
                holder.createLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.createLayout.setVisibility(View.GONE);

                // Every field's visibility is set on each bind because holders are reused. For
                // example, a holder that hid its memo for an empty memo shows it again when bound
                // to a marker that has one. Type 1 shows the URL and coordinates; other types show
                // title, photo and memo.
                if (marker.getType() == 1)
                {
                    holder.starImage.setVisibility(View.GONE);
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.deleteImage.setVisibility(View.VISIBLE);
                    holder.photoView.setVisibility(View.VISIBLE);
                    holder.urlTitleText.setVisibility(View.VISIBLE);
                    holder.urlText.setVisibility(View.VISIBLE);
                    holder.longitudeTitleText.setVisibility(View.VISIBLE);
                    holder.longitudeText.setVisibility(View.VISIBLE);
                    holder.latitudeTitleText.setVisibility(View.VISIBLE);
                    holder.latitudeText.setVisibility(View.VISIBLE);
                    holder.memoTitleText.setVisibility(View.VISIBLE);
                    holder.memoText.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.starImage.setVisibility(View.GONE);
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.deleteImage.setVisibility(View.VISIBLE);
                    holder.photoView.setVisibility(View.VISIBLE);
                    holder.urlTitleText.setVisibility(View.GONE);
                    holder.urlText.setVisibility(View.GONE);
                    holder.longitudeTitleText.setVisibility(View.GONE);
                    holder.longitudeText.setVisibility(View.GONE);
                    holder.latitudeTitleText.setVisibility(View.GONE);
                    holder.latitudeText.setVisibility(View.GONE);
                    holder.memoTitleText.setVisibility(View.VISIBLE);
                    holder.memoText.setVisibility(View.VISIBLE);
                }

                holder.titleText.setText(marker.getTitle());

                // Without an image file, the photo view is hidden rather than left showing an
                // earlier row's picture.
                if (marker.getImageFileName().length() > 0)
                {
                    String sdcardDir = AppSettings.getInstance().getImageDir();
                    String imageFile = sdcardDir + "/" + marker.getImageFileName();

                    holder.photoView.setImageFile(imageFile);
                }
                else
                {
                    holder.photoView.setImageResource(R.mipmap.no_image);
                    holder.photoView.setVisibility(View.GONE);
                }

                // url, memo, longitude, latitude
                if (marker.getUrl().length() == 0)
                {
                    // Runs after the type-based settings, so an empty URL or memo can only hide
                    // its label and text, never show them.
                    holder.urlTitleText.setVisibility(View.GONE);
                    holder.urlText.setVisibility(View.GONE);
                }
                holder.urlText.setText(marker.getUrl());

                // Coordinates are set even on rows where they are hidden.
                holder.longitudeText.setText(String.valueOf(marker.getLocation().getLongitude()));

                holder.latitudeText.setText(String.valueOf(marker.getLocation().getLatitude()));

                if (marker.getMemo().length() == 0)
                {
                    holder.memoTitleText.setVisibility(View.GONE);
                    holder.memoText.setVisibility(View.GONE);
                }
                holder.memoText.setText(marker.getMemo());
            }

            // Tags are set on every row, the create row included, so the click handlers in the
            // holder and in onCreateViewHolder can find the marker.
            holder.deleteImage.setTag(marker);
            holder.photoView.setTag(marker);
            holder.urlText.setTag(marker);
            holder.longitudeText.setTag(marker);
            holder.latitudeText.setTag(marker);
            holder.memoText.setTag(marker);

            // The row click listener from onCreateViewHolder reads this tag.
            holder.rootView.setTag(marker);
        }

        /**
         * Looks up the row's views once and attaches the delete and URL click handlers, which read
         * the current marker from the view's tag.
         */
        public class MarkerRowHolder extends RecyclerView.ViewHolder
        {
            View rootView;

            public LinearLayout itemLayout;
            public ImageView starImage;
            public ImageView deleteImage;
            public TextView titleText;
            public FitImageView photoView;

            public TextView urlTitleText;
            public TextView urlText;
            public TextView longitudeTitleText;
            public TextView longitudeText;
            public TextView latitudeTitleText;
            public TextView latitudeText;
            public TextView memoTitleText;
            public TextView memoText;

            public LinearLayout createLayout;

            public MarkerRowHolder(View view)
            {
                super(view);
                this.rootView = view;

                this.itemLayout = view.findViewById(R.id.row_marker_item_list_item_linearLayout);

                this.starImage = view.findViewById(R.id.row_marker_item_list_item_star_imageView);
                this.titleText = view.findViewById(R.id.row_select_marker_item_list_title_textView);

                this.deleteImage = view.findViewById(R.id.row_marker_item_list_item_delete_imageView);

                this.deleteImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Marker marker = (Marker) v.getTag();

                        AlertDialogHelper dialog = new AlertDialogHelper(getActivity());
                        // Type 1 rows get the delete-all message; other rows get the plain delete
                        // message.
                        dialog.showResourceMessageWithButtons(R.string.util_common_dialog_delete_title,
                                        marker.getType() == 1 ? R.string.dialog_delete_all_msg : R.string.util_common_dialog_delete_msg,
                        R.string.util_common_ok,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    long parentId = marker.getParentId();

                                    Marker parent = markerDb.getMarkerById(parentId);

                                    // A type 1 marker leaves its parent's list as it is and closes
                                    // this screen after the delete. Any other row is dropped from
                                    // its parent in the database and in the adapter's copy.
                                    if (marker.getType() != 1)
                                    {
                                        parent.removeItem(marker.getRowId());
                                        markerDb.updateMarker(parent);
                                        // The adapter's copy is saved again by the create row.
                                        parentMarker.removeItem(marker.getRowId());
                                    }
                                    markerDb.deleteMarker(marker);

                                    if (marker.getType() == 1)
                                    {
                                        close();
                                    }
                                    else
                                    {
                                        // Only the deleted row is removed; the list is not
                                        // reloaded from the database.
                                        removeMarker(marker);
                                    }
                                }
                            },
                            R.string.util_common_cancel,
                            new NoOpClickListener());

                        dialog.show();
                    }
                });

                this.photoView = view.findViewById(R.id.row_marker_item_list_item_fit_imageView);

                this.urlTitleText = view.findViewById(R.id.row_marker_item_list_item_url_title_textView);
                this.urlText = view.findViewById(R.id.row_marker_item_list_item_url_textView);

                // Opens the bound marker's URL through FileManager.
                this.urlText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Marker marker = (Marker) v.getTag();

                        FileManager fileMan = new FileManager(getActivity());
                        fileMan.openUrl(marker.getUrl());
                    }
                });

                this.longitudeTitleText = view.findViewById(R.id.row_marker_item_list_item_longitude_title_textView);
                this.longitudeText = view.findViewById(R.id.row_marker_item_list_item_longitude_textView);
                this.latitudeTitleText = view.findViewById(R.id.row_marker_item_list_item_latitude_title_textView);
                this.latitudeText = view.findViewById(R.id.row_marker_item_list_item_latitude_textView);
                this.memoTitleText = view.findViewById(R.id.row_marker_item_list_item_memo_title_textView);
                this.memoText = view.findViewById(R.id.row_marker_item_list_item_memo_textView);

                this.createLayout = view.findViewById(R.id.row_marker_item_list_item_list_create_linearLayout);
            }
        }
    }
}
