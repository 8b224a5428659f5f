package jp.co.alneto.android.spychecker.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

/**
 * パーミッション情報をまとめて保存しておくクラス
 *
 */
public class GrantedPermission {

	/**
	 * ID
	 */
	public long id;

	/**
	 * パーミッション名
	 */
	public String permissionName;

	/**
	 * パッケージ名
	 */
	public String packageName;

	/**
	 * group名
	 */
	public String group;

	/**
	 * label
	 */
	public String label;

	/**
	 * ファクトリ
	 * @param context the context
	 * @param packageName the parkage name
	 * @param permissionName the permission name
	 * @return GrantedPermission the object
	 */ 
	public static GrantedPermission create(final Context context, final String packageName,
			                               final String permissionName) {
		// The names are set before the lookup so they stay filled even if the lookup fails.
		GrantedPermission perm = new GrantedPermission();

		perm.permissionName = permissionName;
		perm.packageName = packageName;

		try {
			PackageManager packageManager = context.getPackageManager();
			final PermissionInfo permInfo = packageManager.getPermissionInfo(permissionName,
					                                         				 0);
			// If the permission is unknown to PackageManager, group and label stay null and the
			// object is still returned.
			perm.group = permInfo.group;
			perm.label = (String) permInfo.loadLabel(packageManager);
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing....
		}

		return perm;
	}
}
