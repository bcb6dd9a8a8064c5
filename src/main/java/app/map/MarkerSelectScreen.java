/*
 * Shows every individual marker (type 1) with a check mark telling whether it belongs to the group
 * passed in as the screen argument, and lets the user toggle that membership. onCreate stores the
 * group and a MarkerDb, and onCreateView prepares the RecyclerView. loadContent then builds one
 * MarkerSelectItem per marker and installs a MarkerSelectAdapter. The adapter holds the same group
 * object, so check toggles change its item ids directly and are saved with updateMarker. Tapping a
 * row instead opens screen 5 for that marker.
 */
package app.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.jallanor.mapmemo.R;
import net.jallanor.mapmemo.view.InterceptLinearLayout;
import app.marker.store.AppSettings;
import app.marker.store.Marker;
import app.marker.store.MarkerDb;
import util.ViewRecycler;

public class MarkerSelectScreen extends BaseFragment {
    private View rootView;
    private InterceptLinearLayout rootLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AppSettings settings;
    private MarkerDb markerStore;
    private RecyclerView.Adapter adapter;
    /**
     * The group whose membership is edited. It is set from the onCreate argument and read by
     * loadContent, so onCreate must run first and be given a Marker.
     */
    Marker group;
    /**
     * Pairs a marker with whether its row id is currently in the group's item ids; the check
     * listener changes the flag in place.
     */
    class MarkerSelectItem {
        Marker marker;
        boolean selected;
        MarkerSelectItem(Marker marker, boolean selected){
            this.marker = marker;
            this.selected = selected;
        }
    }
    ArrayList<MarkerSelectItem> entries = new ArrayList<>();

