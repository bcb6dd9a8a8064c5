package app.map;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import app.marker.store.AppSettings;
import app.marker.store.MarkerDb;
import app.thumbs.ImportTask;
import net.jallanor.mapmemo.R;
import net.jallanor.util.dialog.AlertDialogHelper;
import net.jallanor.util.dialog.ProgressDialogHelper;

/**
 * Confirms and runs an import. Success returns to the previous screen; an error shows a message
 * and stays here.
 */
public class ImportFragment extends BaseFragment {

    // setting manager
    private AppSettings dataManager;
    private MarkerDb markerStore;

    // import view
    private View rootView;

    // stuff
    ProgressDialogHelper progressDialog;
    ImportCallback importCallback = new ImportCallback();

    // for result callback of the import task
    public class ImportCallback implements ImportTask.ImportListener{
        @Override
        public void onError() {
            // ImportTask reports errors from its background thread; the dialogs need the main one.
            getActivity().runOnUiThread(this::showError);
        }

        void showError() {
            // Both results first dismiss the progress dialog that the confirm button stored in the
            // field.
            progressDialog.dismiss();

            // show error dialog
            showErrorDialog(R.string.web_dialog_error_msg_import);
        }

        @Override
        public void onSuccess() {
            progressDialog.dismiss();

            // go back
            goBack();
        }
    }

    @Override
    public void onCreate(Object parameter) {
        super.onCreate(parameter);
        dataManager = AppSettings.getInstance();
        markerStore = new MarkerDb(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        // inflate the layout
        rootView = inflater.inflate(R.layout.fragment_import,null);

        setScreenName("インポート画面");
        return rootView;
    }

    // called when the fragment is paused
    @Override
    public void onPause() {
        super.onPause();
    }

    // called when the fragment is resumed
    @Override
    public void onResume() {
        super.onResume();
    }

    // called when the fragment is stopped
    @Override
    public void onStop() {
        super.onStop();
    }

    // called when release resources
    @Override
    void releaseResources() {
        super.releaseResources();
    }

    // asks whether to import and starts the import task
    @Override
    void loadContent() {
        // Runs on every resume, so the confirmation is asked again each time this screen comes
        // back to the front. Cancel leaves the screen.
        super.loadContent();

        AlertDialogHelper helper = new AlertDialogHelper(getActivity());
        helper.showResourceMessageWithButtons(
                R.string.import_dialog_title,
                R.string.import_dialog_msg,
                R.string.util_common_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // create the progress dialog
                        progressDialog = new ProgressDialogHelper(getActivity());
                        // Kept in the field so ImportCallback can dismiss it when the task reports
                        // back.
                        progressDialog.showResourceProgress(
                                R.string.import_dialog_title,
                                R.string.import_dialog_importing,
                                0
                        );
                        progressDialog.show();

                        // start import task
                        ImportTask.start(getActivity(),importCallback);
                    }
                },
                R.string.util_common_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goBack();
                    }
                }
        );
        helper.show();
    }
}
