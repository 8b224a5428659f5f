/*
 * Shows HotAppItem rows with a name, a summary and a checkbox, and wires each row to two
 * listeners. A click on the info area opens the detail screen, and a checkbox change writes into
 * the item and refreshes the summary through the owning activity.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.alneto.android.spychecker.R;

class HotAppDetectAdapter extends ArrayAdapter<HotAppItem> {
	private int layoutResId;
	final HotAppDetectActivity owner;

	private HotAppDetectAdapter(final HotAppDetectActivity activity, final Context context,
			final int layoutRes, final int resId, final List<HotAppItem> hotAppItems) {
		super(context, layoutRes, resId, hotAppItems);
		this.owner = activity;
		this.layoutResId = layoutRes;
	}

	public HotAppDetectAdapter(final HotAppDetectActivity activity, final List<HotAppItem> hotAppItems) {
		this(activity, activity.getApplicationContext(), R.layout.hot_app_list_item, R.id.hot_app_name, hotAppItems);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = owner.getLayoutInflater().inflate(this.layoutResId, parent, false);
		}

		HotAppItem item = getItem(position);

		LinearLayout hotAppInfo = (LinearLayout) convertView.findViewById(R.id.hot_app_info);
		hotAppInfo.setOnClickListener(new HotAppInfoClickListener(this, item));

		TextView hotAppName = (TextView) convertView.findViewById(R.id.hot_app_name);
		hotAppName.setText(item.name);

		TextView hotAppSummary = (TextView) convertView.findViewById(R.id.hot_app_summary);
		hotAppSummary.setVisibility(View.VISIBLE);

		CheckBox hotAppCheckBox = (CheckBox) convertView.findViewById(R.id.hot_app_searching_check);
		hotAppCheckBox.setVisibility(View.VISIBLE);
		// The new listener goes on before setChecked, so when a recycled row changes state the
		// write lands in this row's item, not in the item the view showed before.
		hotAppCheckBox.setOnCheckedChangeListener(new HotAppCheckListener(this, item, hotAppSummary));
		hotAppCheckBox.setChecked(item.checked);
		// When owner.status is 2 the checkbox is disabled; any other value leaves its enabled
		// state untouched.
		switch (owner.status) {
			case 2:
				hotAppCheckBox.setEnabled(false);
				break;
			default:
				break;
		}
		return convertView;
	}
}
