/*
 * Lists detected app names as plain strings, reusing the detect list's row layout but marking
 * every row as detected. The summary is always visible, filled from R.string.hot_app_detected and
 * drawn in a fixed colour.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.alneto.android.spychecker.R;

class HotAppResultAdapter extends ArrayAdapter<String> {
	final HotAppDetectResultActivity activity;

	private int layoutResId;

	private HotAppResultAdapter(final HotAppDetectResultActivity activity, final Context context,
			final int layoutRes, final int resId, final List<String> hotAppItems) {
		super(context, layoutRes, resId, hotAppItems);
		this.activity = activity;
		this.layoutResId = layoutRes;
	}

	public HotAppResultAdapter(final HotAppDetectResultActivity activity, final List<String> hotAppItems) {
		this(activity, activity.getApplicationContext(), R.layout.hot_app_list_item, R.id.hot_app_name,
				hotAppItems);
	}

	/**
	 * No checkbox or click listener is set up here; a recycled row gets its name, summary text and
	 * colour set again on each call.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(this.layoutResId, parent, false);
		}
		String item = getItem(position);
		TextView hotAppName = (TextView) convertView.findViewById(R.id.hot_app_name);
		hotAppName.setText(item);

		TextView hotAppSummary = (TextView) convertView.findViewById(R.id.hot_app_summary);
		hotAppSummary.setVisibility(View.VISIBLE);
		hotAppSummary.setText(activity.getString(R.string.hot_app_detected));
		// Color.rgb packs 200, 100, 125 into one opaque ARGB int.
		hotAppSummary.setTextColor(Color.rgb(200, 100, 125));

		return convertView;
	}
}
