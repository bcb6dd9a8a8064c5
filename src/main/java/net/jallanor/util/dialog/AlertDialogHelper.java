/*
 * Builds an AlertDialog from either string resource ids or literal strings, with a title, then a
 * message or a custom view, and up to three buttons. The dialog is kept in the dialog field. None
 * of the show and create methods displays it: show() must be called afterwards. Resource ids are
 * resolved first, then everything funnels into createDialog or createViewDialog, which decide per
 * argument what the builder gets.
 */
package net.jallanor.util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.View;

import net.jallanor.mapmemo.R;

public class AlertDialogHelper {

	Context context;
	/**
	 * Replaced by every create call, so show() displays the most recently built dialog; it is null
	 * until one has run, and show() would then throw.
	 */
	AlertDialog dialog;

	public AlertDialogHelper(Context context) {
		this.context = context;

	}

	public void createResourceDialog(int titleRsc, int messageRsc, int positiveRsc,
			OnClickListener positiveCallback, int negativeRsc, OnClickListener negativeCallback,
			int neutralRsc, OnClickListener neutralCallback) {
		// Id 0 means absent: a missing title becomes null and is skipped, but a missing message or
		// label becomes an empty string and is still passed on.
		String title = titleRsc != 0 ? context.getString(titleRsc) : null;
		String message = messageRsc != 0 ? context.getString(messageRsc) : "";
		String positive = positiveRsc != 0 ? context.getString(positiveRsc) : "";
		String negative = negativeRsc != 0 ? context.getString(negativeRsc) : "";
		String neutral = neutralRsc != 0 ? context.getString(neutralRsc) : "";
		createDialog(title, message, positive, positiveCallback, negative, negativeCallback,
				neutral, neutralCallback);
	}

	public void createResourceViewDialog(int titleRsc, View view, int positiveRsc,
			OnClickListener positiveCallback, int negativeRsc, OnClickListener negativeCallback,
			int neutralRsc, OnClickListener neutralCallback) {
		String title = titleRsc != 0 ? context.getString(titleRsc) : null;
		String positive = positiveRsc != 0 ? context.getString(positiveRsc) : "";
		String negative = negativeRsc != 0 ? context.getString(negativeRsc) : "";
		String neutral = neutralRsc != 0 ? context.getString(neutralRsc) : "";
		createViewDialog(title, view, positive, positiveCallback, negative, negativeCallback,
				neutral, neutralCallback);
	}

	public void createViewDialog(String title, View view, String positiveLabel,
			OnClickListener positiveCallback, String negativeLabel, OnClickListener negativeCallback,
			String neutralLabel, OnClickListener neutralCallback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		builder.setView(view);
		// A button is added only when its callback is non-null; a label without a callback is
		// dropped. This is how the one-button helpers pass "" and null for the negative button and
		// get only the positive one.
		if (positiveCallback != null)
			builder.setPositiveButton(positiveLabel, positiveCallback);
		if (negativeCallback != null)
			builder.setNegativeButton(negativeLabel, negativeCallback);
		if (neutralCallback != null)
			builder.setNeutralButton(neutralLabel, neutralCallback);
		dialog = builder.create();
	}

	public void createDialog(String title, String message, String positiveLabel,
			OnClickListener positiveCallback, String negativeLabel, OnClickListener negativeCallback,
			String neutralLabel, OnClickListener neutralCallback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);

		builder.setMessage(message);
		if (positiveCallback != null)
			builder.setPositiveButton(positiveLabel, positiveCallback);
		if (negativeCallback != null)
			builder.setNegativeButton(negativeLabel, negativeCallback);
		if (neutralCallback != null)
			builder.setNeutralButton(neutralLabel, neutralCallback);

		dialog = builder.create();
	}



	public void showResourceMessage(int titleId, int messageId) {
		// R.string.util_common_ok is passed as a resource id here, while showMessage resolves it with
		// getString.
		showResourceMessageWithButton(titleId, messageId, R.string.util_common_ok,
				new NoOpClickListener());
	}

	/**
	 * Passes 0 and null for the negative button, so the dialog gets a single positive button.
	 */
	public void showResourceMessageWithButton(int titleId, int messageId,
			int positiveId, OnClickListener positiveCallback) {
		showResourceMessageWithButtons(titleId, messageId, positiveId, positiveCallback, 0, null);
	}

	//ok, cancel
	public void showResourceMessageWithButtons(int titleId, int messageId,
			int positiveId, OnClickListener okCallback,
			int negativeId, OnClickListener cancelCallback) {
		// The neutral slot is always given a null callback, so these dialogs show at most positive
		// and negative buttons.
		createResourceDialog(titleId, messageId, positiveId, okCallback,
				negativeId, cancelCallback,
				0, null);
	}

	//ok, cancel
	public void showResourceViewWithButtons(int titleId, View view,
			int positiveId, OnClickListener okCallback,
			int negativeId, OnClickListener cancelCallback) {

		createResourceViewDialog(titleId, view, positiveId, okCallback,
				negativeId, cancelCallback,
				0, null);
	}

	//ok
	public void showMessage(String title, String message) {
		// A NoOpClickListener gives OK a non-null callback, so the button is actually added;
		// clicking it closes the dialog with no further action.
		showMessageWithButton(title, message, context.getString(R.string.util_common_ok),
				new NoOpClickListener());
	}

	//ok
	public void showMessageWithButton(String title, String message,
			String positiveLabel, OnClickListener callback) {
		showMessageWithButtons(title, message, positiveLabel, callback, "", null);
	}

	//ok, cancel
	public void showMessageWithButtons(String title, String message,
			String positiveLabel, OnClickListener okCallback,
			String negativeLabel, OnClickListener cancelCallback) {
		createDialog(title, message, positiveLabel, okCallback,
				negativeLabel, cancelCallback,
				"", null);
	}


	/**
	 * Must follow a create or show-style call; it only displays what they built.
	 */
	public void show() {
		dialog.show();
	}

}
