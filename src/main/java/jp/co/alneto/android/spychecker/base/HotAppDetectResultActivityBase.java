/*
 * Base for result screens that must react when an app is uninstalled. It registers a
 * package-removal receiver in onCreate, unregisters it in onDestroy and forwards create steps to
 * an ActivityHelper. On each real removal it marks the matching HotAppInfo rows as uninstalled
 * before calling the subclass's onApkRemoved.
 */
package jp.co.alneto.android.spychecker.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import jp.co.alneto.android.spychecker.helper.ActivityHelper;
import jp.co.alneto.android.spychecker.provider.HotAppInfo;
import jp.co.alneto.android.spychecker.provider.ProviderDao;

public abstract class HotAppDetectResultActivityBase extends Activity {
	private ApkRemoveReceiver removeReceiver;
	/**
	 * Built during field initialisation, so createInstance receives this activity before its
	 * constructor body or onCreate has run.
	 */
	final ActivityHelper helper = ActivityHelper.createInstance(this);

	protected abstract void onApkRemoved();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.helper.onCreate(savedInstanceState);

		// ApkRemoveReceiverを初期化
		// 利用者がアプリを削除したときに、呼び出すイベントを登録
		this.removeReceiver = new ApkRemoveReceiver(this);
		IntentFilter removeFilter = new IntentFilter();
		removeFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI; without this scheme the filter would match
		// none of them.
		removeFilter.addDataScheme("package");
		this.registerReceiver(this.removeReceiver, removeFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(this.removeReceiver);
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		this.helper.onPostCreate(savedInstanceState);
	}

	public class ApkRemoveReceiver extends BroadcastReceiver {
		final HotAppDetectResultActivityBase activity;

		protected ApkRemoveReceiver(final HotAppDetectResultActivityBase activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			// The removal sent while an app is updated carries EXTRA_REPLACING and is skipped.
			if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
					&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				// The removed app's uid becomes the single argument for apk_uid=?; a missing
				// EXTRA_UID yields 0, giving "0".
				String[] arg = {String.valueOf(intent.getIntExtra(Intent.EXTRA_UID, 0))};

				// 削除されたアプリのレコードを更新
				HotAppInfo hotAppInfo = new HotAppInfo();
				hotAppInfo.uninstalled = 1;
				ProviderDao.updateHotAppInfo(context, hotAppInfo, "apk_uid=?", arg);

				this.activity.onApkRemoved();
			}
		}
	}
}
