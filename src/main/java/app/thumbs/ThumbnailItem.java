/*
 * One thumbnail entry: a tag that ThumbnailTask casts to Marker, an image source, and a bitmap
 * that stays null until that task sets it.
 */
package app.thumbs;

import android.graphics.Bitmap;

import overlay.ImageSource;

public class ThumbnailItem {
	Bitmap bitmap;
	Object tag;
	ImageSource source;
	
	public ThumbnailItem(Object tag,ImageSource source){
		this.tag = tag;
		this.source = source;
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	public ImageSource getSource(){
		return source;
	}
	
	public Object getTag(){
		return tag;
	}
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
}
