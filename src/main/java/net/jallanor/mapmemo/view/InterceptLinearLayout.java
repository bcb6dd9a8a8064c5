/*
 * A LinearLayout that watches every touch passing through it while still handing each event on to
 * its children. On DOWN it records the start point and turns touchState ON. Each MOVE while ON
 * sends moveCallback the motion since the previous event. UP turns tracking OFF and, if the finger
 * ended far enough left or right of where it went down, fires flickCallback. dispatchTouchEvent
 * returns true for these four actions and false for any other.
 */
package net.jallanor.mapmemo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import util.DensityHelper;

public class InterceptLinearLayout extends LinearLayout {

	
	public InterceptLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThresholds();
	}
	
	private void initThresholds() {
		DensityHelper dh = new DensityHelper(getContext());
		// Both thresholds are computed once, in the constructor, from dpToPx(50).
		flickThreshold = dh.dpToPx(50);
		moveThreshold = dh.dpToPx(50);
	}
	
	TouchState touchState = TouchState.OFF;
	
	float downX;
	float downY;
	float lastX;
	float lastY;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		boolean returnValue = false;
		// getAction() is compared without masking, so secondary-pointer actions match no case and
		// leave returnValue false.
		switch(event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			touchState = TouchState.OFF;
			returnValue = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if(touchState == TouchState.ON) {
				// Offsets are relative to the previous event, not to the start: x going 100, 110,
				// 125 reports 10, then 15.
				float offsetX = event.getX() - lastX;
				float offsetY = event.getY() - lastY;
				if(moveCallback != null)
					moveCallback.onMove(offsetX, offsetY);
				lastX = event.getX();
				lastY = event.getY();
			}
			returnValue = true;
			break;
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			lastX = downX;
			lastY = downY;
			touchState = TouchState.ON;
			returnValue = true;
			break;
		case MotionEvent.ACTION_UP:
			if(touchState == TouchState.ON) {
				touchState = TouchState.OFF;
				// Only horizontal travel from downX counts: with a threshold of 100 px and downX
				// 200, an UP at 320 flicks right, at 90 flicks left, and anything between fires
				// nothing.
				float offsetX = event.getX() - downX;
				if(offsetX > flickThreshold) {
					if(flickCallback != null)
						flickCallback.onFlickRight();
				} else if(offsetX < -flickThreshold) {
					if(flickCallback != null)
						flickCallback.onFlickLeft();
				}
			}
			returnValue = true;
			break;
		}
		
		// Children always get the event too; their result is ignored in favour of returnValue.
		super.dispatchTouchEvent(event);
		return returnValue;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// never intercept, so the children keep receiving all touch events
		return false;
	}
	
	enum TouchState {ON, OFF};

	OnFlickListener flickCallback;
	OnMoveListener moveCallback;
	float flickThreshold;
	float moveThreshold;

	public void setOnFlickCallBack(OnFlickListener callback) {
		this.flickCallback = callback;
	}


	public void setOnMoveCallBack(OnMoveListener callback) {
		this.moveCallback = callback;
	}

	public interface OnFlickListener {
		public void onFlickRight();
		public void onFlickLeft();
	}

	public interface OnMoveListener {
		public void onMove(float offsetX, float offsetY);
	}
}
