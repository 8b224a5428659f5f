package jp.co.alneto.android.spychecker.activity;

import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Keeps the item's checked flag and its summary text in step with the check box.
 */
class HotAppCheckListener implements CompoundButton.OnCheckedChangeListener {
	final HotAppDetectAdapter adapter;
	final HotAppItem item;
	final TextView summaryView;

	HotAppCheckListener(HotAppDetectAdapter hotAppDetectAdapter, HotAppItem item, TextView summaryView) {
		this.adapter = hotAppDetectAdapter;
		this.item = item;
		this.summaryView = summaryView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The model is updated before the summary, so setSummaryText gets the value just stored.
		this.item.checked = isChecked;
		adapter.owner.setSummaryText(this.summaryView, this.item.checked);
	}
}
