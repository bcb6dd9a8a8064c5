/*
 * Base for screen tests: start() grants the permissions and builds MainActivity before each test,
 * then keeps the activity, a MarkerDb on it and the AppSettings instance. The helpers act on the
 * top screen view, the last child of the activity's root. click and press idle the main looper
 * afterwards, so the screen they open or change is in place for the next call.
 */
package app.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.marker.store.AppSettings;
import app.marker.store.Marker;
import app.marker.store.MarkerDb;
import net.jallanor.mapmemo.MainActivity;
import net.jallanor.mapmemo.MainActivityTest;
import net.jallanor.mapmemo.R;

/** Starts MainActivity with the five permissions granted; helpers act on the top screen. */
abstract class ScreenTestBase {

    ActivityController<MainActivity> controller;
    MainActivity activity;
    MarkerDb db;
    AppSettings settings;

    @Before
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivityTest.PERMISSIONS);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settings = AppSettings.getInstance();
        db = new MarkerDb(activity);
    }

    Marker marker(int type, String title) {
        Marker m = new Marker();
        m.setType(type);
        m.setTitle(title);
        db.saveMarker(m);
        return m;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
    void finishTasks() throws Exception {
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so once this empty task has run
        // every AsyncTask queued earlier has finished; get throws after 10 seconds.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(10, TimeUnit.SECONDS);
        // Runs the onPostExecute calls and other work the tasks posted to the main thread.
        idle();
    }

    /** The view of the top screen. */
    View top() {
        ViewGroup root = activity.findViewById(R.id.activity_main_root);
        // The newest screen is the last child of the root, so this is the screen shown on top.
        return root.getChildAt(root.getChildCount() - 1);
    }

    void click(int id) {
        top().findViewById(id).performClick();
        idle();
    }

    /** Lays out the list of the top screen and returns its row at position. */
    View row(int listId, int position) {
        RecyclerView list = top().findViewById(listId);
        // Scrolls to the row, then measures and lays out at a fixed 480 by 4000 so the
        // RecyclerView binds a holder for it; without a layout pass
        // findViewHolderForAdapterPosition returns null and this throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    int rows(int listId) {
        // Counts the adapter's items, including any creation row, not the laid-out rows.
        return ((RecyclerView) top().findViewById(listId)).getAdapter().getItemCount();
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Presses a button of the latest dialog. */
    void press(int button) {
        // The latest dialog is cast to AlertDialog, so a different kind of dialog there fails with
        // a ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle();
    }
}
