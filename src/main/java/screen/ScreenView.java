package screen;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import m5.BaseActivity;
import n5.BaseApplication;

/**
 * One screen of a BaseActivity. The activity creates it, passes its argument to onArgumentsSet and
 * onCreate, adds the view from onCreateView to its root view and calls the lifecycle methods.
 */
public class ScreenView {

    private BaseActivity activity;

    /** Called by BaseActivity before any other call. */
    public void attach(BaseActivity activity) {
        this.activity = activity;
    }

    //
    // ホストのActivity
    //
    public Activity getActivity() {
        return activity;
    }

    public Activity getContext() {
        return getActivity();
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }

    public String getResourceString(int resId) {
        return getString(resId);
    }

    //
    // タイトル
    //
    /** Shows the title in the action bar. */
    public void setTitle(String title) {
        activity.setTitle(title);
    }

    public void setActionTitle(String title) {
        setTitle(title);
    }

    /** Shows the title and logs the screen through the application. */
    public void setScreenName(String name) {
        setTitle(name);
        ((BaseApplication) activity.getApplication()).logScreen(name);
    }

    //
    // 画面遷移
    //
    /** Opens screen id on top of this one with the argument arg. */
    public void openScreen(int id, Object arg) {
        activity.showScreen(id, arg);
    }

    public void navigateTo(int id, Object arg) {
        openScreen(id, arg);
    }

    public void showDialog(int id, Object arg) {
        openScreen(id, arg);
    }

    public void showDialogWithIndex(int id, Object arg, int index) {
        openScreen(id, arg);
    }

    public void showFragment(int id) {
        openScreen(id, null);
    }

    /** Closes the top screen. */
    public void close() {
        activity.closeScreen();
    }

    public void goBack() {
        close();
    }

    //
    // ライフサイクル
    //
    public void onArgumentsSet(Object arg) {
    }

    public void onCreate(Object arg) {
    }

    public View onCreateView(LayoutInflater inflater) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /** Returns true when the screen has handled the back key itself. */
    public boolean onBackPressed() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }
}
