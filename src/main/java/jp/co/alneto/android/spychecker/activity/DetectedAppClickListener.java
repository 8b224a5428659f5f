package jp.co.alneto.android.spychecker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/**
 * Starts the uninstall of the tapped detected app. The activity's package-removed receiver then
 * marks it uninstalled and lists the rest.
 */
class DetectedAppClickListener implements AdapterView.OnItemClickListener {
	final HotAppDetectResultDetailActivity activity;

	DetectedAppClickListener(final HotAppDetectResultDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		String packageName = cursor.getString(cursor.getColumnIndexOrThrow("apk_package_name"));
		activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
	}
}
