/*
 * A dialog click listener that does nothing, letting a button exist purely to close the dialog.
 */
package net.jallanor.util.dialog;

import android.content.DialogInterface;

public class NoOpClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
