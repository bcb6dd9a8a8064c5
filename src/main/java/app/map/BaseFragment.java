/*
 * Gives screens shared helpers over the host activity's window for brightness and keep-screen-on,
 * plus an error dialog with a single OK button. It also routes pause and resume to two
 * package-private hooks that subclasses override to free and rebuild their content.
 */
package app.map;

import android.view.WindowManager;

import net.jallanor.mapmemo.R;
import net.jallanor.util.dialog.AlertDialogHelper;
import net.jallanor.util.dialog.NoOpClickListener;
import screen.ScreenView;

public class BaseFragment extends ScreenView {

    protected float getScreenBrightness(){
        return getActivity().getWindow().getAttributes().screenBrightness;
    }

    protected void setKeepScreenOn(boolean flag){
        if(flag){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else{
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    protected void setScreenBrightness(float brightness){
        // Values outside 0 to 1 are ignored silently, so 1.5 leaves the current brightness
        // unchanged.
        if(0.0F <= brightness && brightness <= 1.0F){
            WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
            attributes.screenBrightness = brightness;
            // Changing the LayoutParams object alone does not update the window; setAttributes
            // applies the new brightness.
            getActivity().getWindow().setAttributes(attributes);
        }
    }

    protected void showErrorDialog(int stringId){
        AlertDialogHelper helper = new AlertDialogHelper(getActivity());
        helper.showResourceMessageWithButton(
                R.string.web_dialog_error_title,
                stringId,
                R.string.util_common_ok,
                new NoOpClickListener()
        );
        helper.show();
    }


    // called when the fragment is paused
    @Override
    public void onPause() {
        super.onPause();
        // Runs after the platform pause, so subclasses free their views each time the screen is
        // left.
        releaseResources();
    }

    // called when the fragment resumed
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so subclasses rebuild their content each time
        // the screen returns.
        loadContent();
    }

    void releaseResources(){

    }

    void loadContent(){

    }
}
