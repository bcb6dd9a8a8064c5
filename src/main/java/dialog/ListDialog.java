/*
 * Wraps an AlertDialog with single-choice items. Title, items and listener are only stored by the
 * setters and are read when show builds the dialog, so they must be set first.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 1つだけ選ぶリストのダイアログ。選ばれても自分では閉じないので、リスナーが dismiss() を呼ぶ。
 */
public class ListDialog {

    public interface OnItemSelectedListener {
        void onItemSelected(int which);
    }

    private final Context context;
    private String title;
    private CharSequence[] items;
    private OnItemSelectedListener listener;
    private AlertDialog dialog;

    public ListDialog(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(CharSequence[] items) {
        this.items = items;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** selectedIndex の項目にチェックを付けて表示する */
    public void show(int selectedIndex) {
        // Each call builds a new AlertDialog and replaces the stored one; an index of -1 shows no
        // item checked.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // With no listener a tap only moves the check mark.
                        if (listener != null) listener.onItemSelected(which);
                    }
                })
                .show();
    }

    /**
     * Works only after show, since show creates the dialog.
     */
    public void dismiss() {
        dialog.dismiss();
    }
}
