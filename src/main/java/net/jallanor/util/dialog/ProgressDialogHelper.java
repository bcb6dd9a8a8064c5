/*
 * Wraps a single ProgressDialog. configure, or showResourceProgress, builds a new non-cancelable
 * dialog each time. show, dismiss and isShowing then act on it, so they need a configure call
 * first. showResourceProgress only configures and must still be followed by show().
 */
package net.jallanor.util.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDialogHelper {
	ProgressDialog progressDialog;
	Context context;

	public ProgressDialogHelper(Context context) {
		this.context = context;
	}

	public void showResourceProgress(int titleId, int messageId, int max) {
		configure(context.getString(titleId), context.getString(messageId), max, null, null);
	}

	public void configure(String title, String message, int max, String buttonLabel,
			DialogInterface.OnClickListener cancelListener) {
		progressDialog = new ProgressDialog(context);
		if (title != null) {
			progressDialog.setTitle(title);
		}
		if (message != null) {
			progressDialog.setMessage(message);
		}
		// A positive max gives a horizontal bar with that maximum; zero or negative gives an
		// indeterminate spinner.
		if (max > 0) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(max);
		} else {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		if (buttonLabel != null) {
			// The listener is attached to the positive button, and the button appears only when a
			// label is given.
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonLabel, cancelListener);
		}

		// Back and outside touches cannot close it; only dismiss() or the optional button can.
		progressDialog.setCancelable(false);
	}

	public void show() {
		if (!isShowing())
			progressDialog.show();
	}

	public void dismiss() {
		progressDialog.dismiss();
	}

	public boolean isShowing() {
		return progressDialog.isShowing();
	}
}
