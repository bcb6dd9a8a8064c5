/*
 * Shows an OpenGL surface that is its own renderer: each frame it first runs any queued setup
 * callbacks on the render thread, then clears the buffers and draws the drawables in list order.
 * Touches go first to the gesture detector, then to the drawables from last to first, and
 * otherwise drive spin, pan or two-finger zoom tracking of the model matrix, scale and pan fields.
 * Render requests are merged through a flag guarded by this object's lock, so repeated requests
 * cause one redraw. Soft keyboard input goes through an inner input connection that records the
 * last committed and composing text in the view. The surface callbacks must run in order: creation
 * sets fixed GL state, and each size change stores the GL handle, sets the viewport, notifies
 * listeners and runs the setup listener once.
 */
package net.jallanor.util.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import scene.GlDrawable;
import scene.GlEventListener;
import scene.SurfaceChangeListener;
import tracking.TrackingMode;

public class GlBaseView extends GLSurfaceView implements GestureDetector.OnGestureListener, GLSurfaceView.Renderer {

	/**
	 * Input connection that feeds keyboard text into the view, not into an editable buffer;
	 * committed text lands in the outer view's committedText and composing text in composingText
	 * and composingSpan.
	 */
	public class GlInputConnection extends BaseInputConnection {

		CharSequence composingText;
		boolean isComposing = false;
		GlBaseView view;

		public GlInputConnection(GlBaseView targetView, boolean fullEditor) {
			super(targetView, fullEditor);
			view = targetView;
		}

		@Override
		public boolean beginBatchEdit() {
			return super.beginBatchEdit();
		}

		@Override
		public boolean clearMetaKeyStates(int states) {
			return super.clearMetaKeyStates(states);
		}

		@Override
		public boolean commitCompletion(CompletionInfo text) {
			return super.commitCompletion(text);
		}

		@Override
		public boolean commitCorrection(CorrectionInfo correctionInfo) {
			return super.commitCorrection(correctionInfo);
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			final boolean ret = super.commitText(text, newCursorPosition);
			// The base class runs first so its own handling of the commit still happens; the
			// composing text is then dropped because the commit replaces it.
			committedText = text.toString();
			composingText = null;
			return ret;
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// The view keeps no editable text, so deletions are swallowed.
			return true;
		}

		@Override
		public boolean endBatchEdit() {
			return super.endBatchEdit();
		}

		@Override
		public boolean finishComposingText() {
			isComposing = false;
			composingText = null;
			return super.finishComposingText();
		}

		@Override
		public int getCursorCapsMode(int reqModes) {
			return super.getCursorCapsMode(reqModes);
		}

		@Override
		public Editable getEditable() {
			// Each call returns a new empty builder, so nothing the base class writes into it is
			// kept from one call to the next.
			return new SpannableStringBuilder();
		}

		@Override
		public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
			return super.getExtractedText(request, flags);
		}

		@Override
		public CharSequence getSelectedText(int flags) {
			return super.getSelectedText(flags);
		}

		@Override
		public CharSequence getTextAfterCursor(int length, int flags) {
			return super.getTextAfterCursor(length, flags);
		}

		@Override
		public CharSequence getTextBeforeCursor(int length, int flags) {
			return super.getTextBeforeCursor(length, flags);
		}

		@Override
		public boolean performContextMenuAction(int id) {
			return super.performContextMenuAction(id);
		}

		@Override
		public boolean performEditorAction(int editorAction) {
			return super.performEditorAction(editorAction);
		}

		@Override
		public boolean performPrivateCommand(String action, Bundle data) {
			return super.performPrivateCommand(action, data);
		}

		@Override
		public boolean reportFullscreenMode(boolean enabled) {
			isComposing = true;
			return super.reportFullscreenMode(enabled);
		}

		@Override
		public boolean sendKeyEvent(final KeyEvent event) {
			return super.sendKeyEvent(event);
		}

		@Override
		public boolean setComposingRegion(int start, int end) {
			return super.setComposingRegion(start, end);
		}

		@Override
		public boolean setComposingText(CharSequence text, int newCursorPosition) {
			final boolean ret = super.setComposingText(text, newCursorPosition);
			// Only a SpannableString replaces the stored span; other CharSequence types leave the
			// previous span in place while composingText is still updated.
			if (text instanceof SpannableString) {
				composingSpan = (SpannableString) text;
			}
			composingText = text;
			isComposing = true;
			return ret;
		}

