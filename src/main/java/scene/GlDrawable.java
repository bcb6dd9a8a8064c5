package scene;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/** Something GlBaseView draws each frame and offers touches to. */
public interface GlDrawable {
    void draw(GL10 gl);

    /**
     * @return true when the touch was used, so it goes no further
     */
    boolean onTouch(GL10 gl, MotionEvent event, int width, int height);
}
