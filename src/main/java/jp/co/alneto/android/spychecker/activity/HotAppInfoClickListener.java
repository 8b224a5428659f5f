/*
 * Opens HotAppDetailActivity for one list row, passing the row's app name under "EXTRA_APP_NAME";
 * the adapter's owning activity both builds the intent and starts it.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Intent;
import android.view.View;

class HotAppInfoClickListener implements View.OnClickListener {
	final HotAppDetectAdapter adapter;
	final HotAppItem item;

	HotAppInfoClickListener(final HotAppDetectAdapter hotAppDetectAdapter, final HotAppItem item) {
		this.adapter = hotAppDetectAdapter;
		this.item = item;
	}

	@Override
	public void onClick(final View v) {
		Intent intent = new Intent(adapter.owner, HotAppDetailActivity.class);
		intent.putExtra("EXTRA_APP_NAME", this.item.name);
		adapter.owner.startActivity(intent);
	}
}
