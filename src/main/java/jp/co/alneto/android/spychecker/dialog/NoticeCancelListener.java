/*
 * Handles Cancel for NoticeDialogActivity by reporting RESULT_CANCELED, with no result data, to
 * the caller and then closing the dialog.
 */
package jp.co.alneto.android.spychecker.dialog;

import android.app.Activity;
import android.view.View;

class NoticeCancelListener implements View.OnClickListener {
	final NoticeDialogActivity activity;

	NoticeCancelListener(NoticeDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
