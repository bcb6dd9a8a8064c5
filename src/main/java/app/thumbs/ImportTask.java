/*
 * Imports every .json file in the import directory in the background. Each file is parsed, and
 * every item in its nested items tree has its image copied into the image directory under a new
 * name. The rewritten tree is then loaded into a Marker and saved. Each failure calls onError at
 * once and sets failed, so onPostExecute calls onSuccess only when no file failed.
 */
package app.thumbs;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.marker.store.AppSettings;
import app.marker.store.Marker;
import app.marker.store.MarkerDb;
import p5.Logger;
import util.DateFields;
import util.FileManager;

public class ImportTask extends AsyncTask<String,Integer,Boolean>{
	
	Context context;
	private MarkerDb db;
	FileManager fileUtils;
	boolean cancelled = false;
	boolean failed = false;
	ImportListener listener;
	/**
	 * Numbers the copied images across the whole run, so names made within the same timestamp
	 * still differ. It is reset at the start of doInBackground.
	 */
	private int count = 0;
	
	public ImportTask(Context context,ImportListener listener){
		this.context = context;
		this.listener = listener;
		db = new MarkerDb(context);
		fileUtils = new FileManager(context);
	}

	public interface ImportListener{
	    public void onSuccess();
	    public void onError();
	}	
	
    class JsonFileFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
               // The extension is taken after the last dot. For a name with no dot, lastIndexOf
               // gives -1, so the whole lower-cased name is compared.
               String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
               return ext.equals("json");
        }
    }  	
	
	private void importItem(String importDir,JSONObject jsonItem,String imageDir){

		DateFields dateFields = new DateFields();
		// %2d pads to two characters, so count 3 gives a name ending in "_ 3" and count 12 gives
		// one ending in "_12".
		String newFileName = String.format("%1d_%2d", dateFields.getTimestamp(),count++);
		
		try {
			String fileName = jsonItem.getString("imageFileName");
			if(fileName.length() > 0){
				String ext = fileUtils.getExtension(fileName);
				String newFullPath = newFileName + "." + ext;
				// Both paths must resolve inside their directories. Otherwise the image reference
				// is cleared, but the item itself is still imported.
				if(isInsideDir(importDir, fileName) && isInsideDir(imageDir, newFullPath)){
					String oldPath = importDir+"/"+fileName;
					String newPath = imageDir + "/" + newFullPath;
					fileUtils.copyFile(oldPath, newPath);
					// The JSON is rewritten in place, so fromJson later sees the new name.
					jsonItem.put("imageFileName", newFullPath);
				} else {
					jsonItem.put("imageFileName", "");
				}
			} 
		} catch (JSONException e) {
			failed = true;
			if(listener!= null) listener.onError();
		}
		
		try {
			// Recurses into each child; an item without an items array also counts as a failure.
			JSONArray jsonItems = jsonItem.getJSONArray("items");
			for(int i =0;i<jsonItems.length();i++){
				JSONObject childItem = jsonItems.getJSONObject(i);
				importItem(importDir,childItem,imageDir);
			}
		} catch (JSONException e) {
			failed = true;
			if(listener!= null) listener.onError();
		}
		
	}
	
	/**
	 * Canonical paths resolve ".." and symlinks. Example: a base of /data/imp with fileName
	 * ../x.png resolves to /data/x.png, which lacks the prefix /data/imp/, so the result is false.
	 * An empty baseDir checks against the filesystem root, and an IOException gives false.
	 */
	private boolean isInsideDir(String baseDir, String fileName){
		try {
			String base = new File(baseDir.length() > 0 ? baseDir : File.separator).getCanonicalPath();
			String target = new File(baseDir + "/" + fileName).getCanonicalPath();
			// The trailing separator stops /a/img from matching /a/images/x.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void importFile(String importDir,String fileName,String imageDir){
        String jsonString = fileUtils.readFile(importDir, fileName);
        try {
        	JSONObject jsonObject = new JSONObject(jsonString);
			// importItem runs before fromJson, so the marker gets the new image names. importItem
			// catches its own JSON errors, so the root is still saved when one of its items fails.
			importItem(importDir,jsonObject,imageDir);
        	Marker root = new Marker();
			root.fromJson(context, jsonObject);
			new MarkerDb(context).saveMarker(root);
		} catch (JSONException e) {
			// A file that does not parse is skipped, and the loop moves on to the next file.
			Logger.error("インポート失敗");
			failed = true;
			if(listener!= null) listener.onError();
		}
	}
	
	public static ImportTask start(Context context,ImportListener listener){
		ImportTask task = new ImportTask(context,listener);
		task.execute("");
	    return task;
	}
	
	@Override
	protected Boolean doInBackground(String... path) {
		
		count = 0;
		Boolean ret = Boolean.TRUE;
		String importDir = AppSettings.getInstance().getImportDir();
		String imageDir = AppSettings.getInstance().getImageDir();
        File dir = new File(importDir);
        String[] files = dir.list(new JsonFileFilter());
        if(files == null){
        	// A missing or unreadable import directory fails like a file that cannot be read.
        	if(listener!= null) listener.onError();
        	return false;
        }
        int i,total;
        total = files.length;
        for(i = 0;i < total;i++){
            importFile(importDir,files[i],imageDir);
        }
        // ret is always TRUE at this point, so the result is just whether nothing failed.
        return ret && !failed;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
    }

	@Override
	protected void onPostExecute(Boolean result) {
		// Fires only when every file was imported; failures were reported by onError already.
		if(!cancelled && listener != null && result) listener.onSuccess();
	}    

	@Override
	protected void onPreExecute() {
    }  
    
	@Override
	protected void onCancelled(){
		cancelled = true;
	}	
}
