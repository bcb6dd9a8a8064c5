/*
 * Renders marker thumbnails in the background. For each ThumbnailItem it decodes the marker's
 * image from the image directory, scales it to the marker's width or height, and stores the framed
 * bitmap back on the item. Markers whose type is unset get a coloured box with a pointer drawn
 * under the image and an extra label strip. Other markers get only the margin around the image.
 * onPostExecute hands the same list to the listener unless the task was cancelled.
 */
package app.thumbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.marker.store.AppSettings;
import app.marker.store.Marker;
import util.BitmapUtils;
import util.DensityHelper;

public class ThumbnailTask extends AsyncTask<String,Integer,Boolean>{
	
	Context context;
	ArrayList<ThumbnailItem>items;
	int thumbSize = 64;
	int margin = 3;
	int labelHeight = 10;
	DensityHelper scaler;
	int thumbSizePx,marginPx,labelHeightPx;

	public interface ThumbnailsListener{
	    public void onThumbnailsReady(ArrayList<ThumbnailItem>items);	
	}
	
	ThumbnailsListener listener;
	boolean cancelled = false;
	
	public ThumbnailTask(Context context,ArrayList<ThumbnailItem>items,ThumbnailsListener listener){
		this.context = context;
		this.items = items;
		this.listener = listener;
        scaler = new DensityHelper(context);
        thumbSizePx = scaler.dpToPx(thumbSize);
        marginPx = scaler.dpToPx(margin);
        labelHeightPx = scaler.dpToPx(labelHeight);
	}
	
	/**
	 * Width takes priority; the height is used only when the width is 0. Example: width 0 and
	 * height 40 scale the image to dpToPx(40) pixels high, keeping the aspect.
	 */
	private Bitmap scaleToMarkerSize(Marker marker,Bitmap source){
		int width = (int)marker.getImageMarkerWidth();
		int height = 0;
		if(width == 0){
			height = (int)marker.getImageMarkerHeight();
			if(height != 0) width = 0;
		} 
		if(width != 0){
			// Marker sizes are in dp and are converted here, just like the frame sizes.
			return BitmapUtils.scaleToWidth(source, scaler.dpToPx(width));
		} else {
			return BitmapUtils.scaleToHeight(source, scaler.dpToPx(height));
		}
	}
	
	@Override
	protected Boolean doInBackground(String... path) {
		
		Boolean ret = Boolean.TRUE;
		
		Paint paint = new Paint();
		paint.setColor(Color.rgb(255, 107, 107));
		paint.setStyle(Paint.Style.FILL);		
		Bitmap bitmap;
		
		for(int i=0;i < items.size();i++){
			
			// Checked once per item. Items already processed keep their new bitmaps, and the rest
			// keep whatever they had.
			if(cancelled)return ret;
			
			bitmap = null;
			ThumbnailItem item = items.get(i);
			// The tag must be a Marker; any other type throws here.
			Marker marker = (Marker)item.getTag();
			
			String fileName = marker.getImageFileName();
			Bitmap source = fileName.length() > 0 ? BitmapFactory.decodeFile(AppSettings.getInstance().getImageDir()+"/"+fileName) : null;
			if(source != null){
				source = scaleToMarkerSize(marker,source);
	       
	            int width = source.getWidth();
	            int height = source.getHeight();
	            width += marginPx*2;
	            height += marginPx*2;
	            // Example: if dpToPx gives 6 and 20, a 100 by 80 image becomes 112 by 92, or 112
	            // by 112 with the label strip.
	            if(marker.getImageMarkerType() == Marker.unsetMarkerType){
	            	height += labelHeightPx;
	            }
	    
	            bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
	    
	            Canvas canvas = new Canvas(bitmap);
	    
	            if(marker.getImageMarkerType() == Marker.unsetMarkerType){
		            canvas.drawRect(0, 0, width, height-labelHeightPx, paint);
		            
		            Path mPath = new Path();
		
		            mPath.moveTo(0, 0);
		            mPath.lineTo(width, 0);
		            // The tip reaches the bottom centre, through the label strip, as in the frame
		            // task.
		            mPath.lineTo(width/2, height);
		            mPath.close();
		            
		            canvas.drawPath(mPath, paint);
	            }
	    
	            canvas.drawBitmap(source,marginPx,marginPx, null);
	            
			}
			
			// Items with no file name, or a file that does not decode, get null, replacing any
			// earlier bitmap.
			item.setBitmap(bitmap); 
		}
        return ret;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
    }

	@Override
	protected void onPostExecute(Boolean result) {
		// The listener receives the same list, whose items now hold the new bitmaps.
		if(!cancelled && listener != null) listener.onThumbnailsReady(items);
	}    

	@Override
	protected void onPreExecute() {
    }  
    
	@Override
	protected void onCancelled(){
		cancelled = true;
	}	


}