		@Override
		public boolean setSelection(int start, int end) {
			return super.setSelection(start, end);
		}
	}

	/**
	 * Called after every frame that actually draws, on the render thread; frames skipped because
	 * drawLock is nonzero do not call it.
	 */
	public interface DrawCompleteListener {
		void onDrawComplete();
	}

	/**
	 * Receives the current GL handle when run from the pending task map at the start of a frame.
	 */
	public interface SetupListener {
		void onSetup(GL10 gl);
	}

	/**
	 * When set, it takes over spin and zoom: it gets the raw drag deltas, or the negated vertical
	 * delta for zoom, and the model matrix and scale stay unchanged.
	 */
	public interface TrackingListener {
		void onDrag(float dX, float dY);

		void onZoom(float dZ);
	}

	GlInputConnection inputConnection;
	private InputMethodManager inputMethodManager;
	private GestureDetector gestureDetector;
	private float lastX;
	private float lastY;
	private GlEventListener setupListener;
	/**
	 * Zoom factor, reset to 10; pan deltas are divided by it, so the same drag pans less the
	 * further in the view is zoomed.
	 */
	public float scale;
	public float panX;
	public float panY;
	public TrackingMode defaultTrackingMode;
	private TrackingMode trackingMode;
	/**
	 * Column-major 4x4 matrix in the android.opengl.Matrix layout; each spin step multiplies a new
	 * rotation onto it.
	 */
	public float[] modelMatrix;
	/**
	 * Scratch matrices kept as fields, so a spin step does not allocate.
	 */
	private float[] rotationMatrix, tempMatrix;
	/**
	 * Set on each surface change and null before the first one; the pending callbacks and touch
	 * handling both use it.
	 */
	GL10 gl;
	boolean initialized = false;
	DrawCompleteListener drawCompleteListener;
	private ArrayList<GlDrawable> drawables;

	private String committedText;
	private SpannableString composingSpan;
	boolean shiftPressed;
	/**
	 * Tasks taken out and run at the start of the next frame; the map is replaced under the lock,
	 * not cleared in place.
	 */
	private HashMap<Integer, SetupListener> pendingTasks;
	float clearRed = 0, clearGreen = 0, clearBlue = 0, clearAlpha = 1;
	int surfaceWidth;
	int surfaceHeight;
	/**
	 * While nonzero, frames skip clearing and drawing, but pending tasks still run.
	 */
	Integer drawLock = 0;
	Handler handler = new Handler();
	/**
	 * Keyed by the listener's hashCode, so adding the same listener again replaces it rather than
	 * adding a copy.
	 */
	private HashMap<Integer, SurfaceChangeListener> surfaceChangeListeners;
	private TrackingListener trackingListener;
	/**
	 * Read only when the surface is created, so it must be set before that to keep continuous
	 * rendering.
	 */
	boolean continuousRender = false;
	/**
	 * True while a render is pending; guarded by this object's lock and cleared at the start of
	 * each frame.
	 */
	boolean renderRequested = false;

	public GlBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Everything is allocated before initView, because initView calls resetView, which writes
		// into modelMatrix.
		pendingTasks = new HashMap<Integer, SetupListener>();
		surfaceChangeListeners = new HashMap<Integer, SurfaceChangeListener>();
		modelMatrix = new float[16];
		rotationMatrix = new float[16];
		tempMatrix = new float[16];
		committedText = "";
		composingSpan = new SpannableString("");
		shiftPressed = false;
		drawables = new ArrayList<GlDrawable>();
		trackingMode = TrackingMode.TM_NONE;
		initView(context);
	}

	private void runPendingCallbacks() {
		final HashMap<Integer, SetupListener> currentPendingTasks;
		// Swapping the map under the lock lets callbacks run outside it; tasks added while they
		// run go into the new map for the next frame.
		synchronized (this) {
			currentPendingTasks = pendingTasks;
			pendingTasks = new HashMap<Integer, SetupListener>();
		}
		if (0 != currentPendingTasks.size()) {
			for (final SetupListener l : currentPendingTasks.values()) {
				l.onSetup(gl);
			}
		}
		currentPendingTasks.clear();
	}

	private void initView(Context context) {
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the soft keyboard at once, whether or not the user has asked for it.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		defaultTrackingMode = TrackingMode.TM_SPIN;
		// Renderer callbacks start on the GL thread from here on, so the fields they use must
		// already be set up.
		setRenderer(this);
		gestureDetector = new GestureDetector(context, this);

		resetView();
	}

	/**
	 * Stores the start point that later deltas in applyTouchDelta are measured from.
	 */
	public void beginTracking(float x, float y, TrackingMode tm) {
		trackingMode = tm;
		lastX = x;
		lastY = y;
	}

	/**
	 * Turns the move since the last point into a change of view state by mode; TM_NONE has no
	 * case, so movement after tracking ends does nothing.
	 */
	public void applyTouchDelta(float x, float y) {
		final float dx = x - lastX;
		final float dy = y - lastY;
		lastX = x;
		lastY = y;
		// The last point is updated before this return, so a zero move still keeps the next delta
		// correct.
		if (0 == dx && 0 == dy) return;

		switch (trackingMode) {
			case TM_SPIN:
				final float shortSide = getWidth() < getHeight() ? getWidth() : getHeight();
				// The angle scales with drag length over the shorter view side: on a 1080x1920
				// view a 540-pixel drag gives 180*540/1080 = 90 degrees.
				final float angle = (float) (180.0 * Math.sqrt(dx * dx + dy * dy) / shortSide);
				if (null == trackingListener) {
					// The axis (dy, dx, 0) is perpendicular to the drag in the screen plane, so a
					// horizontal drag turns around Y; multiplying the rotation on the left applies
					// it after the existing rotation.
					Matrix.setRotateM(rotationMatrix, 0, angle, dy, dx, 0.f);
					Matrix.multiplyMM(tempMatrix, 0, rotationMatrix, 0, modelMatrix, 0);
					System.arraycopy(tempMatrix, 0, modelMatrix, 0, 16);
				} else {
					trackingListener.onDrag(dx, dy);
				}
				break;
			case TM_PAN:
				panX -= dx / scale;
				// Screen y grows downward, so its sign is flipped; at scale 10 a drag of dx = 20
				// moves panX by -2.
				panY += dy / scale;
				break;
			case TM_ZOOM:
				if (null == trackingListener) {
					// Zoom is exponential in the vertical delta: dy = -500 gives 2^1 = 2, so scale
					// doubles; dy = +500 halves it.
					scale *= (float) Math.pow(2.0, -dy * 0.002);
				} else {
					trackingListener.onZoom(-dy);
				}
				break;
		}
	}

	public void resetView() {
		// Only zoom and rotation are reset; panX and panY keep their values.
		scale = 10;
		Matrix.setIdentityM(modelMatrix, 0);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return false;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// A throwaway EditText fills in the editor attributes.
		final EditText et = new EditText(getContext());
		// The EditText is never attached; it only fills outAttrs with the settings of a plain text
		// field.
		et.onCreateInputConnection(outAttrs);
		// One connection is made and kept, so later requests return the same object.
		if (inputConnection == null) {
			inputConnection = new GlInputConnection(this, true);
		}
		return inputConnection;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (this) {
			// Cleared before drawing so a request made during this frame is seen at the end and
			// not lost.
			renderRequested = false;
		}
		runPendingCallbacks();
		if (0 == drawLock) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			// The colour set here is used by the next frame's glClear; the first frame clears with
			// the black set when the surface was created.
			gl.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
			for (int i = 0; i < drawables.size(); i++) {
				drawables.get(i).draw(gl);
			}
			if (null != drawCompleteListener) {
				drawCompleteListener.onDrawComplete();
			}
		}
		synchronized (this) {
			// A render requested while drawing is replayed once the frame is done.
			if (renderRequested) {
				// The replay goes through queueEvent so it runs on the render thread after this
				// frame returns.
				queueEvent(new Runnable() {
					@Override
					public void run() {
						renderRequested = false;
						requestRender();
					}
				});
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyIsHandled = false;
		// Only the shift keys are consumed, to track shiftPressed; all other keys go on to the
		// base class.
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (shiftPressed) {
					final KeyEvent shiftedEvent = new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), event.getKeyCode(), event.getRepeatCount(),
							event.getMetaState() | KeyEvent.META_SHIFT_ON, event.getDeviceId(), event.getScanCode(), event.getFlags(), event.getSource());
				}
				break;
			case KeyEvent.KEYCODE_C:
			case KeyEvent.KEYCODE_S:
			case KeyEvent.KEYCODE_V:
			case KeyEvent.KEYCODE_X:
			case KeyEvent.KEYCODE_Z:
				if (0 != (event.getMetaState() & KeyEvent.META_CTRL_ON)) {
				}
				break;
			case KeyEvent.KEYCODE_SHIFT_LEFT:
			case KeyEvent.KEYCODE_SHIFT_RIGHT:
				shiftPressed = true;
				keyIsHandled = true;
				break;
		}
		if (!keyIsHandled) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean keyIsHandled = false;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_SHIFT_LEFT:
			case KeyEvent.KEYCODE_SHIFT_RIGHT:
				shiftPressed = false;
				keyIsHandled = true;
				break;
		}
		if (!keyIsHandled) {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.gl = gl;
		surfaceWidth = width;
		surfaceHeight = height;
		gl.glViewport(0, 0, width, height);
		for (final SurfaceChangeListener l : surfaceChangeListeners.values()) {
			l.onSurfaceChanged(gl, width, height);
		}
		// The setup listener runs only on the first size change, although this callback runs again
		// on every later resize.
		setUp(gl);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0, 0, 0, 1);
		gl.glClearDepthf(1);
		// In when-dirty mode frames are drawn only after requestRender, which touch moves call.
		if (!continuousRender) setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glDepthMask(true);
		gl.glDisable(GL10.GL_CULL_FACE);
		// Rescales normals to unit length, so lighting stays right after scaling transforms.
		gl.glEnable(GL10.GL_NORMALIZE);
		gl.glDisable(GL10.GL_POLYGON_OFFSET_FILL);
		gl.glPolygonOffset(1.f, 1.f);

		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_COLOR_MATERIAL);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_POINT_SMOOTH);
		gl.glDisable(GL10.GL_LINE_SMOOTH);
		gl.glShadeModel(GL10.GL_SMOOTH);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		synchronized (this) {

		}

		// The gesture callbacks in this class return false, so in practice events fall through to
		// the drawables.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		final GL10 gl = getGL10();
		// Drawables are tried from last to first, so the one drawn last, on top, gets the touch
		// first.
		for (int i = drawables.size() - 1; i >= 0; i--) {
			if (drawables.get(i).onTouch(gl, event, surfaceWidth, surfaceHeight)) {
				return true;
			}
		}
		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();
		int n = event.getPointerCount();
		float spreadX, spreadY, negSpread;
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				if (1 == n) {
					beginTracking(x, y, defaultTrackingMode);
				} else if (2 == n) {
					spreadX = event.getX(1) - x;
					spreadY = event.getY(1) - y;
					negSpread = (float) -Math.sqrt(spreadX * spreadX + spreadY * spreadY);
					beginTracking(negSpread, negSpread, TrackingMode.TM_ZOOM);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends tracking, so dropping from two fingers to one stops
				// zooming until the next press.
				endTracking();
				break;
			case MotionEvent.ACTION_MOVE:
				if (2 == n && TrackingMode.TM_ZOOM == getTrackingMode()) {
					spreadX = event.getX(1) - x;
					spreadY = event.getY(1) - y;
					negSpread = (float) -Math.sqrt(spreadX * spreadX + spreadY * spreadY);
					applyTouchDelta(negSpread, negSpread);
				} else {
					applyTouchDelta(x, y);
				}
				requestRender();
				break;
		}
		return true;
	}

	@Override
	public void requestRender() {
		boolean wasRequested;
		synchronized (this) {
			wasRequested = renderRequested;
			renderRequested = true;
		}
		// Only the first request since the last frame start reaches GLSurfaceView; later ones just
		// find the flag already set.
		if (!wasRequested) super.requestRender();
	}

	public void setUp(GL10 gl) {
		// The initialized flag limits the setup listener to one call per view, even after later
		// surface changes.
		if (!initialized) {
			if (null != setupListener) setupListener.onSetUp(gl);
			initialized = true;
		}
	}

	public void endTracking() {
		trackingMode = TrackingMode.TM_NONE;
	}

	public GL10 getGL10() {
		return gl;
	}

	/**
	 * @return the trackingMode
	 */
	public TrackingMode getTrackingMode() {
		return trackingMode;
	}

	public void setOnDrawCompleteListener(DrawCompleteListener l) {
		drawCompleteListener = l;
	}

	public void setOnEventListener(GlEventListener listener) {
		setupListener = listener;
	}

	public void setOnSurfaceChangeListener(SurfaceChangeListener listener) {
		// Listeners are called on the render thread from onSurfaceChanged, before the one-time
		// setup.
		surfaceChangeListeners.put(listener.hashCode(), listener);
	}

	public void setOnTrackingListener(TrackingListener l) {
		trackingListener = l;
	}
}
