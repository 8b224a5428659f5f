/*
 * Finds a launcher entry point for one package by asking PackageManager for every MAIN/LAUNCHER
 * activity and scanning them in the order returned.
 */
package jp.co.alneto.android.spychecker.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 端末内にインストールされているアプリのLaunch用のIntentを提供するヘルパークラス。
 * 
 */
public class LaunchIntentHelper {
	/**
	 * 引数のパッケージ名のアプリを起動するためのIntentを生成する。
	 * 
	 * @param packageName
	 *            Intentを作成する対象のパッケージ名。
	 * @param context
	 *            コンテキスト。
	 * @return 生成したIntent。見つからない場合はnull。
	 */
	public static Intent getLaunchIntent(final String packageName, final Context context) {
		Intent intent = null;

		// メインアクティビティのみを抽出するようにインテントを構成
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// メインアクティビティのみを抽出
		List<ResolveInfo> mainActivities = new ArrayList<ResolveInfo>();
		PackageManager pm = context.getPackageManager();
		mainActivities.addAll(pm.queryIntentActivities(mainIntent, 0));

		// The first matching activity wins, and the returned intent names its package and class
		// explicitly and carries no action or category. Null comes back when the package has no
		// launcher activity, which is how callers decide whether to offer launching.
		for (ResolveInfo ri : mainActivities) {
			ActivityInfo ai = ri.activityInfo;

			// 引数パッケージのアプリについて実行
			if (ai.packageName.equals(packageName)) {
				// メインアクティビティの識別子を取得
				String className = ai.name;

				// 特定のパッケージとメインアクティビティを指定してIntentを作成し直し
				intent = new Intent();
				intent.setClassName(packageName, className);

				return intent;
			}
		}
		return null;
	}
}
