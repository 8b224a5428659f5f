/*
 * Wraps the ContentResolver for three data sets, reached through the ApkInfosContract,
 * HotAppInfosContract and GrantedPermissionContract URIs, and converts between their rows and
 * AppRiskReport, HotAppInfo and GrantedPermission objects. The *ToValues methods turn an object
 * into ContentValues and leave out unset fields. The cursorTo* methods read a row back into an
 * object using the same column names as DatabaseHelper's tables. Query methods return open cursors
 * that the caller must close, while the single-row get* methods close their own cursor and return
 * null when nothing matches. getAppInfosByPermission chains two lookups: from a permission to
 * package names, then from each package to its apkinfos row.
 */
package jp.co.alneto.android.spychecker.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ProviderDao {
	
	/**
	 * AppInfoの全件Cursorを取得します。<p>
	 * @param context      コンテキスト
	 * @return             AppInfoアプリ一覧のCursor
	 */
	public static Cursor queryAllAppInfos(Context context) {
		
        // アプリ一覧の一覧データを取得します。
		Cursor appInfoCursor = context.getContentResolver().query(
				ApkInfosContract.CONTENT_URI,
				null,
				null,
				null,
				"apk_name asc");

		// Rows are sorted by apk_name ascending. The caller owns this cursor and must close it,
		// and ContentResolver.query may return null.
		return appInfoCursor;
	}

	/**
	 * Returns the provider's count of deleted rows. Unlike the insert methods, this method does
	 * not call notifyChange.
	 */
	public static int deleteAppInfos(
					Context context,
					String where, String[] selectionArgs) {
		
		int count = context.getContentResolver().delete(
				ApkInfosContract.CONTENT_URI, where, selectionArgs);
		
		return count;
	}

	/**
	 * bulkInsert returns the number of rows the provider reports as inserted. notifyChange is then
	 * sent on the apkinfos URI so that observers registered on it hear about the batch.
	 */
	public static int insertAppInfos(
					Context context,
					ContentValues[] values) {
                                                        // ContentProviderへデータを登録します。
        int count = context.getContentResolver().bulkInsert(ApkInfosContract.CONTENT_URI, values);
        context.getContentResolver().notifyChange(ApkInfosContract.CONTENT_URI, null);        

        return count;
	}

	/**
	 * Builds values for an insert or an update. A field still at its unset value (0, null, -1 for
	 * category, negative for exclusionFlag) is left out. An update then keeps the stored column
	 * and an insert gets the table default. For that reason a real 0 cannot be written through
	 * here, except for exclusionFlag.
	 */
	public static ContentValues appInfoToValues(AppRiskReport appInfo) {
		// For example, an AppRiskReport with packageName set, exclusionFlag 0, category -1 and
		// every other field at 0 or null yields exactly two entries: apk_package_name and
		// apk_exclusion_flag = 0.
		ContentValues values = new ContentValues();

		// cursorToAppInfo reads _id back into the same field.
		if (appInfo.id != 0) {
			values.put(
					"_id",
					appInfo.id);
		}
		if (appInfo.uid != 0) {
			values.put(
					"apk_uid",
					appInfo.uid);
		}
		if (appInfo.label != null) {
			values.put(
					"apk_name",
					appInfo.label);
		}
		if (appInfo.packageName != null) {
			values.put(
					"apk_package_name",
					appInfo.packageName);
		}
		if (appInfo.versionName != null) {
			values.put(
					"apk_version_name",
					appInfo.versionName);
		}
		if (appInfo.versionCode != 0) {
			values.put(
					"apk_version_code",
					appInfo.versionCode);
		}
		// permissionCount is stored in apk_status, and cursorToAppInfo reads it back from that
		// column.
		if (appInfo.permissionCount != 0) {
			values.put(
					"apk_status",
					appInfo.permissionCount);
		}
		// Unlike the other numeric fields, an exclusionFlag of 0 is written; only negative values are
		// skipped.
		if (appInfo.exclusionFlag >= 0) {
			values.put(
					"apk_exclusion_flag",
					appInfo.exclusionFlag);
		}
		// installTime goes to apk_lastModified, and cursorToAppInfo reads it back with getInt.
		if (appInfo.installTime != 0) {
			values.put(
					"apk_lastModified",
					appInfo.installTime);
		}
		// category uses -1 as its unset marker, so a category of 0 is written to apk_pre_install.
		if (appInfo.category != -1) {
			values.put(
					"apk_pre_install",
					appInfo.category);
		}
		// riskFlags goes to apk_permission_flag; when it is left out, an insert gets that column's
		// default of 0.
		if (appInfo.riskFlags != 0) {
			values.put(
					"apk_permission_flag",
					appInfo.riskFlags);
		}
		
		return values;
	}

	/**
	 * Looks up one row by _id through a row URI. It returns null when the cursor is null or empty,
	 * and closes a non-null cursor after reading it.
	 */
	public static AppRiskReport getAppInfoById(Context context, long id) {
		Cursor appInfoCursor = queryAppInfoById(context, id);
		
		AppRiskReport appInfo = null;
		if (appInfoCursor != null) {
			appInfoCursor.moveToFirst();
			if (appInfoCursor.getCount() != 0) {
				appInfo = cursorToAppInfo(appInfoCursor);
			}
			appInfoCursor.close();
		}
		return appInfo;
	}

    /**
     * Returns null when the granted-permission query returns null. Otherwise it returns one entry
     * per grantedpermission row for this permission, in cursor order. A package with no apkinfos
     * row adds a null entry, because cursorToAppInfo returns null for an empty cursor. Two
     * grantedpermission rows for the same package give two entries.
     */
    public static List getAppInfosByPermission(
    					Context context,
    					String permission) {
    	Cursor grantedPermissionCursor = null;	
		Cursor appInfoCursor = null;
		
		List permissionList = null;
		try {
			grantedPermissionCursor = queryGrantedPermissionsByPermission(
										context, permission);
			if (grantedPermissionCursor == null) {
				return permissionList;
			}
			
			// Sized from the permission row count, which is also the number of entries the loop
			// adds.
			permissionList = new ArrayList(grantedPermissionCursor.getCount());
			// The cursor starts before the first row, so moveToNext visits every row, and none
			// when the cursor is empty.
			while (grantedPermissionCursor.moveToNext()) {
				GrantedPermission gp = cursorToGrantedPermission(
										grantedPermissionCursor);
				appInfoCursor = queryAppInfoByPackage(context, gp.packageName);
				appInfoCursor.moveToFirst();
				permissionList.add(cursorToAppInfo(appInfoCursor));
				appInfoCursor.close();
			}
			
		} finally {
			// Only the permission cursor is closed here; each per-package cursor is closed inside
			// the loop after its row is read.
			if (grantedPermissionCursor != null && !grantedPermissionCursor.isClosed()) {
				grantedPermissionCursor.close();
			}
		}
		return permissionList;
	}

	/**
	 * Same as deleteAppInfos but on the hot-app table, and again no change notification is sent.
	 */
	public static int deleteHotAppInfos(
					Context context,
					String where, String[] selectionArgs) {
		
		int count = context.getContentResolver().delete(
				HotAppInfosContract.CONTENT_URI, where, selectionArgs);
		
		return count;
	}

	/**
	 * hotAppInfoToValues omits fields left at 0 or null, so the update leaves those columns as
	 * stored, while a nonzero id is included as an _id value.
	 */
	public static int updateHotAppInfo(
					Context context,
					HotAppInfo hotAppInfo,
					String where, String[] selectionArgs) {
		
		ContentValues values = hotAppInfoToValues(hotAppInfo);
		return context.getContentResolver().update(
				HotAppInfosContract.CONTENT_URI, values, where, selectionArgs);
	}

	/**
	 * Same pattern as insertAppInfos: a bulk insert, then an explicit notifyChange on the hot-app
	 * URI.
	 */
	public static int insertHotAppInfos(
					Context context,
					ContentValues[] values) {
                                                        
        int count = context.getContentResolver().bulkInsert(
        		HotAppInfosContract.CONTENT_URI, values);
        context.getContentResolver().notifyChange(
        		HotAppInfosContract.CONTENT_URI, null);        

        return count;
	}

	/**
	 * category, the hot-app type, is stored in apk_type and versionName in apk_version_name.
	 * cursorToHotAppInfo reads them back from the same columns. Zero and null fields are left out.
	 */
	public static ContentValues hotAppInfoToValues(HotAppInfo hotAppInfo) {
		// Example: category 3 with packageName set and uninstalled 0 gives only apk_type = 3 and
		// apk_package_name. An insert of these values leaves apk_uninstalled NULL, since that
		// column has no default.
		ContentValues values = new ContentValues();

		if (hotAppInfo.id != 0) {
			values.put(
					"_id",
					hotAppInfo.id);
		}
		if (hotAppInfo.uid != 0) {
			values.put(
					"apk_uid",
					hotAppInfo.uid);
		}
		if (hotAppInfo.category != 0) {
			values.put(
					"apk_type",
					hotAppInfo.category);
		}
		if (hotAppInfo.name != null) {
			values.put(
					"apk_name",
					hotAppInfo.name);
		}
		if (hotAppInfo.packageName != null) {
			values.put(
					"apk_package_name",
					hotAppInfo.packageName);
		}
		if (hotAppInfo.versionName != null) {
			values.put(
					"apk_version_name",
					hotAppInfo.versionName);
		}
		if (hotAppInfo.versionCode != 0) {
			values.put(
					"apk_version_code",
					hotAppInfo.versionCode);
		}
		if (hotAppInfo.uninstalled != 0) {
			values.put(
					"apk_uninstalled",
					hotAppInfo.uninstalled);
		}
		
		return values;
	}

	/**
	 * Returns rows of the given apk_type whose apk_uninstalled equals 2, sorted by apk_name, with
	 * both values bound as strings. A row inserted with uninstalled 0 has a NULL apk_uninstalled
	 * and never matches. The caller closes the cursor.
	 */
	public static Cursor queryHotAppInfosByType(Context context, int type) {
		
        // アプリ一覧の一覧データを取得します。
		String  where = "apk_type=?" +
			" and apk_uninstalled=?";
		String[] selectionArgs = new String[] {
			String.valueOf(type), String.valueOf(2)
		};
		Cursor hotAppInfoCursor = context.getContentResolver().query(
									HotAppInfosContract.CONTENT_URI,
									null,
									where,
									selectionArgs,
									"apk_name asc");

		return hotAppInfoCursor;
	}

	/**
	 * Converts only the first matching row, so other hotappinfos rows with the same apk_uid are
	 * ignored. Returns null for a null or empty cursor.
	 */
	public static HotAppInfo getHotAppInfoByUid(Context context, int uid) {
		Cursor hotAppInfoCursor = queryHotAppInfoByUid(context, uid);
		
		HotAppInfo hotAppInfo = null;
		if (hotAppInfoCursor != null) {
			hotAppInfoCursor.moveToFirst();
			if (hotAppInfoCursor.getCount() != 0) {
				hotAppInfo = cursorToHotAppInfo(hotAppInfoCursor);
			}
			hotAppInfoCursor.close();
		}
		return hotAppInfo;
	}

	/**
	 * apk_uid is not unique in apkinfos, so when several rows match, only the first row in cursor
	 * order is returned.
	 */
	public static AppRiskReport getAppInfoByUid(Context context, long uid) {
		Cursor appInfoCursor = queryAppInfoByUid(context, uid);
		
		AppRiskReport appInfo = null;
		if (appInfoCursor != null) {
			appInfoCursor.moveToFirst();
			if (appInfoCursor.getCount() != 0) {
				appInfo = cursorToAppInfo(appInfoCursor);
			}
			appInfoCursor.close();
		}
		return appInfo;
	}

	/**
	 * exclusionFlag is bound as its decimal string (1 becomes "1") and compared with
	 * apk_exclusion_flag. Results are sorted by apk_name, and the caller closes the cursor.
	 */
	public static Cursor queryAppInfosByExclusionFlag(Context context,
			int exclusionFlag) {
		
		// アプリ一覧の一覧データを取得します。
		String  where = "apk_exclusion_flag=?";
		String[] selectionArgs = new String[] {
			String.valueOf(exclusionFlag)
		};
		Cursor appInfoCursor = context.getContentResolver().query(
									ApkInfosContract.CONTENT_URI,
									null,
									where,
									selectionArgs,
									"apk_name asc");

		return appInfoCursor;
	}

	/**
	 * Updates only apk_exclusion_flag on the rows the given uri addresses, with no extra
	 * selection, so the other columns keep their stored values. Returns the provider's count of
	 * updated rows and sends no notifyChange.
	 */
	public static int updateExclusionFlag(Uri uri,
										  Context context, 
										  int exclusionFlag) {
        ContentValues values = new ContentValues();
        values.put("apk_exclusion_flag", exclusionFlag);
        
        // データを更新します。            
        return context.getContentResolver().update(uri , values, null, null);
	}

	/**
	 * Deletes the grantedpermission rows matched by where and selectionArgs and returns the
	 * provider's count.
	 */
	public static int deleteGrantedPermissions(
									Context context,
									String where, String[] selectionArgs) {
		
		int count = context.getContentResolver().delete(
						GrantedPermissionContract.CONTENT_URI,
						where,
						selectionArgs);
		
		return count;
	}

	/**
	 * Same bulk-insert-then-notify pattern as insertAppInfos, on the granted-permission URI.
	 */
	public static int insertGrantedPermissions(
			Context context,
			ContentValues[] values) {

		// ContentProviderへデータを登録します。
		int count = context.getContentResolver().bulkInsert(
				GrantedPermissionContract.CONTENT_URI, values);
		context.getContentResolver().notifyChange(
										GrantedPermissionContract.CONTENT_URI,
										null);

		return count;
	}

	/**
	 * Matches the permission by exact string and gives no sort order, so rows come back in the
	 * provider's order. The caller closes the cursor.
	 */
	public static Cursor queryGrantedPermissionsByPermission(
										Context context,
										String permission) {
		// パーミッション名を条件にdbのRecordを検索し
        // 中身を取り出します。
        String where = "permission=?";
		String[] selectionArgs = new String[] {
			permission
		};
        Cursor grantedPermissionCursor = context.getContentResolver().query(
        								GrantedPermissionContract.CONTENT_URI,
        								null, where, selectionArgs, null);
        
        return grantedPermissionCursor;
	}

	/**
	 * Zero ids and null strings are omitted, so an insert without an id lets autoincrement assign
	 * _id.
	 */
	public static ContentValues grantedPermissionToValues(GrantedPermission gp) {
		ContentValues values = new ContentValues();

		if (gp.id != 0) {
			values.put(
					"_id",
					gp.id);
		}
		if (gp.permissionName != null) {
			values.put(
					"permission",
					gp.permissionName);
		}
		if (gp.packageName != null) {
			values.put(
					"package_name",
					gp.packageName);
		}
		if (gp.group != null) {
			values.put(
					"perms_group",
					gp.group);
		}
		if (gp.label != null) {
			values.put(
					"label",
					gp.label);
		}
		
		return values;
	}
	
	/**
	 * Reads whatever row the cursor currently points at, so the caller must position it first.
	 * Returns null only for a null cursor, unlike cursorToAppInfo, which also returns null for an
	 * empty one.
	 */
	public static HotAppInfo cursorToHotAppInfo(Cursor cursor) {
		HotAppInfo hotAppInfo = null;
		if (cursor == null) {
			return hotAppInfo;
		}
		
		hotAppInfo = new HotAppInfo();
		int idCol = cursor.getColumnIndex("_id");
		hotAppInfo.id = cursor.getInt(idCol);
		int uidCol = cursor.getColumnIndex("apk_uid");
		hotAppInfo.uid = cursor.getInt(uidCol);
		int typeCol = cursor.getColumnIndex("apk_type");
		hotAppInfo.category = cursor.getInt(typeCol);
		int nameCol = cursor.getColumnIndex("apk_name");
		hotAppInfo.name = cursor.getString(nameCol);
		int packageNameCol = cursor.getColumnIndex(
									"apk_package_name");
		hotAppInfo.packageName = cursor.getString(packageNameCol);
		int versionNameCol = cursor.getColumnIndex(
									"apk_version_name");
		hotAppInfo.versionName =
									cursor.getString(versionNameCol);
		int versionCodeCol = cursor.getColumnIndex(
									"apk_version_code");
		hotAppInfo.versionCode =
									cursor.getInt(versionCodeCol);
		int uninstalledCol = cursor.getColumnIndex(
										"apk_uninstalled");
		hotAppInfo.uninstalled = cursor.getInt(uninstalledCol);
		
		return hotAppInfo;
	}

	/**
	 * Reads the current row into a new AppRiskReport using the column mapping of appInfoToValues.
	 * Returns null for a null cursor or one with no rows, and the caller must already have moved
	 * the cursor onto a row.
	 */
	public static AppRiskReport cursorToAppInfo(Cursor cursor) {
		AppRiskReport appInfo = null;
		if ((cursor != null) && (cursor.getCount() > 0)) {
			appInfo = new AppRiskReport();		
			int idCol = cursor.getColumnIndex("_id");
			appInfo.id = cursor.getInt(idCol);
			int uidCol = cursor.getColumnIndex("apk_uid");
			appInfo.uid = cursor.getInt(uidCol);
			int nameCol = cursor.getColumnIndex("apk_name");
			appInfo.label = cursor.getString(nameCol);
			int packageNameCol = cursor.getColumnIndex(
										"apk_package_name");
			appInfo.packageName =
										cursor.getString(packageNameCol);
			int versionNameCol = cursor.getColumnIndex(
										"apk_version_name");
			appInfo.versionName =
										cursor.getString(versionNameCol);
			int versionCodeCol = cursor.getColumnIndex(
										"apk_version_code");
			appInfo.versionCode =
										cursor.getInt(versionCodeCol);
			int permissionCountCol = cursor.getColumnIndex(
										"apk_status");
			appInfo.permissionCount =
										cursor.getInt(permissionCountCol);
			int exclusionFlagCol = cursor.getColumnIndex(
										"apk_exclusion_flag");
			appInfo.exclusionFlag =
										cursor.getInt(exclusionFlagCol);
			int installTimeCol = cursor.getColumnIndex(
										"apk_lastModified");
			appInfo.installTime =
										cursor.getInt(installTimeCol);
			int categoryCol = cursor.getColumnIndex(
										"apk_pre_install");
			appInfo.category = cursor.getInt(categoryCol);
			int riskFlagCol = cursor.getColumnIndex(
										"apk_permission_flag");
			appInfo.riskFlags =
										cursor.getInt(riskFlagCol);
		}
		return appInfo;
	}

	/**
	 * Used only by getAppInfosByPermission. It reads the current row and returns null only for a
	 * null cursor.
	 */
	private static GrantedPermission cursorToGrantedPermission(Cursor cursor) {
		GrantedPermission gp = null;
		if (cursor == null) {
			return gp;
		}
		
		gp = new GrantedPermission();		
		int idCol = cursor.getColumnIndex("_id");
		gp.id = cursor.getInt(idCol);
		int permissionCol = cursor.getColumnIndex(
									"permission");
		gp.permissionName = cursor.getString(permissionCol);
		int pkgCol = cursor.getColumnIndex(
									"package_name");
		gp.packageName = cursor.getString(pkgCol);
		int groupCol = cursor.getColumnIndex(
										"perms_group");
		gp.group = cursor.getString(groupCol);
		int labelCol = cursor.getColumnIndex(
										"label");
		gp.label = cursor.getString(labelCol);
		
		return gp;
	}

	/**
	 * The int uid from getHotAppInfoByUid is widened to long and bound as its decimal string
	 * against apk_uid.
	 */
	private static Cursor queryHotAppInfoByUid(Context context,
												long uid) {
		// UIDを条件にdbのRecordを検索し
        // 中身を取り出します。
        String where = "apk_uid=?";
		String[] selectionArgs = new String[] {String.valueOf(uid)};
        Cursor hotAppInfoCursor = context.getContentResolver().query(
        				HotAppInfosContract.CONTENT_URI,
        				null, where, selectionArgs, null);
        
		return hotAppInfoCursor;
	}

	/**
	 * No sort order is given, so when several rows share an apk_uid, which one comes first depends
	 * on the provider.
	 */
	private static Cursor queryAppInfoByUid(Context context, long uid) {
		// UIDを条件にdbのRecordを検索し
        // 中身を取り出します。
        String where = "apk_uid=?";
		String[] selectionArgs = new String[] {String.valueOf(uid)};
        Cursor appInfoCursor = context.getContentResolver().query(
        				ApkInfosContract.CONTENT_URI,
        				null, where, selectionArgs, null);
        
		return appInfoCursor;
	}

	/**
	 * The package name is bound through selectionArgs, so it is matched as a literal value. At
	 * most one apkinfos row can match, because apk_package_name is unique.
	 */
	private static Cursor queryAppInfoByPackage(Context context,
			String packageName) {
		// パッケージ名を条件にdbのRecordを検索し
        // 中身を取り出します。
        String where = "apk_package_name=?";
		String[] selectionArgs = new String[] {packageName};
        Cursor appInfoCursor = context.getContentResolver().query(
        				ApkInfosContract.CONTENT_URI,
        				null, where, selectionArgs, null);
        
		return appInfoCursor;
	}

	/**
	 * Addresses the row by appending id as a path segment to ApkInfosContract.CONTENT_URI (id 5
	 * adds "/5"), with no selection or sort. The caller closes the cursor.
	 */
	public static Cursor queryAppInfoById(Context context, long id) {
		Uri rowUri = ContentUris.withAppendedId(
										ApkInfosContract.CONTENT_URI, id);
        Cursor appInfoCursor = context.getContentResolver().query(
        				rowUri,
        				null, null, null, null);
        
		return appInfoCursor;		
	}

}
