/*
 * Handles OK for DialogActivity by reporting RESULT_OK and closing the dialog, returning the
 * launching intent as result data only when it carried a selected id.
 */
package jp.co.alneto.android.spychecker.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class DialogOkListener implements View.OnClickListener {

	final DialogActivity activity;

	DialogOkListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		long selectedId = activity.getIntent().getLongExtra("EXTRA_SELECTED_ID", -1);

		// An EXTRA_SELECTED_ID of 42 hands back the original intent, so the caller can read 42 and
		// every other extra; an absent extra, or an id of exactly -1, returns no data.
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
