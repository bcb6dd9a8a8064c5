/*
 * Exercises GlBaseView under Robolectric on a 1080x1920 layout. Touch sequences drive spin, pan
 * and pinch-zoom and are checked against its modelMatrix, panX, panY and scale fields. A tracking
 * listener receives drag and zoom deltas, drawables are checked to be drawn first to last and
 * offered touches last to first, and key and input-connection handling is tested. The private
 * drawables and committedText fields are reached by name through ReflectionHelpers, so renaming
 * them breaks these tests. The shared calls list records draw, touch, drag and zoom events in
 * order, and each test asserts the exact sequence.
 */
package net.jallanor.util.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import scene.GlDrawable;
import tracking.TrackingMode;

@RunWith(RobolectricTestRunner.class)
public class GlBaseViewTest {

    private GlBaseView view;
    /**
     * JUnit makes a new test instance for each test method, so every test starts with an empty
     * list; the assertions compare the order of its entries.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Every call on this proxy does nothing and returns null; the fake drawables below never use
     * it.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (p, m, a) -> null);

    @Before
    public void setUp() {
        view = new GlBaseView(RuntimeEnvironment.getApplication(), null);
        // The delta-to-angle and pan expectations in the tests assume this 1080x1920 size.
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Records each draw and touch under the given name; onTouch returns takesTouch, so a test
     * chooses which drawable consumes the event.
     */
    private GlDrawable drawable(String name, boolean takesTouch) {
        return new GlDrawable() {
            @Override
            public void draw(GL10 gl) {
                calls.add("draw " + name);
            }

            @Override
            public boolean onTouch(GL10 gl, MotionEvent e, int w, int h) {
                calls.add("touch " + name);
                return takesTouch;
            }
        };
    }

    private void addDrawables(GlDrawable... drawables) {
        // Appends to the view's own private list object, found by field name, rather than to a
        // copy.
        List<GlDrawable> list = ReflectionHelpers.getField(view, "drawables");
        for (GlDrawable d : drawables) list.add(d);
    }

    private void touch(int action, float x, float y) {
        // One pointer, with zero down and event times and no meta state.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Pointer ids 0 and 1, with pointer 0 at the origin and pointer 1 at x = spread, so the
     * distance between the fingers equals spread.
     */
    private void pinch(int action, float spread) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[1].x = spread;
        // Two pointers, no meta or button state and precisions of 1; the action is passed through
        // as given.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void dragSpinsOrPansAndPinchZooms() {
        // 540 px across on a 1080x1920 view turns the model 90 degrees about y.
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 540, 0);
        touch(MotionEvent.ACTION_UP, 540, 0);
        // In column-major order, a rotation about y keeps cos at index 0 and sin at index 8, so 0
        // and 1 mean exactly +90 degrees.
        assertEquals(0f, view.modelMatrix[0], 1e-5f);
        assertEquals(1f, view.modelMatrix[8], 1e-5f);

        // With the default mode set to pan, the next one-finger drag pans instead of spinning.
        view.defaultTrackingMode = TrackingMode.TM_PAN;
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 20, 30);
        // A 20,30 drag gives panX -2 and panY 3, so x moves by -1/10 of the pixel delta and y by
        // +1/10.
        assertEquals(-2f, view.panX, 1e-5f);
        assertEquals(3f, view.panY, 1e-5f);

        // Spreading two fingers from 200 to 700 px doubles the scale.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200);
        // The action bits of the preceding event carry pointer index 1 for the second finger going
        // down; this move then widens the spread from 200 to 700 px.
        pinch(MotionEvent.ACTION_MOVE, 700);
        // 20 is twice the scale of 10 that the listener test asserts after its zoom.
        assertEquals(20f, view.scale, 1e-3f);
        touch(MotionEvent.ACTION_UP, 0, 0);
        // Lifting the last finger must end tracking.
        assertEquals(TrackingMode.TM_NONE, view.getTrackingMode());
    }

    @Test
    public void trackingListenerTakesSpinAndZoomButNoZeroDelta() {
        view.setOnTrackingListener(new GlBaseView.TrackingListener() {
            @Override
            public void onDrag(float dX, float dY) {
                calls.add("drag " + dX + "," + dY);
            }

            @Override
            public void onZoom(float dZ) {
                calls.add("zoom " + dZ);
            }
        });
        view.beginTracking(10, 10, TrackingMode.TM_SPIN);
        // A delta back to the start point, 10,10, must produce no onDrag; the move to 13,6 then
        // reports dX 3 and dY -4.
        view.applyTouchDelta(10, 10);
        view.applyTouchDelta(13, 6);
        // Restarting at 0,0 in zoom mode, a move to y = -50 is reported as dZ 50, the opposite
        // sign of the y delta.
        view.beginTracking(0, 0, TrackingMode.TM_ZOOM);
        view.applyTouchDelta(0, -50);

        assertEquals(List.of("drag 3.0,-4.0", "zoom 50.0"), calls);
        // With a listener set, the view's own scale is expected to stay at 10.
        assertEquals(10f, view.scale, 0f);
    }

    @Test
    public void drawablesDrawnInOrderAndAskedLastFirstForTouches() {
        addDrawables(drawable("bottom", true), drawable("top", false));
        view.onDrawFrame(gl);
        // Top is asked first and returns false, so the touch falls through to bottom, which
        // returns true.
        touch(MotionEvent.ACTION_DOWN, 5, 5);

        assertEquals(List.of("draw bottom", "draw top", "touch top", "touch bottom"), calls);
        // The bottom drawable took the touch, so no drag began.
        assertEquals(TrackingMode.TM_NONE, view.getTrackingMode());
    }

    @Test
    public void shiftKeyIsTrackedAndCommittedTextKept() {
        // onKeyDown must report shift as handled, and shiftPressed must follow the key's down and
        // up.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT)));
        assertTrue(view.shiftPressed);
        view.onKeyUp(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
        assertFalse(view.shiftPressed);

        InputConnection connection = view.onCreateInputConnection(new EditorInfo());
        connection.commitText("ab", 1);
        // A second connection writes to the same committedText field, and its commit replaces the
        // earlier text instead of appending, so only cd remains.
        view.onCreateInputConnection(new EditorInfo()).commitText("cd", 1);
        assertEquals("cd", ReflectionHelpers.getField(view, "committedText"));
    }
}
