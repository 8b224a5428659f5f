/*
 * Fills the platform's two-line list item for each cursor row: the first line gets apk_name and
 * the second apk_package_name.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.TextView;

/**
 * Shows each detected app of a hotappinfos cursor with its name and package.
 */
class DetectedAppAdapter extends ResourceCursorAdapter {

	DetectedAppAdapter(final Context context, final Cursor cursor) {
		// The false flag leaves auto-requery off, so the rows change only when a new cursor is
		// handed in.
		super(context, android.R.layout.simple_list_item_2, cursor, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(android.R.id.text1)).setText(
				cursor.getString(cursor.getColumnIndexOrThrow("apk_name")));
		((TextView) view.findViewById(android.R.id.text2)).setText(
				cursor.getString(cursor.getColumnIndexOrThrow("apk_package_name")));
	}
}
