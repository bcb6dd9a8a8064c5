/*
 * Draws a saturation/value square for the hue held in hsv. A vertical white-to-black gradient is
 * multiplied by a horizontal gradient from white to the full-strength hue. The top-left corner is
 * white, the top-right the pure hue, and the bottom edge black. setHue changes only the hue and
 * invalidates so the square is redrawn.
 */
package net.jallanor.util.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerSquareView extends View {

	Shader valueShader;
	Paint paint;
	/**
	 * Saturation and value stay at 1, so hsvColor is always the brightest, fully saturated colour
	 * of the current hue.
	 */
	final float[] hsv = {1.0f, 1.0f, 1.0f};

	public ColorPickerSquareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);


		// valueShader is built once, on the first draw, from the height measured then; later size
		// changes keep that gradient length.
		if (paint == null) {
			paint = new Paint();
			valueShader = new LinearGradient(0, 0, 0, getMeasuredHeight(),
					Color.WHITE, Color.BLACK,
					Shader.TileMode.CLAMP);
		}

		int hsvColor = Color.HSVToColor(hsv);
		Shader hueShader = new LinearGradient(0, 0, getMeasuredWidth(), 0,
				Color.WHITE, hsvColor,
				Shader.TileMode.CLAMP);

		Shader squareShader = new ComposeShader(valueShader, hueShader, PorterDuff.Mode.MULTIPLY);


		paint.setShader(squareShader);
		canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);


	}

	void setHue(float hue) {
		hsv[0] = hue;
		invalidate();
	}
}
