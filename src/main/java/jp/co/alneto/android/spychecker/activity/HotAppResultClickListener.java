/*
 * Opens HotAppDetailActivity from the result detail screen, passing the stored package name under
 * the same "EXTRA_APP_NAME" key that HotAppInfoClickListener uses, so both routes feed one detail
 * screen.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Intent;
import android.view.View;

class HotAppResultClickListener implements View.OnClickListener {
	final HotAppDetectResultDetailActivity activity;
	final String packageName;

	HotAppResultClickListener(final HotAppDetectResultDetailActivity activity,
			final String packageName) {
		this.activity = activity;
		this.packageName = packageName;
	}

	@Override
	public void onClick(final View v) {
		Intent intent = new Intent(activity, HotAppDetailActivity.class);
		intent.putExtra("EXTRA_APP_NAME", this.packageName);
		this.activity.startActivity(intent);
	}
}
