/*
 * Draws ColorPickerSquareView into a 100x100 bitmap with native graphics and checks its corner
 * colours for two hues: white at top left, the pure hue at top right, and black along the bottom.
 */
package net.jallanor.util.dialog;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerSquareViewTest {

    /**
     * Compares red, green and blue within 8 levels each and ignores alpha, since the ends of a
     * gradient need not land exactly.
     */
    private static void assertColor(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 8);
        assertEquals(Color.green(expected), Color.green(actual), 8);
        assertEquals(Color.blue(expected), Color.blue(actual), 8);
    }

    private static Bitmap draw(ColorPickerSquareView view) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsTheSaturationValueSquareOfTheHue() {
        ColorPickerSquareView view = new ColorPickerSquareView(RuntimeEnvironment.getApplication(), null);
        // Measured and laid out at exactly 100x100, so the square fills the bitmap from corner to
        // corner.
        int exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        view.measure(exactly, exactly);
        view.layout(0, 0, 100, 100);
        // Hue 120 is pure green; pixel 99 is the last column and row.
        view.setHue(120);
        Bitmap green = draw(view);

        assertColor(Color.WHITE, green.getPixel(0, 0));
        assertColor(Color.GREEN, green.getPixel(99, 0));
        assertColor(Color.BLACK, green.getPixel(0, 99));
        assertColor(Color.BLACK, green.getPixel(99, 99));

        // Hue 240 turns the top right corner blue.
        view.setHue(240);
        assertColor(Color.BLUE, draw(view).getPixel(99, 0));
    }
}
