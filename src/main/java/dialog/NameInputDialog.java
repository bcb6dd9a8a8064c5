/*
 * Single-line text dialog. The EditText is created in the constructor and kept, so getText can be
 * read inside the OK listener or afterwards.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import net.jallanor.mapmemo.R;

/**
 * 名前を1行入力するダイアログ。OK で setOnDoneListener のリスナーが呼ばれ、入力は getText() で読む。
 */
public class NameInputDialog {

    private final Context context;
    private final EditText editText;
    private DialogInterface.OnClickListener doneListener;

    public NameInputDialog(Context context) {
        this.context = context;
        editText = new EditText(context);
        editText.setSingleLine(true);
    }

    public void setOnDoneListener(DialogInterface.OnClickListener listener) {
        doneListener = listener;
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * doneListener is read here, so setOnDoneListener must come first; Cancel has no listener and
     * only closes the dialog.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setView(editText)
                .setPositiveButton(R.string.util_common_ok, doneListener)
                .setNegativeButton(R.string.util_common_cancel, null)
                .show();
    }
}
