/*
 * Shows a list of AppRiskReport items, one row per item, each with the app's label and icon.
 * getView reuses the recycled row when one is passed in and shows the package name when the label
 * is null. It fetches the icon from the shared ImageCache and loads it through
 * AppRiskReport.getAppIcon only on a cache miss.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.provider.AppRiskReport;
import jp.co.alneto.android.spychecker.tools.ImageCache;

public class AppArrayAdapter extends ArrayAdapter {
	private final List items;
	private final Context context;
	private int layoutResId;
	private LayoutInflater inflater;

	public AppArrayAdapter(Context context, int layoutResId, List items) {
		super(context, layoutResId, items);

		this.context = context;
		this.layoutResId = layoutResId;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent view, so the root's layout parameters are not resolved
			// against the list.
			convertView = inflater.inflate(layoutResId, null);
		}

		AppRiskReport item = (AppRiskReport) items.get(position);

		TextView textView = (TextView) convertView.findViewById(R.id.item_text);
		textView.setText(item.label != null ? item.label : item.packageName);

		ImageView imageView = (ImageView) convertView.findViewById(R.id.item_image);
		Drawable icon = ImageCache.getImage(item.packageName);

		if (icon == null) {
			icon = AppRiskReport.getAppIcon(context, item.packageName);
			// Cached under the package name, so later rows for the same package skip the load.
			ImageCache.setImage(item.packageName, icon);
		}

		imageView.setImageDrawable(icon);
		return convertView;
	}
}
