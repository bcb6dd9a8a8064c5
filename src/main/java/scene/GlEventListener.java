package scene;

import javax.microedition.khronos.opengles.GL10;

/** Called once, when GlBaseView's surface is first set up. */
public interface GlEventListener {
    void onSetUp(GL10 gl);
}
