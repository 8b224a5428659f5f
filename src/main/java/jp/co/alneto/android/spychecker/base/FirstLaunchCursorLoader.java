/*
 * Runs the normal cursor query on the loader's background thread. On the first launch it first
 * inserts application data into the database, so that first query already sees those rows.
 */
package jp.co.alneto.android.spychecker.base;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import jp.co.alneto.android.spychecker.preferences.PreferenceHelper;
import jp.co.alneto.android.spychecker.tools.ApplicationDataInsertUtil;

class FirstLaunchCursorLoader extends CursorLoader {
	final ListFragmentBase owner;

	FirstLaunchCursorLoader(final ListFragmentBase listFragmentBase, final Context context,
			final Uri uri, final String[] projection, final String selection,
			final String[] selectionArgs,
			final String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
		this.owner = listFragmentBase;
	}

	@Override
	public Cursor loadInBackground() {
		// 起動時判定
		if (PreferenceHelper.getFirstLaunch(owner.getActivity())) {
			// 最初の起動ではない判定に変更
			PreferenceHelper.setFirstLaunch(owner.getActivity());
			// アプリ情報をDBに追加
			ApplicationDataInsertUtil applicationDataInsertUtil = new ApplicationDataInsertUtil(owner.getActivity());
			// The first-launch flag is flipped before the insert runs, so a later load does not
			// insert again.
			applicationDataInsertUtil.dbInsert(owner.getActivity());

		}
		return super.loadInBackground();
	}
}
