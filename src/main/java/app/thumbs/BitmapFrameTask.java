/*
 * Builds framed thumbnail bitmaps for a list of image file paths on a ThreadPool worker, which
 * runs process and then finish on the same thread. process decodes each file, scales it to the
 * thumbnail width and paints it over a filled box with a downward-pointing triangle. finish hands
 * the frames and the caller's tags to the listener, with frames in the same order as paths. Sizes
 * are given in dp and converted to pixels once, in the constructor.
 */
package app.thumbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

import util.BitmapUtils;
import util.DensityHelper;

public class BitmapFrameTask extends PoolTask{

	int thumbSize = 64;
	int margin = 3;
	int labelHeight = 10;
	DensityHelper scaler;
	/**
	 * Pixel sizes derived from the dp fields above; changing the dp fields after construction has
	 * no effect.
	 */
	int thumbSizePx,marginPx,labelHeightPx;
	ArrayList<Bitmap>frames = new ArrayList<Bitmap>();
	ArrayList<String>paths;
	ArrayList<Object>tags;
	ReadyListener listener;
	boolean cancelled = false;
	int color = Color.rgb(255, 107, 107);
	
	public interface ReadyListener{
	    public void onReady(ArrayList<Bitmap>bitmaps,ArrayList<Object>tags);	
	}
	
	public BitmapFrameTask(Context context, ArrayList<String>paths,ArrayList<Object>tags,ReadyListener listener){
		super(context);
		this.paths = paths;
		this.tags = tags;
		this.listener = listener;
        scaler = new DensityHelper(context);
        thumbSizePx = scaler.dpToPx(thumbSize);
        marginPx = scaler.dpToPx(margin);
        labelHeightPx = scaler.dpToPx(labelHeight);	
        frames.clear();
	}
	
	/**
	 * process reads the color only when it starts, so set it before the task is submitted.
	 */
	public void setColor(int color){
		this.color = color;
	}
	
	@Override
	public void process(){
		
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);		
		
		Bitmap bitmap;
		
		String path;
		
		for(int i=0;i < paths.size();i++){
			
			// Checked once per path, so cancelling stops before the next decode and the frames
			// built so far stay in the list.
			if(cancelled)return;
			
			bitmap = null;
			path = paths.get(i);
			Bitmap source = path != null && path.length() > 0 ? BitmapFactory.decodeFile(path) : null;
			if(source != null){
				
				source = scaleToThumbWidth(source);
	       
	            int width = source.getWidth();
	            int height = source.getHeight();
	            width += marginPx*2;
	            // Example: if dpToPx gives 128, 6 and 20 and the scaled image is 128 by 96, the
	            // frame is 140 by 132.
	            height += marginPx*2 + labelHeightPx;
	    
	            bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
	    
	            Canvas canvas = new Canvas(bitmap);
	    
	            // The box stops above the label strip, which stays empty except for the triangle.
	            canvas.drawRect(0, 0, width, height-labelHeightPx, paint);
	            
	            Path mPath = new Path();
	
	            mPath.moveTo(0, 0);
	            mPath.lineTo(width, 0);
	            // The tip reaches the bottom centre, so the triangle extends through the label
	            // strip as a pointer.
	            mPath.lineTo(width/2, height);
	            mPath.close();
	            
	            canvas.drawPath(mPath, paint);
	    
	            // Drawn inset by the margin, so the fill shows as a border around the image.
	            canvas.drawBitmap(source,marginPx,marginPx, null);
	            
			}
			
			// Null is added for a null or empty path, or a file that does not decode, so frames
			// stays index-aligned with paths and tags.
			frames.add(bitmap); 
		}
	}
	
	@Override
	public void finish(){
		if(!cancelled && listener != null) listener.onReady(frames, tags);
	}

	
	private Bitmap scaleToThumbWidth(Bitmap source){
		return BitmapUtils.scaleToWidth(source, thumbSizePx);
	}


}
