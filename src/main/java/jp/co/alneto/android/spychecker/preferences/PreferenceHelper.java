/*
 * Reads and writes the app's settings in the default SharedPreferences, with every key taken from
 * a string resource. The settings are two list sort orders, a pre-install flag, a comma-joined
 * list of excluded packages, a first-launch flag and a set of per-category check flags. Getters
 * are static and fall back to a per-key default when nothing is stored. Most setters are instance
 * methods, so callers need an instance to write them, while the excluded-package and first-launch
 * writers are static. Each write uses commit(), which saves synchronously on the calling thread,
 * and its boolean result is not checked.
 */
package jp.co.alneto.android.spychecker.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.alneto.android.spychecker.R;

/**
 * SharedPreferences のヘルパークラスです。
 */
public class PreferenceHelper {

	/**
	 * *.apk 一覧のソート順を取得します。
	 *
	 * @param context
	 * @return
	 */
	public static String getApkListSortOrder(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_apk_list_sort_order_key);
		String def = context.getString(R.string.pref_apk_list_sort_order_default_value);

		// With a resource default, an unset key yields pref_apk_list_sort_order_default_value
		// instead of null.
		return pref.getString(key, def);
	}

	/**
	 * 除外リスト一覧のソート順を取得します。
	 *
	 * @param context
	 * @return
	 */
	public static String getExcludeListSortOrder(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_exclude_list_sort_order_key);
		String def = context.getString(R.string.pref_exclude_list_sort_order_default_value);

		// As with the apk list, an unset key yields the resource default instead of null.
		return pref.getString(key, def);
	}

	/**
	 * プリインストールオプションが設定されているかを取得します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean getPreInstall(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_pre_install_key);
		boolean def = false;

		// Until setPreInstall stores a value, the option reads as off.
		return pref.getBoolean(key, def);
	}

	/**
	 * 除外パッケージ一覧を取得します。
	 * @param context
	 * @return
	 */
	public static String getExcludePackageList(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_exclude_package_list_key);

		// Returns null when nothing is stored, including after an empty list was saved; otherwise
		// the value is the package names joined by commas, as written by setExcludePackageList.
		return pref.getString(key, null);
	}
	/**
	 * 除外パッケージ一覧を設定します。
	 * @param context
	 * @param excludePackageList
	 */
	public static void setExcludePackageList(Context context, ArrayList<String> excludePackageList) {
		// tmp stays null until the first element arrives, which is how the join avoids a leading
		// comma.
		String tmp = null;
		Iterator<String> tmpIterator = excludePackageList.iterator();
		while (tmpIterator.hasNext()) {

			// For ["a.b", "c.d"] the first pass gives "a.b" and the second gives "a.b,c.d".
			tmp = (tmp == null ? "" : tmp + ",") + tmpIterator.next();

		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_exclude_package_list_key);

		// An empty list leaves tmp null, and putting null removes the key, so
		// getExcludePackageList then returns null instead of an empty string.
		editor.putString(key, tmp).commit();
	}

	/**
	 * *.apk 一覧のソート順を設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setApkListSortOrder(Context context, String value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_apk_list_sort_order_key);
		// The value is stored as given; getIntSortOrder later maps any value that matches no entry
		// to position 0.
		editor.putString(key, value).commit();
	}

	/**
	 * 除外リスト一覧のソート順を設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setExcludeListSortOrder(Context context, String value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_exclude_list_sort_order_key);
		// Same storage rule as the apk sort order, read back through getExcludeListSortOrder and
		// getIntExcludeListSortOrder.
		editor.putString(key, value).commit();

	}

	/**
	 * プリインストールオプションを設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setPreInstall(Context context, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_pre_install_key);
		// Read back by the static getPreInstall, whose default is false.
		editor.putBoolean(key, value).commit();

	}
	/* 許可インデックスに関する設定 */
	// ------------------------
	// get method
	// ------------------------

	/**
	 * 許可（使用履歴）インデックスを参照するかを取得します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCheckedDebug(Context context) {
		// The stored value or the default always replaces this initial value before it is
		// returned.
		boolean result = true;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_check_debug_key);
		// Used only while the key has never been written, so this check starts enabled.
		boolean def = true;

		result = pref.getBoolean(key, def);

		return result;
	}

	/**
	 * 許可（偽電）インデックスを参照するかを取得します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCheckedFalsi(Context context) {
		boolean result = true;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_check_falsi_key);
		// One of the few checks here that default to off; it stays off until setCheckFalsi stores
		// true.
		boolean def = false;

		result = pref.getBoolean(key, def);

		return result;
	}

	/**
	 * 許可(インストール)インデックスがあるかを取得します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCheckedMonitoring(Context context) {
		boolean result = true;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_check_monitoring_key);
		// Starts enabled when unset, like most checks in this class.
		boolean def = true;

		result = pref.getBoolean(key, def);

		return result;
	}

	/**
	 * 許可（管理者）インデックスを参照するかを取得します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCheckedAdmin(Context context) {
		boolean result = true;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_check_admin_key);
		// Starts enabled when unset.
		boolean def = true;

		result = pref.getBoolean(key, def);

		return result;
	}

	/**
	 * 許可（発着信）インデックスを参照するかを取得します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCheckedCall(Context context) {
		boolean result = true;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_check_call_key);
		// Starts enabled when unset.
		boolean def = true;

		result = pref.getBoolean(key, def);

		return result;
	}

	/**
	 * 許可（SMS 送信）インデックスを参照するかを取得します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCheckedSendSms(Context context) {
		boolean result = true;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_check_sendsms_key);
		// Starts enabled when unset.
		boolean def = true;

		result = pref.getBoolean(key, def);

		return result;
	}

	/**
	 * 許可（友達）インデックスを参照するかを取得します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCheckedFriend(Context context) {
		boolean result = true;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_check_friend_key);
		// Starts enabled when unset; no setter in this class writes this key.
		boolean def = true;

		result = pref.getBoolean(key, def);

		return result;
	}

	/**
	 * 許可（個人情報）インデックスを参照するかを取得します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCheckedPersonal(Context context) {
		boolean result = true;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_check_personal_key);
		// Starts enabled when unset.
		boolean def = true;

		result = pref.getBoolean(key, def);

		return result;
	}

	/**
	 * 許可（インターネット通信）インデックスを参照するかを取得します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCheckedInternet(Context context) {
		boolean result = true;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_check_connection_internet_key);
		// Starts enabled when unset.
		boolean def = true;

		result = pref.getBoolean(key, def);

		return result;
	}

	/**
	 * 許可（SMS 通信）インデックスを参照するかを取得します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCheckedSms(Context context) {
		boolean result = true;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_check_connection_sms_key);
		// Starts enabled when unset.
		boolean def = true;

		result = pref.getBoolean(key, def);

		return result;
	}

	/**
	 * 許可（Bluetooth 通信）インデックスを参照するかを取得します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCheckedBluetooth(Context context) {
		boolean result = true;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_check_connection_bluetooth_key);
		// Starts disabled when unset, unlike the internet and SMS connection checks above.
		boolean def = false;

		result = pref.getBoolean(key, def);

		return result;
	}

	/**
	 * 許可（赤外線通信）インデックスを参照するかを取得します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCheckedTransmitIr(Context context) {
		boolean result = true;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_check_connection_transmit_ir_key);
		// Starts disabled when unset.
		boolean def = false;

		result = pref.getBoolean(key, def);

		return result;
	}

	/**
	 * 許可（NFC 通信）インデックスを参照するかを取得します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCheckedNfc(Context context) {
		boolean result = true;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_check_connection_nfc_key);
		// Starts disabled when unset.
		boolean def = false;

		result = pref.getBoolean(key, def);

		return result;
	}

	/**
	 * 許可（端末操作）インデックスを参照するかを取得します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCheckedControl(Context context) {
		boolean result = false;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_check_control_key);
		// Both the initial value and the default are false, so this check is off until it is
		// explicitly set.
		boolean def = false;

		result = pref.getBoolean(key, def);

		return result;
	}

	/**
	 * 許可（入力監視）インデックスを参照するかを取得します。
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCheckedInput(Context context) {
		boolean result = false;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_check_input_key);
		// The stored value or this true default overwrites the false start value, so an unset key
		// reads as enabled.
		boolean def = true;

		result = pref.getBoolean(key, def);

		return result;
	}

	// ------------------------
	// set method
	// ------------------------
	/**
	 * 許可（使用履歴）インデックスを参照するかを設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setCheckDebug(Context context, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_check_debug_key);
		// Writes the key that isCheckedDebug reads, so later reads return value instead of the
		// true default.
		editor.putBoolean(key, value).commit();
	}

	/**
	 * 許可（偽電）インデックスを参照するかを設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setCheckFalsi(Context context, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_check_falsi_key);
		// Storing true is the only way this check becomes enabled, since isCheckedFalsi defaults
		// to false.
		editor.putBoolean(key, value).commit();
	}

	/**
	 * 許可(インストール)インデックスがあるかを設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setCheckMonitoring(Context context, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_check_monitoring_key);
		// Writes the key that isCheckedMonitoring reads.
		editor.putBoolean(key, value).commit();
	}

	/**
	 * 許可（管理者）インデックスを参照するかを設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setCheckAdmin(Context context, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_check_admin_key);
		// Writes the key that isCheckedAdmin reads.
		editor.putBoolean(key, value).commit();
	}

	/**
	 * 許可（発着信）インデックスを参照するかを設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setCheckCall(Context context, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_check_call_key);
		// Writes the key that isCheckedCall reads.
		editor.putBoolean(key, value).commit();
	}

	/**
	 * 許可（SMS 送信）インデックスを参照するかを設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setCheckSendSms(Context context, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_check_sendsms_key);
		// Writes the key that isCheckedSendSms reads.
		editor.putBoolean(key, value).commit();
	}

	/**
	 * 許可（個人情報）インデックスを参照するかを設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setCheckPersonal(Context context, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_check_personal_key);
		// Writes the key that isCheckedPersonal reads.
		editor.putBoolean(key, value).commit();
	}

	/**
	 * 許可（インターネット通信）インデックスを参照するかを設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setCheckInternet(Context context, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_check_connection_internet_key);
		// Writes the key that isCheckedInternet reads.
		editor.putBoolean(key, value).commit();
	}

	/**
	 * 許可（SMS 通信）インデックスを参照するかを設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setCheckSms(Context context, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_check_connection_sms_key);
		// Writes the key that isCheckedSms reads.
		editor.putBoolean(key, value).commit();
	}

	/**
	 * 許可（Bluetooth 通信）インデックスを参照するかを設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setCheckBluetooth(Context context, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_check_connection_bluetooth_key);
		// Storing true enables a check that isCheckedBluetooth otherwise reports as off.
		editor.putBoolean(key, value).commit();
	}

	/**
	 * 許可（赤外線通信）インデックスを参照するかを設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setCheckTransmitIr(Context context, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_check_connection_transmit_ir_key);
		// Storing true enables a check that isCheckedTransmitIr otherwise reports as off.
		editor.putBoolean(key, value).commit();
	}

	/**
	 * 許可（NFC 通信）インデックスを参照するかを設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setCheckNfc(Context context, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_check_connection_nfc_key);
		// Storing true enables a check that isCheckedNfc otherwise reports as off.
		editor.putBoolean(key, value).commit();
	}

	/**
	 * 許可（端末操作）インデックスを参照するかを設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setCheckControl(Context context, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_check_control_key);
		// Storing true enables a check that isCheckedControl otherwise reports as off.
		editor.putBoolean(key, value).commit();
	}

	/**
	 * 許可（入力監視）インデックスを参照するかを設定します。
	 *
	 * @param context
	 * @param value
	 */
	public void setCheckInput(Context context, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_check_input_key);
		// Storing false is the only way to turn this check off, since isCheckedInput defaults to
		// true.
		editor.putBoolean(key, value).commit();
	}

	/**
	 * Reports true until setFirstLaunch has stored false, so a device with nothing stored counts
	 * as a first launch.
	 */
	public static boolean getFirstLaunch(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String key = context.getString(R.string.pref_first_launch_flag_key);
		boolean def = true;

		return pref.getBoolean(key, def);
	}

	/**
	 * Always stores false, so getFirstLaunch returns false from then on until setTrueFirstLaunch
	 * runs.
	 */
	public static void setFirstLaunch(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_first_launch_flag_key);
		editor.putBoolean(key, false).commit();
	}

	/**
	 * Stores true, so the next getFirstLaunch reports a first launch again, the same as when
	 * nothing is stored.
	 */
	public static void setTrueFirstLaunch(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();

		String key = context.getString(R.string.pref_first_launch_flag_key);
		editor.putBoolean(key, true).commit();
	}

	/**
	 * Turns the stored apk-list sort order string into its position in pref_sort_order_entries.
	 */
	public static int getIntApkListSortOrder(Context context){
		return getIntSortOrder(context, getApkListSortOrder(context));
	}

	/**
	 * Turns the stored exclude-list sort order string into its position in
	 * pref_sort_order_entries.
	 */
	public static int getIntExcludeListSortOrder(Context context){
		return getIntSortOrder(context, getExcludeListSortOrder(context));
	}
	/**
	 * Returns the index of the first entry equal to order, or 0 when none matches. If order equals
	 * the third entry, the loop breaks at i = 2 and returns 2, while an unknown value returns 0,
	 * the same as the first entry.
	 */
	private static int getIntSortOrder(Context context, String order){
		String[] sortOrderArray = context.getResources().getStringArray(R.array.pref_sort_order_entries);

		int result = 0;

		for(int i=0; i<sortOrderArray.length; i++){
			// equals is called on the array element, so a null order matches nothing and the
			// result stays 0.
			if(sortOrderArray[i].equals(order)){
				result = i;
				break;
			}
		}

		// An empty entries array skips the loop and also returns 0.
		return result;
	}
}
