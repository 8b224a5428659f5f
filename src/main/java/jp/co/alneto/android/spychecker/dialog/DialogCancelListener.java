/*
 * Handles Cancel for DialogActivity by reporting RESULT_CANCELED, with no result data, to the
 * caller and then closing the dialog.
 */
package jp.co.alneto.android.spychecker.dialog;

import android.app.Activity;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {
	final DialogActivity activity;

	DialogCancelListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
