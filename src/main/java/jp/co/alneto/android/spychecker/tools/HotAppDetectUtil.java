/*
 * Detection helpers for hot apps. The Carrier IQ file paths and the Air Push and The Movie
 * package-name prefixes come from string-array resources and are re-read on every call. Carrier IQ
 * counts as present when any listed file exists. The other two kinds match when a package name
 * starts with any listed prefix. ApplicationDataInsertUtil uses these checks per package, together
 * with createHotAppInfoData, to build the hot-app rows it inserts. HotAppDetectTask reuses the
 * Carrier IQ check directly.
 */
package jp.co.alneto.android.spychecker.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.provider.HotAppInfo;

public class HotAppDetectUtil {

	/**
	 * Carrier IQ のファイル一覧を取得する
	 *
	 * @param context
	 * @return
	 */
	public static List getCarrierIqFileList(Context context) {
		// Arrays.asList gives a fixed-size list backed by the resource array.
		String[] fileArray = context.getResources().getStringArray(R.array.carrier_iq_file_list);
		return Arrays.asList(fileArray);
	}

	/**
	 * Air Push で始まるパッケージ名のリストを取得する
	 *
	 * @param context
	 * @return
	 */
	public static List getAirPushPackageNamePrefixList(Context context) {
		String[] packageNameArray = context.getResources().getStringArray(R.array.air_push_package_name_prefix_list);
		return Arrays.asList(packageNameArray);
	}

	/**
	 * The Movie で始まるパッケージ名のリストを取得する
	 *
	 * @param context
	 * @return
	 */
	public static List getTheMoviePackageNamePrefixList(Context context) {
		String[] packageNameArray = context.getResources().getStringArray(R.array.the_movie_package_name_prefix_list);
		return Arrays.asList(packageNameArray);
	}

	/**
	 * ログ
	 * @param msg
	 */
	private static void showLog(String msg)
	{
		Log.d(HotAppDetectUtil.class.getSimpleName(), msg);
	}


	/**
	 * ファイルが存在しているかを判定する
	 *
	 * @param fileList
	 * @return
	 */
	public boolean existsFiles(List fileList) {
		// A null list returns false; the loop returns true at the first path that exists and skips
		// checking the rest.
		if (fileList != null) {
			for (Object objStr : fileList) {
				String fileStr = (String) objStr;
				File file = new File(fileStr);
				if (file.exists()) {	// 存在
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Hotアプリ情報データを作成する
	 * @param context
	 * @param info
	 * @param type
	 * @return
	 */
	public HotAppInfo createHotAppInfoData(final Context context, final ApplicationInfo info, final int type) {

		// The row takes the uid, label and package name from the ApplicationInfo and the version
		// fields from a fresh PackageInfo lookup with flags 0; category receives the type passed
		// in (4 or 5).
		HotAppInfo data = new HotAppInfo();

		// コンポーネント
		PackageManager pm = context.getPackageManager();

		// パッケージ情報を取得する
		PackageInfo packageInfo = new ApplicationDataInsertUtil(context).getPackageInfoList(context, info.packageName, 0);

		// データ設定(アプリ情報から)
		data.uid = info.uid;
		data.category = type;
		data.name = info.loadLabel(pm).toString();
		data.packageName = info.packageName;
		data.versionName = packageInfo.versionName;
		data.versionCode = packageInfo.versionCode;
		data.uninstalled = 2;

		return data;
	}


	/**
	 * Returns true as soon as any prefix matches; for example, the prefix "com.ab" matches
	 * "com.abc.app" because startsWith compares only the leading characters. An empty prefix list
	 * returns false.
	 */
	public boolean existsPackagePrefix(final Context context, final String targetPackageName, final List targetPackageList, final int type) {

		// 端末に保存されているパッケージ名の先頭に prefix が該当する場合
		boolean isMatch = false;
		for (Object obj : targetPackageList) {
			String prefix = (String) obj;
			isMatch = targetPackageName.startsWith(prefix);
			if (isMatch) {
				break;
			}
		}

		return isMatch;
	}

	/**
	 * Carrier Iq が存在しているかを判定する（ファイルが存在するかを確認）
	 *
	 * @param context
	 * @return
	 */
	public boolean isInstalledCarrierIq(final Context context) {
		// Depends only on files on the device, not on installed packages or database rows.
		return existsFiles(getCarrierIqFileList(context));
	}

	/**
	 * Air Push がインストールされているパッケージが存在しているかを判定する
	 *
	 * @param context
	 * @param targetPackageName
	 * @return
	 */
	public boolean isInstalledAirPush(final Context context, final String targetPackageName) {
		// The same prefix test is used for The Movie; only the resource list and the type argument
		// differ.
		return existsPackagePrefix(context, targetPackageName, getAirPushPackageNamePrefixList(context), 4);
	}

	/**
	 * The Movie がインストールされているパッケージが存在しているかを判定する
	 *
	 * @param context
	 * @param targetPackageName
	 * @return
	 */
	public boolean isInstalledTheMovie(final Context context, final String targetPackageName) {
		return existsPackagePrefix(context, targetPackageName, getTheMoviePackageNamePrefixList(context), 5);
	}
}
