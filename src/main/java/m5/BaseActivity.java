package m5;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import screen.ScreenView;

/**
 * Activity that shows a stack of screens (ScreenView) in getRootView(). The top screen covers the
 * others; back closes it, and with one screen left it finishes the activity.
 */
public abstract class BaseActivity extends Activity {

    private static final int REQUEST_PERMISSIONS = 1;

    /** 画面のスタック (最後が一番上) */
    private final ArrayList<Entry> screens = new ArrayList<>();
    private boolean started;
    private boolean resumed;

    private static class Entry {
        int id;
        ScreenView screen;
        View view;
        /** 覆われている間のタイトル */
        CharSequence title;
    }

    /** Returns the screen for the id, or null when there is none. */
    public abstract ScreenView createScreen(int screenId);

    /** Called after the top screen has changed. */
    public abstract void onScreenChanged(int screenId);

    /** Called first in onCreate. */
    public abstract void onInitialize();

    /** Returns the id of the screen at the bottom of the stack. */
    public abstract int getStartScreen();

    public abstract void showPermissionDialog();

    public abstract void onPermissionsGranted();

    /** The view that holds the views of the screens. */
    public abstract ViewGroup getRootView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInitialize();
        // getStartScreen が先に開いた画面があれば、開始画面はその下に置く
        addScreen(getStartScreen(), null, true);
    }

    /**
     * Returns true when every permission is held; otherwise asks for them, and the answer calls
     * onPermissionsGranted or showPermissionDialog.
     */
    public boolean checkPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, REQUEST_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 中断された要求は結果が空になる
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted();
        } else {
            showPermissionDialog();
        }
    }

    /** Opens the screen id on top with the argument arg; an id with no screen does nothing. */
    public void showScreen(int screenId, Object arg) {
        addScreen(screenId, arg, false);
    }

    private void addScreen(int screenId, Object arg, boolean bottom) {
        Entry entry = new Entry();
        entry.id = screenId;
        entry.screen = createScreen(screenId);
        if (entry.screen == null) {
            return;
        }
        boolean top = !bottom || screens.isEmpty();
        CharSequence title = getTitle();
        entry.screen.attach(this);
        entry.screen.onArgumentsSet(arg);
        entry.screen.onCreate(arg);
        entry.view = entry.screen.onCreateView(getLayoutInflater());
        if (!top) {
            // 下に置く画面のタイトルは覚えておき、表示中のタイトルに戻す
            entry.title = getTitle();
            setTitle(title);
            entry.view.setVisibility(View.INVISIBLE);
        } else if (!screens.isEmpty()) {
            // 下になる画面は隠して止める
            Entry below = top();
            below.title = title;
            below.view.setVisibility(View.INVISIBLE);
            if (resumed) {
                below.screen.onPause();
            }
        }
        int index = top ? screens.size() : 0;
        screens.add(index, entry);
        getRootView().addView(entry.view, index);
        if (started) {
            entry.screen.onStart();
        }
        if (top) {
            if (resumed) {
                entry.screen.onResume();
            }
            onScreenChanged(screenId);
        }
    }

    /** Closes the top screen and shows the one below; with one screen left finishes the activity. */
    public void closeScreen() {
        if (screens.size() <= 1) {
            finish();
            return;
        }
        Entry entry = screens.remove(screens.size() - 1);
        if (resumed) {
            entry.screen.onPause();
        }
        if (started) {
            entry.screen.onStop();
        }
        entry.screen.onDestroy();
        getRootView().removeView(entry.view);
        Entry top = top();
        top.view.setVisibility(View.VISIBLE);
        setTitle(top.title);
        if (resumed) {
            top.screen.onResume();
        }
        onScreenChanged(top.id);
    }

    private Entry top() {
        return screens.get(screens.size() - 1);
    }

    @Override
    public void onBackPressed() {
        // 一番上の画面が処理しなければ閉じる
        if (top().screen.onBackPressed()) {
            return;
        }
        closeScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        top().screen.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        top().screen.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        for (Entry entry : screens) {
            entry.screen.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        top().screen.onResume();
    }

    @Override
    protected void onPause() {
        resumed = false;
        top().screen.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        started = false;
        for (Entry entry : screens) {
            entry.screen.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (Entry entry : screens) {
            entry.screen.onDestroy();
        }
        super.onDestroy();
    }
}
