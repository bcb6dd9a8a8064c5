/*
 * Starts MainActivity with all permissions under the real MapMemoApplication and prints the title,
 * each screen's class, its root view's class and visibility, and the resource names of every view
 * with an id. It reads the private screens list and each entry's screen field by reflection. It
 * pairs the i-th root child with the i-th list entry, so the two must stay in the same order.
 */
package net.jallanor.mapmemo;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as a user does, with the five permissions granted, and prints what is shown.
 * Its name is outside surefire's default test names, so it runs only when asked:
 * {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MapMemoApplication.class)
public class StartApp {

    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivityTest.PERMISSIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup root = activity.findViewById(R.id.activity_main_root);
        List<?> screens = ReflectionHelpers.getField(activity, "screens");
        System.out.println("MapMemo: " + activity.getTitle() + " (" + screens.size() + " screens, bottom first)");
        // Root children and list entries share one index, bottom first.
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i);
            Object screen = ReflectionHelpers.getField(screens.get(i), "screen");
            System.out.println("  " + screen.getClass().getSimpleName() + ": " + view.getClass().getSimpleName()
                    + (view.getVisibility() == View.VISIBLE ? " shown" : " hidden") + ", " + describe(view));
        }
    }

    /** The ids of the views in the tree. */
    static String describe(View view) {
        // A view without an id adds no name, but its children are still walked depth first, each
        // name followed by a space.
        String text = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + " ";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text += describe(((ViewGroup) view).getChildAt(i));
            }
        }
        return text;
    }
}
