/*
 * Draws a bitmap scaled to the width the parent offers, deriving its own height from the bitmap's
 * proportions. The image comes from android:src when inflated, or from setBitmap, setImageFile or
 * setImageResource. onMeasure takes the width from the spec and asks computeHeight for the height.
 * onLayout stores the view's area in bounds. onDraw stretches a landscape bitmap over all of
 * bounds and draws any other bitmap in the middle half of the width.
 */
package net.jallanor.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FitImageView extends View {
	private Bitmap bitmap;
	private int requestedWidth;
	private int scaledHeight;
	private int drawOffsetX;
	private int measuredHeight;

	private@SuppressWarnings("unused") final int defaultHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private Rect bounds = new Rect();

	public FitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributeSrc(context, attrs, 0);
	}

	private void refresh() {
		if (getVisibility() == View.VISIBLE) {
			// Hiding and reshowing a visible view makes the parent lay it out again, so
			// computeHeight runs for the new bitmap; a view that is not visible only stores it.
			setVisibility(View.GONE);
			setVisibility(View.VISIBLE);
		}
	}

	private void applyAttributeSrc(Context context, AttributeSet attrs, int defStyle) {
		// Yields 0 when no src attribute is set, and setImageResource then leaves bitmap null.
		int res = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		setImageResource(res);
	}

	public int computeHeight(int measuredWidth) {
		requestedWidth = measuredWidth;

		if (bitmap != null) {
			// Width 600 with a 300x200 bitmap gives scale 2 and height 400. A 200x400 bitmap gives
			// scale 3, halved to 1.5, so height is 600. onDraw then fits it into a rect 300 wide,
			// matching that scale. Square bitmaps take this halved branch.
			float scale = (float) measuredWidth / bitmap.getWidth();
			if (bitmap.getWidth() > bitmap.getHeight()) {
				drawOffsetX = measuredWidth;
			} else {
				drawOffsetX = measuredWidth/2;
				scale = scale / 2;
			}
			scaledHeight = (int) (bitmap.getHeight() * scale);
		} else {
			// Without a bitmap the view reserves a fixed 48 px height and draws nothing.
			scaledHeight = 48;
		}

		measuredHeight = scaledHeight;
		return measuredHeight;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		bitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			if(bitmap.getWidth() > bitmap.getHeight())
				canvas.drawBitmap(bitmap,
					new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					bounds, null);
			else {
				// The width is divided as an int before the float is taken; e.g. width 600 puts
				// the image between x 150 and 450.
				float quarterWidth = (bounds.right - bounds.left) / 4;
				Rect imgRect = new Rect((int)quarterWidth, bounds.top, (int)(bounds.right - quarterWidth), bounds.bottom);

				canvas.drawBitmap(bitmap, null, imgRect, null);
			}


		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		bounds = new Rect(0, 0, right-left, bottom-top);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		@SuppressWarnings("unused") int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		@SuppressWarnings("unused") int passedHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		@SuppressWarnings("unused") int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int passedWidth = View.MeasureSpec.getSize(widthMeasureSpec);

		// The height spec is not consulted, so the height always follows from the width alone,
		// even for an exact height.
		int height = computeHeight(passedWidth);
		setMeasuredDimension(passedWidth, height);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		refresh();
	}

	public void setImageFile(String path) {
		// decodeFile returns null for a missing or undecodable file, which sends the view to the
		// 48 px empty case.
		bitmap = BitmapFactory.decodeFile(path);
		refresh();
	}

	public void setImageResource(int resource) {
		if(resource != 0) {
			bitmap = BitmapFactory.decodeResource(getContext().getResources(), resource);
			refresh();
		}
	}


}
