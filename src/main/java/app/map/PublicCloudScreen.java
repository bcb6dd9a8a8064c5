/*
 * Lets the user pick up to ten spot categories for the public cloud list. onCreate flattens the
 * three-level SpotCategory tree under the root into PublicCloudEntry rows. First- and second-level
 * categories become headings, and third-level categories become checkable rows, ticked in advance
 * from the saved list. The adapter builds its own selectedNames from the checked rows; on each
 * checkbox click it updates the entry and that list, then saves the whole list back to
 * AppSettings.
 */
package app.map;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.content.SpotCategory;
import net.jallanor.mapmemo.R;
import net.jallanor.util.dialog.AlertDialogHelper;
import app.marker.store.AppSettings;

//
// 公共クラウド設定画面
//
public class PublicCloudScreen extends BaseFragment {
    Resources resources;
    AppSettings settings;
    //
    // レイアウト関連
    //
    private View rootView;
    //
    // 表示レイアウト関連
    //
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    //
    // カテゴリー項目
    //
    private ArrayList<PublicCloudEntry> entries;

    /**
     * One list row. Headings have selectable false and are shown as plain titles; leaf categories
     * have selectable true and show a checkbox. name is both the label and the value stored in the
     * selection list.
     */
    class PublicCloudEntry {
        String name = null;
        boolean selectable = false;
        boolean checked = false;
    }
    //
    // 構築開始
    //
    @Override
    public void onCreate(Object arg) {
        super.onCreate(arg);
        resources = getContext().getResources();
        settings = AppSettings.getInstance();
        //
        // カテゴリー取得
        //
        final ArrayList<String> selectedNames = settings.getPublicCloudList();
        ArrayList<SpotCategory> categories = SpotCategory.getRoot().getChildren();
        entries = new ArrayList<>();
        // Depth-first order: each top category is followed by each of its second-level categories,
        // and each of those by its leaves. For a root with one child A, whose child B has leaves x
        // and y, the entries are A, B, x, y.
        for (int i=0; i<categories.size(); i++){
            PublicCloudEntry item;
            final SpotCategory category = categories.get(i);
            //
            // 見出し1
            //
            {
                item = new PublicCloudEntry();
                item.name = category.getName();
                item.checked = false;
                item.selectable = false;
                entries.add(item);
            }
            //
            // 見出し2
            //
            final ArrayList<SpotCategory> level2Categories = category.getChildren();
            for (int i2=0; i2<level2Categories.size(); i2++){
                final SpotCategory level2Category = level2Categories.get(i2);
                {
                    item = new PublicCloudEntry();
                    item.name = level2Category.getName();
                    item.checked = false;
                    item.selectable = false;
                    entries.add(item);
                }
                //
                // カテゴリ
                //
                final ArrayList<SpotCategory> level3Categories = level2Category.getChildren();
                for (int i3=0; i3<level3Categories.size(); i3++){
                    final SpotCategory level3Category = level3Categories.get(i3);
                    {
                        item = new PublicCloudEntry();
                        item.name = level3Category.getName();
                        item.checked = false;
                        //
                        // 選択リストと比較
                        //
                        for (int slid=0; slid<selectedNames.size(); slid++){
                            if (selectedNames.get(slid).equals(item.name)){
                                item.checked = true;
                            }
                        }
                        item.selectable = true;
                        entries.add(item);
                    }
                }
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.screen_public_cloud, null );
        recyclerView = rootView.findViewById(R.id.screen_public_cloud_recycler_view);
        //
        // レイアウトマネージャ設定
        //
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        //
        // DataSetAdapterにデータを渡す
        //
        adapter = new PublicCloudAdapter(entries);
        recyclerView.setAdapter(adapter);
        //
        // navigationレイアウト表示
        //
        setTitle("公共クラウド設定画面");
        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();

    }
    //
    // 画面表示開始処理
    //
    @Override
    public void onResume(){
        super.onResume();
    }
    //
    // 停止
    //
    @Override
    public void onPause(){
        super.onPause();
    }

    //
    // リストアダプタ
    //
    public class PublicCloudAdapter extends RecyclerView.Adapter<PublicCloudAdapter.PublicCloudViewHolder> {
        //
        // アイテム
        //
        ArrayList<String> selectedNames = new ArrayList<>();
        ArrayList<PublicCloudEntry> entries;

        //
        // コンストラクタ
        //
        public PublicCloudAdapter(ArrayList<PublicCloudEntry> entries) {
            // selectedNames starts from the checked entries in list order. A saved name that
            // matches no leaf is therefore absent from it and is dropped at the next save, while a
            // name that matches two leaves is added twice.
            this.entries = entries;
            //
            // 選択条件作成
            //
            for (int i=0; i<this.entries.size(); i++){
                if (this.entries.get(i).checked){
                    this.selectedNames.add(this.entries.get(i).name);
                }
            }
        }

        //
        // アイテム設定
        //
        @Override
        public void onBindViewHolder(PublicCloudViewHolder holder, int position) {
            PublicCloudEntry entry = entries.get(position);
            // Every row has both layouts, and one of them is hidden, so a recycled view can switch
            // between heading and leaf rows.
            if (entry.selectable) {
                holder.titleLayout.setVisibility(View.GONE);
                holder.selectLayout.setVisibility(View.VISIBLE);
                holder.checkBox.setText(entry.name);
                holder.checkBox.setChecked(entry.checked);
            }
            else {
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.selectLayout.setVisibility(View.GONE);
                holder.titleView.setText(entry.name);
            }
            // The position tag is set on every row, but only leaf rows show the checkbox, so
            // clicks come only from selectable entries.
            holder.checkBox.setTag(position);
        }
        //
        // 要素の作成
        //
        @Override
        public PublicCloudViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_public_cloud, parent, false);
            return new PublicCloudViewHolder(view);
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
        public class PublicCloudViewHolder extends RecyclerView.ViewHolder {
            View itemView;

            public LinearLayout titleLayout;        // 見出し
            public TextView titleView;              // 見出しタイトル
            public LinearLayout selectLayout;       // カテゴリ選択
            public CheckBox checkBox;               // カテゴリ内容

            public PublicCloudViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                //
                // 見出し部
                //
                titleLayout = itemView.findViewById(R.id.row_public_cloud_title);
                titleView = itemView.findViewById(R.id.row_public_cloud_title_textview);
                //
                // カテゴリ選択部
                //
                selectLayout = itemView.findViewById(R.id.row_public_cloud_select);
                checkBox = itemView.findViewById(R.id.row_public_cloud_select_checkBox);
                checkBox.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        //
                        // チェックボックス押下イベント
                        //
                        final int position = (Integer)view.getTag();
                        // The entry is looked up by the position tag set in onBindViewHolder. The
                        // list is saved after every click, even a refused one that changed
                        // nothing.
                        final PublicCloudEntry entry = entries.get(position);
                        //
                        // 選択処理
                        //
                        boolean found = false;
                        // foundIndex is used only when found is true; it points at the first
                        // occurrence of the name, which is the one removed.
                        int foundIndex = 0;
                        for (int i=0; i<selectedNames.size(); i++){
                            if (selectedNames.get(i).equals(entry.name)){
                                foundIndex = i;
                                found = true;
                                break;
                            }
                        }
                        // A CheckBox toggles its own checked state before this listener runs, so
                        // the found branch only has to update the entry and the list. When ten
                        // names are already selected, the new name is refused, the box is
                        // unchecked again and an error dialog is shown. For example, with ten
                        // selected, a click on an eleventh leaf leaves the count at ten.
                        if (found){
                            entry.checked = false;
                            selectedNames.remove(foundIndex);
                        }
                        else {
                            if (selectedNames.size() < 10) {
                                entry.checked = true;
                                selectedNames.add(entry.name);
                            }
                            else {
                                ((CheckBox)view).setChecked(false);
                                //
                                // 最大数超過エラー
                                //
                                AlertDialogHelper helper = new AlertDialogHelper(getContext());
                                helper.showResourceMessage(
                                        R.string.screen_public_cloud_dialog_error_max_title,
                                        R.string.screen_public_cloud_dialog_error_max_msg
                                );
                                helper.show();
                            }
                        }
                        //
                        // 選択内容の保存
                        //
                        settings.savePublicCloudList(selectedNames);
                    }
                });
            }
        }
    }
}