    @Override
    void releaseResources()
    {
        super.releaseResources();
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
        // リスト再読み込み
        //
        entries.clear();
        //
        // マーカーを追加
        //
        final ArrayList<Marker> markers = markerStore.getMarkersByType(1);
        // Each marker's id is searched for in the group's item ids, so building the list takes
        // markers times item ids comparisons. For item ids 2 and 7, markers 2, 5 and 7 get
        // selected flags true, false and true.
        for (int i=0; i<markers.size(); i++){
            final Marker marker = markers.get(i);
            //
            // グループに登録済みのマーカーか判断
            //
            boolean selected = false;
            final ArrayList<Long> itemIds = group.getItemIds();
            for (int mi=0; mi<itemIds.size(); mi++){
                // itemIds.get returns a Long, which is unboxed here, so ids are compared by value
                // rather than by reference.
                if (marker.getRowId()==itemIds.get(mi)){
                    selected = true;
                    break;
                }
            }
            entries.add(new MarkerSelectItem(marker, selected));
        }
        //
        // リスト表示初期化
        //
        adapter = new MarkerSelectAdapter(group, entries);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Object arg) {
        super.onCreate(arg);

        settings = AppSettings.getInstance();
        //
        // マーカーストア取得
        //
        markerStore = new MarkerDb(getContext());
        // The cast throws a ClassCastException if the argument is not a Marker.
        group = (Marker)arg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_marker_select_list, null);
        rootLayout = rootView.findViewById( R.id.fragment_marker_select_list_linear_layout_root);
        recyclerView = rootView.findViewById(R.id.fragment_marker_select_list_recycler_view);
        //
        // レイアウトマネージャ設定
        //
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        //
        // navigationレイアウト表示
        //
        setTitle("マーカー選択画面");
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
    public class MarkerSelectAdapter extends RecyclerView.Adapter<MarkerSelectAdapter.MarkerSelectViewHolder> {
        //
        // アイテム
        //
        ArrayList<MarkerSelectItem> entries;
        Marker group;
        //
        // コンストラクタ
        //
        public MarkerSelectAdapter(Marker group, ArrayList<MarkerSelectItem> entries) {
            this.group = group;
            this.entries = entries;
        }
        //
        // アイテム設定
        //
        @Override
        public void onBindViewHolder(MarkerSelectViewHolder holder, int position) {
            final MarkerSelectItem entry = entries.get(position);
            final Marker item = entry.marker;
            //
            // タイトル表示
            //
            holder.titleView.setText(item.getTitle());
            //
            // グループ選択チェック
            //
            if (entry.selected) {
                holder.checkView.setImageResource(R.mipmap.checked);
            }
            else {
                // Unselected rows get a transparent drawable instead of a hidden view, so the
                // check view stays in place and can still be clicked.
                holder.checkView.setImageResource(android.R.color.transparent);
            }
            //
            // イメージファイルがあれば表示
            //
            String imageFileName = item.getImageFileName();
            // A non-empty file name is joined to the image directory from AppSettings. If opening
            // the file throws an IOException, the no_image picture is shown, the same as when no
            // file name is set.
            if (imageFileName.length() > 0) {
                //
                // 画像表示
                //
                String path = AppSettings.getInstance().getImageDir() + "/" + item.getImageFileName();
                File f = new File(path);
                Bitmap bmp = null;
                // try-with-resources closes the stream after decoding, whether or not decoding
                // succeeds.
                try (FileInputStream in = new FileInputStream(f)) {
                    bmp = BitmapFactory.decodeStream(in);
                    holder.thumbnailView.setImageBitmap(bmp);

                } catch (IOException e) {
                    e.printStackTrace();
                    holder.thumbnailView.setImageResource(R.mipmap.no_image);
                }
            }
            else {
                //
                // no_imageを表示
                //
                holder.thumbnailView.setImageResource(R.mipmap.no_image);
            }
            //
            // クリックイベント用のタグ設定
            //
            holder.checkView.setTag(entry);
            // Both tags hold the MarkerSelectItem, so the check and row listeners act on the entry
            // currently bound rather than on a position.
            holder.itemView.setTag(entry);
        }
        //
        // 要素の作成
        //
        @Override
        public MarkerSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_select_marker_data, parent, false);
            // A tap on the row opens screen 5 with the marker and leaves membership unchanged; the
            // check view has its own listener.
            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    MarkerSelectItem entry = (MarkerSelectItem)view.getTag();
                    final Marker item = entry.marker;
                    //
                    // マーカー表示画面に遷移
                    //
                    navigateTo(5, item);
                }
            });
            return new MarkerSelectViewHolder(view);
        }
        //
        // リストサイズ取得
        //
        @Override
        public int getItemCount() {
            return entries.size();
        }
        //
        // 行表示項目
        //
        public class MarkerSelectViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            //
            // レイアウト
            //
            public LinearLayout contentLayout;
            public ImageView checkView;
            public ImageView thumbnailView;
            public TextView titleView;

            public MarkerSelectViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                contentLayout = itemView.findViewById(R.id.row_select_marker_data_linearLayout);
                checkView = itemView.findViewById(R.id.row_select_marker_data_check_imageView);
                checkView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        MarkerSelectItem entry = (MarkerSelectItem)view.getTag();
                        //
                        // 状態変更・保存
                        //
                        if (entry.selected) {
                            // Deselecting removes the marker's row id from the group and selecting
                            // adds it. The icon and the entry flag change together so the next
                            // bind matches. Every toggle then writes the whole group with
                            // updateMarker, so there is no separate save step.
                            entry.selected = false;
                            checkView.setImageResource(android.R.color.transparent);
                            group.removeItem(entry.marker.getRowId());
                        }
                        else {
                            entry.selected = true;
                            checkView.setImageResource(R.mipmap.checked);
                            group.addItem(entry.marker.getRowId());
                        }
                        //
                        // 保存
                        //
                        markerStore.updateMarker(group);
                    }
                });
                thumbnailView = itemView.findViewById(R.id.row_select_marker_data_thumbnail_imageView);
                titleView = itemView.findViewById(R.id.row_select_marker_data_title_textView);
            }
        }
    }
}
