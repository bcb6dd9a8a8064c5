/*
 * Lists the user's marker groups followed by individual markers, with a final row for creating a
 * new group, and lets the user star, open or delete rows. onCreate gets the settings and the
 * MarkerDb, and onCreateView inflates the layout and sets up the RecyclerView. loadContent uses
 * both, so it needs both to have run first; it rebuilds the shared markers list and installs a
 * fresh MarkerGroupAdapter over it. The adapter's handlers write changes through the same
 * MarkerDb: a star toggle saves the marker, a new group is saved before moving to screen 4, and
 * deletions call loadContent again so the list matches the store.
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

import dialog.NameInputDialog;
import net.jallanor.mapmemo.R;
import net.jallanor.mapmemo.view.InterceptLinearLayout;
import net.jallanor.util.dialog.AlertDialogHelper;
import net.jallanor.util.dialog.NoOpClickListener;
import app.marker.store.AppSettings;
import app.marker.store.Marker;
import app.marker.store.MarkerDb;
import util.DateFields;
import util.ViewRecycler;

public class MarkerGroupListScreen extends BaseFragment {
    private View rootView;
    private InterceptLinearLayout rootLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AppSettings settings;
    private MarkerDb markerStore;
    /**
     * Replaced by a new MarkerGroupAdapter on every loadContent call instead of being told about
     * changes, so a reload always redraws the whole list.
     */
    private RecyclerView.Adapter adapter;
    //
    // 表示マーカー項目(先頭部分はグループ）
    //
    ArrayList<Marker> markers = new ArrayList<>();

    @Override
    void releaseResources()
    {
        super.releaseResources();
        // The null check together with the reset below makes a second release call do nothing,
        // because only onCreateView sets rootView again.
        if (rootView!=null){
            ViewRecycler.recycle(rootView);
            rootView = null;
        }
    }

    @Override
    void loadContent()
    {
        super.loadContent();
        //
        // マーカーのデータを取得
        //
        markers.clear();
        //
        // マーカーを追加
        //
        final ArrayList<Marker> groups = markerStore.getMarkersByType(0);
        // Type 0 rows are read as groups and type 1 rows as individual markers; the same codes are
        // used when a group is created and when choosing which screen to open.
        ArrayList<Marker> singleMarkers = markerStore.getMarkersByType(1);
        //
        // グループを登録
        //
        for (int i=0; i<groups.size(); i++){
            markers.add(groups.get(i));
        }
        // When grouped markers are hidden, each individual marker whose row id appears in any
        // group's item ids is dropped from singleMarkers before it is listed. For example, a group
        // holding ids 3 and 5, with individual markers 3, 4 and 5, leaves only marker 4 shown
        // after the group.
        if (!settings.isGroupMarkerVisible()) {
            //
            // マーカーとグループ退避
            //
            for (int group_i=0; group_i<groups.size(); group_i++){
                final Marker group = groups.get(group_i);
                final ArrayList<Long> itemIds = group.getItemIds();
                //
                // グループ登録済みのマーカーを取り除く
                //
                for (int i=0; i<itemIds.size(); i++){
                    final long itemId = itemIds.get(i);
                    {
                        // The search stops at the first matching row id, so the index shift caused
                        // by remove never skips an element; an item id with no matching marker
                        // removes nothing.
                        for (int mi=0; mi<singleMarkers.size(); mi++){
                            final long id = singleMarkers.get(mi).getRowId();
                            if (itemId==id) {
                                singleMarkers.remove(mi);
                                break;
                            }
                        }
                    }
                }
            }
        }
        //
        // 個別マーカーを登録
        //
        for (int i=0; i<singleMarkers.size(); i++){
            markers.add(singleMarkers.get(i));
        }
        //
        // グループ追加項目登録
        //
        final Marker createRow = new Marker();
        // The create row is a fresh Marker appended after all groups and markers, so it is the
        // last row. The adapter picks it out with isNew() when binding and with a row id of -1
        // when clicked.
        createRow.setType(0);
        markers.add(createRow);
        //
        // リスト表示初期化
        //
        adapter = new MarkerGroupAdapter(markers);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Object arg) {
        super.onCreate(arg);
        // AppSettings is a shared instance; loadContent reads the group visibility setting from
        // it.
        settings = AppSettings.getInstance();
        //
        // マーカーストア取得
        //
        markerStore = new MarkerDb(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_marker_group_list, null);
        rootLayout = rootView.findViewById( R.id.fragment_marker_group_list_linear_layout_root);
        recyclerView = rootView.findViewById(R.id.fragment_marker_group_list_recycler_view);
        //
        // レイアウトマネージャ設定
        //
        layoutManager = new LinearLayoutManager(getContext());
        // The LinearLayoutManager lays the rows out as a vertical list before loadContent sets any
        // adapter.
        recyclerView.setLayoutManager(layoutManager);
        //
        // navigationレイアウト表示
        //
        setTitle("マーカーリスト画面");
        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onPause(){
        super.onPause();
    }
    //
    // リストアダプタ
    //
    public class MarkerGroupAdapter extends RecyclerView.Adapter<MarkerGroupAdapter.MarkerGroupViewHolder> {
        //
        // アイテム
        //
        ArrayList<Marker> items;
        //
        // コンストラクタ
        //
        public MarkerGroupAdapter(ArrayList<Marker> items) {
            this.items = items;
        }
        //
        // アイテム設定
        //
        @Override
        public void onBindViewHolder(MarkerGroupViewHolder holder, int position) {
            final Marker item = items.get(position);
            // The create row shows only the create layout; its star, title, date and delete views
            // are not filled in, though they still get position tags below.
            if (item.isNew()){
                holder.contentLayout.setVisibility(View.GONE);
                holder.createLayout.setVisibility(View.VISIBLE);
            }
            else {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.createLayout.setVisibility(View.GONE);
                //
                // スター設定
                //
                if (item.isChecked()){
                    holder.starView.setImageResource(R.mipmap.star_on);
                }
                else {
                    holder.starView.setImageResource(R.mipmap.star_off);
                }

                //
                // 名称
                //
                holder.titleView.setText(item.getTitle());
                //
                // 日付
                //
                final DateFields fields = new DateFields(item.getTime(), false);
                // The DateFields month is shifted by one before formatting, so a stored month of 0
                // is shown as 1. The app_common_yymmdd resource supplies the format, with year,
                // month and day as its three arguments.
                String date = String.format(getContext().getString(R.string.app_common_yymmdd),
                        fields.year, fields.month+1, fields.day);
                holder.dayView.setText(date);
                // Only type 0 (group) rows show the delete button, so the delete dialog is reached
                // only for groups.
                if (item.getType()== 0) {
                    holder.deleteView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.deleteView.setVisibility(View.GONE);
                }
            }
            //
            // クリックイベント用のタグ設定
            //
            holder.starView.setTag(position);
            holder.dayView.setTag(position);
            holder.titleView.setTag(position);
            holder.deleteView.setTag(position);
            holder.itemView.setTag(item);
        }
        //
        // 要素の作成
        //
        @Override
        public MarkerGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The listener is attached once per created view and reads the Marker from the tag set
            // in onBindViewHolder, so it acts on whatever item the view is currently bound to.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_marker_list, parent, false);
            //
            // クリックリスナー登録
            //
            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    final Marker item = (Marker)view.getTag();
                    // A row id of -1 marks the create row. A name dialog is shown, and when it is
                    // done a new type 0 Marker with that title is saved and passed to screen 4.
                    if (item.getRowId()==-1){
                        //
                        // グループ作成
                        //
                        final NameInputDialog dialog = new NameInputDialog(getContext());
                        dialog.setOnDoneListener(new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                final String name = dialog.getText();
                                final Marker group = new Marker();
                                group.setType(0);
                                group.setTitle(name);
                                // The group is saved before navigateTo, so it is already in the
                                // store when screen 4 receives it.
                                markerStore.saveMarker(group);
                                //
                                // 選択ステージに遷移
                                //
                                navigateTo(4, group);
                            }
                        });
                        dialog.show();
                    }
                    else {
                        //
                        // 種類に応じた画面に遷移
                        //
                        final int type = item.getType();
                        // Groups (type 0) open screen 4; every other type opens screen 5. In both
                        // cases the clicked Marker is passed as the argument.
                        int screenId = 5;
                        if (type==0) {
                            screenId = 4;
                        }
                        navigateTo(screenId, item);
                    }
                }
            });
            return new MarkerGroupViewHolder(view);
        }
        //
        // リストサイズ取得
        //
        @Override
        public int getItemCount() {
            return items.size();
        }
        //
        // 行表示項目
        //
        public class MarkerGroupViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            //
            // レイアウト
            //
            public LinearLayout contentLayout;
            public ImageView starView;      // スターボタン
            public TextView titleView;      // タイトル
            public TextView dayView;        // 日付
            public ImageView deleteView;    // 削除ボタン
            public LinearLayout createLayout; // グループ作成ボタン

            public MarkerGroupViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                contentLayout = itemView.findViewById(R.id.row_marker_list_item_linearLayout);
                starView = itemView.findViewById(R.id.row_marker_list_star_imageView);
                starView.setOnClickListener(new View.OnClickListener(){
                    //
                    // スター押下イベント
                    //
                    int position;
                    @Override
                    public void onClick(View view) {
                        //
                        // 状態変更
                        //
                        position = (Integer)view.getTag();
                        // The star toggles the checked flag on the Marker held in items and
                        // changes the icon at once. It then saves the whole marker, so a later
                        // bind shows the same state.
                        final Marker item = items.get(position);
                        if (item.isChecked()) {
                            item.setChecked(false);
                            starView.setImageResource(R.mipmap.star_off);
                        }
                        else {
                            item.setChecked(true);
                            starView.setImageResource(R.mipmap.star_on);
                        }
                        //
                        // 保存
                        //
                        markerStore.saveMarker(item);
                    }
                });
                titleView = itemView.findViewById(R.id.row_marker_list_title_textView);
                dayView = itemView.findViewById(R.id.row_marker_list_day_textView);
                deleteView = itemView.findViewById(R.id.row_marker_list_delete_imageView);
                deleteView.setOnClickListener(new View.OnClickListener(){
                    //
                    // 削除ボタン押下処理
                    //
                    @Override
                    public void onClick(View view) {
                        final int position = (Integer)view.getTag();
                        final Marker item = items.get(position);
                        //
                        // メッセージ表示
                        //
                        AlertDialogHelper helper = new AlertDialogHelper(getContext());
                        // The dialog offers three choices. The first button deletes only the group
                        // record, cancel does nothing, and the last button deletes the group and
                        // then each marker whose id is in its item ids. Both delete paths call
                        // loadContent, which rebuilds the list and replaces the adapter.
                        helper.createResourceDialog(R.string.dialog_delete_group_delete_title,
                                R.string.dialog_delete_group_delete_msg,
                                R.string.dialog_delete_group_only_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        //
                                        // 削除
                                        //
                                        markerStore.deleteMarker(item);
                                        //
                                        // リスト表示再読み込み
                                        //
                                        loadContent();
                                    }
                                },
                                R.string.util_common_cancel, new NoOpClickListener(),
                                R.string.dialog_delete_group_all_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        //
                                        // マーカーリスト削除
                                        //
                                        final ArrayList<Long> itemIds = item.getItemIds();
                                        //
                                        // グループ削除
                                        //
                                        markerStore.deleteMarker(item);
                                        //
                                        // グループ内容削除
                                        //
                                        for (int i2=0; i2<itemIds.size(); i2++){
                                            // The item ids were read before the group was deleted,
                                            // and each referenced marker is now deleted by id. A
                                            // group with no item ids deletes only the group
                                            // itself.
                                            final Long itemId = itemIds.get(i2);
                                            markerStore.deleteMarkerById(itemId);
                                        }
                                        //
                                        // リスト表示再読み込み
                                        //
                                        loadContent();
                                    }
                                });
                        helper.show();
                    }
                });
                createLayout = itemView.findViewById(R.id.row_marker_list_create_linearLayout);
            }
        }
    }
}
