package app.map;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.marker.store.AppSettings;
import net.jallanor.mapmemo.R;
import net.jallanor.mapmemo.view.InterceptLinearLayout;
import net.jallanor.util.dialog.AlertDialogHelper;
import net.jallanor.util.dialog.NoOpClickListener;
import util.FileManager;
import util.ViewRecycler;

/**
 * Browses folders starting from the movie directory, newest entries first. Tapping a folder
 * descends, back goes up, tapping an .mp4 opens it, and the delete button removes an entry after
 * confirmation.
 */
public class FileListFragment extends BaseFragment {

    private AppSettings dataManager;
    private FileManager fileManager;

    // File view
    private View rootView;
    private InterceptLinearLayout rootLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;

    // stuff
    ArrayList<String> pathStack = new ArrayList<String>();
    ArrayList<FileItem> fileItems = new ArrayList<FileItem>();


    @Override
    void releaseResources() {
        super.releaseResources();

        // rootView is nulled after recycling so that a second pause does not recycle it again.
        if(rootView!=null){
            ViewRecycler.recycle(rootView);
            rootView = null;
        }
    }

    @Override
    void loadContent() {
        // Assumes pathStack is never empty: onCreate pushes the base path and onBackPressed never
        // pops it. The item list is rebuilt from scratch on each call.
        super.loadContent();

        // make file items empty
        fileItems.clear();

        // get the last path on the stack
        String path = pathStack.get(pathStack.size() - 1);

        // load all files in the path
        File folder = new File(path);
        // listFiles() returns null when the path is not a readable directory; the list is then
        // left empty rather than failing.
        File[] files = folder.listFiles();

        if(files!=null){
            for (int i = 0; i < files.length; i++) {
                File file = files[i];

                // create a file item
                FileItem fileItem = new FileItem(
                        file.getName(),
                        (path + "/" + file.getName()),
                        file.lastModified(),
                        file.isFile()
                );

                // find the index
                int index = 0;
                // Insertion keeps the list sorted newest first. The index skips every item at
                // least as new, so ties go after existing entries. Example: with times 300, 200,
                // 100 and a new 200, the index stops at 2, giving 300, 200, 200, 100.
                while(index < fileItems.size()){
                    FileItem item = fileItems.get(index);

                    // skip the items which are newer than or as new as this file item
                    if(fileItem.lastModified <= item.lastModified){
                        index++;
                        continue;
                    }

                    // otherwise, break the loop
                    break;
                }

                // add the file item into the index
                fileItems.add(index, fileItem);
            }
        }

        // create adapter
        adapter = new FileAdapter(fileItems);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onBackPressed() {
        // Pops only while a subfolder is shown. At the base path it returns false, so the press is
        // left to the caller.
        if(pathStack.size()>1){
            // remove the last item from the stack
            pathStack.remove(pathStack.size()-1);

            loadContent();

            // the back press was handled
            return true;
        }


        // It returns false for the base path to avoid remove of the path from the stack
        return false;
    }

    @Override
    public void onCreate(Object parameter) {
        super.onCreate(parameter);
        dataManager = AppSettings.getInstance();
        fileManager = new FileManager(getActivity());

        // push movie dir to the stack
        pathStack.add(dataManager.getMovieDir());
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        // crate root view
        rootView = inflater.inflate(R.layout.fragment_file_list, null);

        // save the root linear layout
        rootLayout = rootView.findViewById(R.id.fragment_file_list_linear_layout_root);

        // create the recycler view
        recyclerView = rootView.findViewById(R.id.fragment_file_list_recycler_view);
        // create the layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        setScreenName("フォルダリスト画面");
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
    }

    // called when the fragment is stopped
    @Override
    public void onStop() {
        super.onStop();
    }

    // for file item
    class FileItem{
        String name;
        String path;
        long lastModified;
        String dateText;
        boolean isFile = false;

        FileItem(String name,String path,long lastModified,boolean isFile){
            this.name = name;
            this.path = path;
            this.lastModified = lastModified;

            // create date text
            Date modifiedDate = new Date(this.lastModified);
            // Formats with the default locale and time zone as a zero-padded date and 24-hour
            // time. It is built once per item so binding stays cheap.
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            this.dateText = simpleDate.format(modifiedDate);

            this.isFile = isFile;
        }
    }

    public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder>{
        ArrayList<FileItem> items;

        // constructor
        public FileAdapter(ArrayList<FileItem> items){
            this.items = items;
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
            // create a new view
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_file_item, parent, false);
            return new FileViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(FileViewHolder viewHolder,int position){
            FileItem fileItem = items.get(position);

            // title
            viewHolder.titleText.setText(fileItem.name);

            // date
            viewHolder.dateText.setText(fileItem.dateText);

            if(fileItem.isFile){
                // The test matches ".mp4" anywhere in the name, so a name such as a.mp4.txt also
                // gets the movie icon and opens in the player.
                if(fileItem.name.indexOf(".mp4") == -1){
                    viewHolder.iconView.setImageResource(R.mipmap.file);
                }
                else{
                    viewHolder.iconView.setImageResource(R.mipmap.menu_movie);
                }
            }
            else{
                viewHolder.iconView.setImageResource(R.mipmap.folder);
            }

            // keep the position on which this row is
            viewHolder.iconView.setTag(position);
            // Every tagged view gets the current position because holders are reused; the click
            // listeners read it back at click time.
            viewHolder.dateText.setTag(position);
            viewHolder.titleText.setTag(position);
            viewHolder.deleteButton.setTag(position);
            viewHolder.rowLayout.setTag(position);
        }

        // return the number of items
        @Override
        public int getItemCount(){
            return items.size();
        }

        // definition for the view holder
        public class FileViewHolder extends RecyclerView.ViewHolder{

            View rowView;

            // views on the row
            public LinearLayout rowLayout;
            public ImageView iconView;
            public TextView titleText;
            public TextView dateText;
            public ImageView deleteButton;

            public FileViewHolder(View rowView){
                super(rowView);

                // keep the root view
                this.rowView = rowView;

                // instantiate
                rowLayout = rowView.findViewById(R.id.row_file_item_linearLayout);
                rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // get the index on which this row is
                        int position = (int)v.getTag();

                        FileItem fileItem = items.get(position);

                        // A tap on a file that is not .mp4 does nothing.
                        if(fileItem.isFile){
                            // open video view
                            if(fileItem.name.indexOf(".mp4") != -1){

                                // pass the path of the file to open
                                Bundle data = new Bundle();
                                // The full path is passed under this fixed key to the screen
                                // opened below.
                                data.putString("net.jallanor.mapmemo.fragment.VideoPlayFragment.fileFullPath", fileItem.path);

                                // open the fragment
                                openScreen(11, data);
                            }
                        }
                        // for folder
                        else{
                            // push the path to the stack
                            pathStack.add(fileItem.path);

                            // load the content
                            loadContent();
                        }
                    }
                });

                iconView = rowView.findViewById(R.id.row_file_item_icon_imageView);
                titleText = rowView.findViewById(R.id.row_file_item_title_textView);
                dateText = rowView.findViewById(R.id.row_file_item_day_textView);
                deleteButton = rowView.findViewById(R.id.row_file_item_delete_imageView);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // get the index on which this row is
                        int position = (int)v.getTag();
                        FileItem fileItem = items.get(position);

                        AlertDialogHelper helper = new AlertDialogHelper(getActivity());
                        helper.showResourceMessageWithButtons(
                                R.string.util_common_dialog_delete_title,
                                R.string.util_common_dialog_delete_msg,
                                R.string.util_common_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // delete the item
                                        File fileToDelete = new File(fileItem.path);
                                        // The list is reloaded afterwards so the deleted entry
                                        // disappears and the position tags are refreshed.
                                        fileManager.delete(fileToDelete);

                                        // reload
                                        loadContent();
                                    }
                                },
                                R.string.util_common_cancel,
                                new NoOpClickListener()
                        );
                        helper.show();
                    }
                });
            }
        }
    }
}
