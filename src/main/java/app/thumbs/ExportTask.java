/*
 * Exports a marker and all markers below it in the background. It gathers the tree, copies each
 * marker's image from the image directory to the export directory under the same name, and writes
 * the root's JSON to a timestamp-named .json file there. onPostExecute calls onDone unless
 * cancelled, whether or not the write succeeded.
 */
package app.thumbs;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import app.marker.store.AppSettings;
import app.marker.store.Marker;
import app.marker.store.MarkerDb;
import p5.Logger;
import util.DateFields;
import util.FileManager;

public class ExportTask extends AsyncTask<String,Integer,Boolean>{
	
	Context context;
	private MarkerDb db;
	FileManager fileUtils;
	Marker root;
	boolean cancelled = false;
	DoneListener listener;
	
	public ExportTask(Context context,Marker root,DoneListener listener){
		this.context = context;
		this.root = root;
		this.listener = listener;
		db = new MarkerDb(context);
		fileUtils = new FileManager(context);
	}

	public interface DoneListener{
	    public void onDone();
	}	
	
	/**
	 * Depth-first, in pre-order: each child is added and then its own subtree. For a root with
	 * children A and B, where A has child C, the list becomes root, A, C, B.
	 */
	private void collectTree(Marker marker,ArrayList<Marker>markers){
		ArrayList<Long> itemIDs = marker.getItemIds();
		for(int i=0;i<itemIDs.size();i++){
			long id = itemIDs.get(i);
			Marker item = db.getMarkerById(id);
			markers.add(item);
			collectTree(item,markers);
		}
	}
	
	public static ExportTask start(Context context,Marker root,DoneListener listener){
		ExportTask task = new ExportTask(context,root,listener);
		// The argument is ignored; both directories come from AppSettings.
		task.execute("");
	    return task;
	}
	
	@Override
	protected Boolean doInBackground(String... path) {
		
		Boolean ret = Boolean.TRUE;
		
		String exportDir = AppSettings.getInstance().getExportDir();
		String imageDir = AppSettings.getInstance().getImageDir();
		
		
		ArrayList<Marker>markers = new ArrayList<Marker>();
		markers.add(root);
		collectTree(root,markers);
		
		for(int i = 0;i < markers.size();i++){
			Marker marker = markers.get(i);
			String from,to;
			String fileName = marker.getImageFileName();
			// An empty file name means the marker has no image, so nothing is copied.
			if(fileName.length() > 0){
				from = imageDir + "/" + fileName;
				to = exportDir + "/" + fileName;
				fileUtils.copyFile(from,to);
			}
		}
		
		JSONObject jsonObject = root.toJson(context);
		
		try {
			DateFields dateFields = new DateFields();
			// %1d sets only a minimum width of one, so the name is the plain timestamp digits. A
			// file with the same name is overwritten by FileWriter.
			String fileName = String.format("%1d", dateFields.getTimestamp());
			File file = new File(exportDir + "/" + fileName +".json");
			// try-with-resources closes the writer even when the write throws.
			try (FileWriter fw = new FileWriter(file)) {
				fw.write(jsonObject.toString());
			}
		} catch (IOException e) {
			Logger.error("Error Json File Write");
			ret = false;
		}
		
        // False when the JSON file cannot be written.
        return ret;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
    }

	@Override
	protected void onPostExecute(Boolean result) {
		if(!cancelled && listener != null) listener.onDone();
	}    

	@Override
	protected void onPreExecute() {
    }  
    
	@Override
	protected void onCancelled(){
		cancelled = true;
	}	
}
