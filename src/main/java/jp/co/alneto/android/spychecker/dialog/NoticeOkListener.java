/*
 * Handles OK for NoticeDialogActivity by finishing with RESULT_OK, attaching the launching intent
 * as result data when its long extra differs from the -1 default.
 */
package jp.co.alneto.android.spychecker.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class NoticeOkListener implements View.OnClickListener {

	final NoticeDialogActivity activity;

	NoticeOkListener(NoticeDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		long selectedId = activity.getIntent().getLongExtra("", -1);

		// A stored value of 7 returns the original intent with all its extras; a missing extra
		// reads as -1, and the result then carries no data.
		if (selectedId != -1) {
			Intent intent = activity.getIntent();
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} else {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
