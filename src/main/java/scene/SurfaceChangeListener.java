package scene;

import javax.microedition.khronos.opengles.GL10;

/** Told each new size of GlBaseView's surface. */
public interface SurfaceChangeListener {
    void onSurfaceChanged(GL10 gl, int width, int height);
}
