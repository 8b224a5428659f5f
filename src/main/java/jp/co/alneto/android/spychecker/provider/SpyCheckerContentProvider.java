/*
 * Serves three SQLite tables, apkinfos, hotappinfos and grantedpermission, under one provider
 * authority. Every entry point first maps the URI with the static matcher. Odd codes address a
 * whole table and even codes address a single row, whose numeric id comes from the second path
 * segment and is ANDed with any caller selection. Reads go through the three query helpers and
 * register a notification URI, while delete and update call notifyChange on the same URI so those
 * cursors can refresh. Bulk inserts run per table inside one transaction, with a statement
 * compiled for each row.
 */
package jp.co.alneto.android.spychecker.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

/**
 * 以下のコンテンツのアクセスを担当する。
 * apkinfos
 * hotappinfos
 * grantedpermission
 * 
 */
public class SpyCheckerContentProvider extends ContentProvider {

	/**
	 * dbHelper
	 * データベースヘルパー用インスタンス
	 */
	private SQLiteOpenHelper dbHelper;

	/**
	 * content uri matcher.
	 */
	private static final UriMatcher uriMatcher;

	static {
		// NO_MATCH is what match returns for URIs that were not registered, so those URIs reach
		// the default branch of each switch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(
				"jp.co.alneto.android.spychecker.provider.spycheckercontentprovider",
				"apkinfos",
				1);
		// The '#' wildcard matches only a numeric segment, so apkinfos/42 gives code 2 but
		// apkinfos/abc gives no match.
		uriMatcher.addURI("jp.co.alneto.android.spychecker.provider.spycheckercontentprovider",
				"apkinfos/#",
				2);
		uriMatcher.addURI(
				"jp.co.alneto.android.spychecker.provider.spycheckercontentprovider",
						"hotappinfos",
				3);
		uriMatcher.addURI("jp.co.alneto.android.spychecker.provider.spycheckercontentprovider",
				"hotappinfos/#",
				4);
		// The codes follow one pattern: table URIs get odd numbers and their single-row forms get
		// the next even number.
		uriMatcher.addURI(
				"jp.co.alneto.android.spychecker.provider.spycheckercontentprovider",
						"grantedpermission",
				5);
		uriMatcher.addURI("jp.co.alneto.android.spychecker.provider.spycheckercontentprovider",
				"grantedpermission/#",
				6);
	}

	/**
	 * コンストラクタ
	 */
	public SpyCheckerContentProvider() {
	}

	/*
	 * (非 Javadoc)
	 * @see android.content.ContentProvider#bulkInsert(android.net.Uri,
	 * android.content.ContentValues[])
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = 0;

		// Only the three whole-table URIs are accepted; a single-row URI such as code 2 falls to
		// default.
		switch (uriMatcher.match(uri)) {
		case 1: // apkinfos
			count = bulkInsertInfos(values);
			break;
		case 3: // hotappinfos
			count = bulkInsertHotAppInfos(values);
			break;
		case 5: // grantedpermission
			count = bulkInsertGrantedPermission(values);
			break;
		default:
			// This throw is outside any try, so unlike in delete and update it reaches the caller.
			throw new IllegalArgumentException("Unknown Uri : " + uri);
		}

		// Null entries and rows rejected by constraints are not counted, so the result can be
		// smaller than values.length.
		return count;
	}

	/*
	 * (非 Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri,
	 * java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
			int count = 0;

			// The database is requested again on every call rather than held in a field; only the
			// helper is kept.
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			switch (uriMatcher.match(uri)) {
			case 1: // apkinfos
				count = db.delete("apkinfos", selection,
						selectionArgs);
				break;
			case 2: // apkinfos/#
				// For .../apkinfos/42 the path segments are [apkinfos, 42], so index 1 gives 42
				// and the clause becomes _id=42. The parentheses around a caller selection keep an
				// OR inside it from widening the id restriction.
				String apkInfoId = uri.getPathSegments().get(1);
				count = db.delete("apkinfos", BaseColumns._ID
						+ "=" + apkInfoId
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
								+ ")" : ""), selectionArgs);
				break;
			case 3: // hotappinfos
				count = db.delete("hotappinfos", selection,
						selectionArgs);
				break;
			case 4: // hotappinfos/#
				String hotAppInfoId = uri.getPathSegments().get(1);
				count = db.delete("hotappinfos", BaseColumns._ID
						+ "=" + hotAppInfoId
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
								+ ")" : ""), selectionArgs);
				break;
			case 5: // grantedpermission
				count = db.delete("grantedpermission", selection,
						selectionArgs);
				break;
			case 6: // grantedpermission/#
				String grantedPermissionId = uri.getPathSegments().get(1);
				count = db.delete("grantedpermission", BaseColumns._ID
						+ "=" + grantedPermissionId
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
								+ ")" : ""), selectionArgs);
				break;
			default:
				// This exception is raised inside the try, so the catch blocks below absorb it and
				// an unknown URI yields 0.
				throw new IllegalArgumentException("Unknown Uri : " + uri);
			}

			// Reached only after a matched delete; the null observer argument means no observer is
			// left out of the notification.
			getContext().getContentResolver().notifyChange(uri, null);

			return count;

		} catch (SQLiteException e) {
		} catch (Exception e) {
		}

		// Any exception in the block ends here, returning 0 without sending a change notification.
		return 0;
	}

	/*
	 * (非 Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		// Whole-table codes map to vnd.android.cursor.dir types and single-row codes map to
		// vnd.android.cursor.item types.
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/vnd.jp.co.alneto.android.spychecker.provider/apkinfos";
		case 2:
			return "vnd.android.cursor.item/vnd.jp.co.alneto.android.spychecker.provider/apkinfos";
		case 3:
			return "vnd.android.cursor.dir/vnd.jp.co.alneto.android.spychecker.provider/hotappinfos";
		case 4:
			return "vnd.android.cursor.item/vnd.jp.co.alneto.android.spychecker.provider/hotappinfos";
		case 5:
			return "vnd.android.cursor.dir/vnd.jp.co.alneto.android.spychecker.provider/grantedpermission";
		case 6:
			return "vnd.android.cursor.item/vnd.jp.co.alneto.android.spychecker.provider/grantedpermission";
		default:
			throw new IllegalArgumentException("Unknown URI : " + uri);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri,
	 * android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/*
	 * (非 Javadoc)
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		// Only the helper is built here; SQLiteOpenHelper opens or creates the database on the
		// first getWritableDatabase or getReadableDatabase call.
		dbHelper = new DatabaseHelper(getContext());

		return true;
	}

	/*
	 * (非 Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri,
	 * java.lang.String[], java.lang.String, java.lang.String[],
	 * java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		try {
			Cursor cursor = null;

			// Here an unknown URI does not throw: the default branch leaves cursor null, and null
			// is returned.
			switch (uriMatcher.match(uri)) {
			case 1: // apkinfos
				cursor = queryInfos(null, projection, selection, selectionArgs,
						sortOrder);
				break;
			case 2: // apkinfos/#
				String apkInfoId = uri.getPathSegments().get(1);
				cursor = queryInfos(apkInfoId, projection, selection,
						selectionArgs, sortOrder);
				break;
			case 3: // hotappinfos
				cursor = queryHotAppInfos(null, projection, selection, selectionArgs,
					sortOrder);
				break;
			case 4: // hotappinfos/#
				String hotAppInfoId = uri.getPathSegments().get(1);
				cursor = queryHotAppInfos(hotAppInfoId, projection, selection,
					selectionArgs, sortOrder);
				break;
			case 5: // grantedpermission
				cursor = queryGrantedPerms(null, projection, selection, selectionArgs,
					sortOrder);
				break;
			case 6: // grantedpermission/#
				String grantedPermissionId = uri.getPathSegments().get(1);
				cursor = queryGrantedPerms(grantedPermissionId, projection, selection,
					selectionArgs, sortOrder);
				break;
			default:
				break;
			}

			// The notification URI lets the cursor's observers fire when delete or update later
			// notify this same URI.
			if (cursor != null)
				cursor.setNotificationUri(getContext().getContentResolver(),
						uri);

			return cursor;

		} catch (Exception e) {
		}
		// Reached when matching or querying throws; callers get null, the same result as for an
		// unknown URI.
		return null;
	}

	/*
	 * (非 Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri,
	 * android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		try {
			int count = 0;

			// As in delete, the database is opened before the URI is checked.
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			switch (uriMatcher.match(uri)) {
			case 1: // apkinfos
				count = db.update("apkinfos", values,
						selection, selectionArgs);
				break;
			case 2: // apkinfos/#
				String apkInfoId = uri.getPathSegments().get(1);
				// This uses the same id clause as delete: for .../apkinfos/7 with selection
				// apk_status=? the where clause becomes _id=7 AND (apk_status=?).
				count = db.update("apkinfos", values,
						BaseColumns._ID
								+ "="
								+ apkInfoId
								+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')' : ""), selectionArgs);
				break;
			case 3: // hotappinfos
				count = db.update("hotappinfos", values,
						selection, selectionArgs);
				break;
			case 4: // hotappinfos/#
				String hotAppInfoId = uri.getPathSegments().get(1);
				count = db.update("hotappinfos", values,
						BaseColumns._ID
						+ "="
						+ hotAppInfoId
						+ (!TextUtils.isEmpty(selection) ? " AND ("
								+ selection + ')' : ""), selectionArgs);
				break;
			case 5: // grantedpermission
				count = db.update("grantedpermission",
						values, selection, selectionArgs);
				break;
			case 6: // grantedpermission/#
				String grantedPermissionId = uri.getPathSegments().get(1);
				count = db.update("grantedpermission",
				values, BaseColumns._ID
				+ "="
				+ grantedPermissionId
				+ (!TextUtils.isEmpty(selection) ? " AND ("
						+ selection + ')' : ""), selectionArgs);
				break;
			default:
				// The catch blocks below absorb this, so an unknown URI returns 0 here too.
				throw new IllegalArgumentException("Unknown Uri : " + uri);
			}

			// Reached only after a matched update; the count is returned after notifying.
			getContext().getContentResolver().notifyChange(uri, null);

			return count;

		} catch (SQLiteException e) {
		} catch (Exception e) {
		}
		// Any failure returns 0 with no notification.
		return 0;
	}

	/**
	 * @return int bulk insert result
	 * @param values
	 *            ContentValues
	 */
	private int bulkInsertInfos(ContentValues[] values) {
		SQLiteDatabase db = null;

		SQLiteStatement stmt = null;
		int count = 0;

		try {
			db = dbHelper.getWritableDatabase();
			// 開始
			db.beginTransaction();

			// All rows share the single transaction begun above, so they commit or roll back
			// together apart from rows rejected one by one below.
			for (int index = 0; index < values.length; ++index) {

				// A null entry is skipped and not counted.
				if (values[index] == null) {
					// 処理無し
					continue;
				}

				// SQLデータ
				stmt = db
						.compileStatement(
								"INSERT INTO 'apkinfos'('apk_uid', 'apk_name', 'apk_package_name', 'apk_version_name', 'apk_version_code', 'apk_status', 'apk_exclusion_flag', 'apk_lastModified', 'apk_pre_install', 'apk_permission_flag') VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

				// The statement is compiled fresh for each row, so a column whose key is missing
				// or null stays unbound and SQLite stores NULL for it. Values are read with
				// getAsString and bound as text.
				if (values[index].getAsString("apk_uid") != null) {
					stmt.bindString(1,
							values[index].getAsString("apk_uid"));
				}

				if (values[index].getAsString("apk_name") != null) {
					stmt.bindString(2,
							values[index].getAsString("apk_name"));
				}

				if (values[index].getAsString("apk_package_name") != null) {
					stmt.bindString(3,
							values[index].getAsString("apk_package_name"));
				}

				if (values[index].getAsString("apk_version_name") != null) {
					stmt.bindString(4,
							values[index].getAsString("apk_version_name"));
				}

				if (values[index].getAsString("apk_version_code") != null) {
					stmt.bindString(5,
							values[index].getAsString("apk_version_code"));
				}

				if (values[index].getAsString("apk_status") != null) {
					stmt.bindString(6,
							values[index].getAsString("apk_status"));
				}

				if (values[index].getAsString("apk_exclusion_flag") != null) {
					stmt.bindString(7,
							values[index].getAsString("apk_exclusion_flag"));
				}

				if (values[index].getAsString("apk_lastModified") != null) {
					stmt.bindString(8,
							values[index].getAsString("apk_lastModified"));
				}

				if (values[index].getAsString("apk_pre_install") != null) {
					stmt.bindString(9,
							values[index].getAsString("apk_pre_install"));
				}

				if (values[index].getAsString("apk_permission_flag") != null) {
					stmt.bindString(10,
							values[index].getAsString("apk_permission_flag"));
				}

				// A constraint violation drops only this row: it is logged with its package name
				// and the loop continues, so the other rows still commit. For example, three
				// entries where one is null and one violates a constraint give a count of 1.
				try {
					// 挿入。
					stmt.executeInsert();
					// １件挿入したら加算。
					count++;
				} catch (SQLiteConstraintException e) {
					// エラー。
					Log.d(SpyCheckerContentProvider.class.getSimpleName(),
							"packageName SQLiteConstraint : "
									+ values[index].getAsString("apk_package_name")
									+ " " + e.toString());
				} finally {
					// The statement is closed after every row, whether or not the insert worked,
					// because the next row compiles a new one.
					stmt.close();
				}

			} // for

			// 完了
			db.setTransactionSuccessful();

		} catch (final SQLiteException e) {
			// The batch is rolled back, so no row counts as inserted.
			count = 0;
		} finally {
			// db is null only when getWritableDatabase failed, and then no transaction was begun.
			// Otherwise endTransaction commits if setTransactionSuccessful was reached, and rolls
			// back if it was not.
			if (db != null) {
				// 終了
				db.endTransaction();
			}
		}

		return count;
	}

	/**
	 * @return int bulk insert result
	 * @param values
	 *            ContentValues
	 */
	private int bulkInsertHotAppInfos(ContentValues[] values) {
		SQLiteDatabase db = null;

		SQLiteStatement stmt = null;
		int count = 0;

		try {
			db = dbHelper.getWritableDatabase();
			// 開始
			db.beginTransaction();

			// This follows the same per-row pattern as bulkInsertInfos, with a seven-column
			// statement.
			for (int index = 0; index < values.length; ++index) {

				if (values[index] == null) {
					// 処理無し
					continue;
				}

				// SQLデータ
				stmt = db
						.compileStatement(
								"INSERT INTO 'hotappinfos'('apk_uid', 'apk_type', 'apk_name', 'apk_package_name', 'apk_version_name', 'apk_version_code', 'apk_uninstalled') VALUES (?, ?, ?, ?, ?, ?, ?);");

				// The placeholder positions follow the column list: apk_uid 1, apk_type 2, through
				// apk_uninstalled 7; the ContentValues keys equal the column names.
				if (values[index].getAsString("apk_uid") != null) {
					stmt.bindString(1,
							values[index].getAsString("apk_uid"));
				}

				if (values[index].getAsString("apk_type") != null) {
					stmt.bindString(2,
							values[index].getAsString("apk_type"));
				}

				if (values[index].getAsString("apk_name") != null) {
					stmt.bindString(3,
							values[index].getAsString("apk_name"));
				}

				if (values[index].getAsString("apk_package_name") != null) {
					stmt.bindString(4,
							values[index].getAsString("apk_package_name"));
				}

				if (values[index].getAsString("apk_version_name") != null) {
					stmt.bindString(5,
							values[index].getAsString("apk_version_name"));
				}

				if (values[index].getAsString("apk_version_code") != null) {
					stmt.bindString(6,
							values[index].getAsString("apk_version_code"));
				}

				if (values[index].getAsString("apk_uninstalled") != null) {
					stmt.bindString(7,
							values[index].getAsString("apk_uninstalled"));
				}

				// As for apkinfos, a constraint failure is logged by package name and skipped
				// while the remaining rows continue.
				try {
					// 挿入。
					stmt.executeInsert();
					// １件挿入したら加算。
					count++;
				} catch (SQLiteConstraintException e) {
					// エラー。
					Log.d(SpyCheckerContentProvider.class.getSimpleName(),
							"packageName SQLiteConstraint : "
									+ values[index].getAsString("apk_package_name")
									+ " " + e.toString());
				} finally {
					stmt.close();
				}

			} // for

			// 完了
			db.setTransactionSuccessful();

		} catch (final SQLiteException e) {
			// The batch is rolled back, so no row counts as inserted.
			count = 0;
		} finally {
			// Committing or rolling back works as in bulkInsertInfos.
			if (db != null) {
				// 終了
				db.endTransaction();
			}
		}

		return count;
	}

	/**
	 * @return int bulk insert result
	 * @param values
	 *            ContentValues
	 */
	private int bulkInsertGrantedPermission(ContentValues[] values) {
		SQLiteDatabase db = null;

		SQLiteStatement stmt = null;
		int count = 0;

		try {
			db = dbHelper.getWritableDatabase();
			// 開始
			db.beginTransaction();

			// This is the same pattern again, with the four grantedpermission columns.
			for (int index = 0; index < values.length; ++index) {

				if (values[index] == null) {
					// 処理無し
					continue;
				}

				// SQLデータ
				stmt = db
						.compileStatement(
								"INSERT INTO 'grantedpermission'('permission', 'package_name', 'perms_group', 'label') VALUES (?, ?, ?, ?);");

				// Missing keys leave their placeholder unbound, so for example a row without label
				// gets NULL in that column.
				if (values[index].getAsString("permission") != null) {
					stmt.bindString(1,
							values[index].getAsString("permission"));
				}

				if (values[index].getAsString("package_name") != null) {
					stmt.bindString(2,
							values[index].getAsString("package_name"));
				}

				if (values[index].getAsString("perms_group") != null) {
					stmt.bindString(3,
							values[index].getAsString("perms_group"));
				}

				if (values[index].getAsString("label") != null) {
					stmt.bindString(4,
							values[index].getAsString("label"));
				}

				// Here a constraint violation is dropped silently, with no log; the row is simply
				// not counted.
				try {
					// 挿入。
					stmt.executeInsert();
					// １件挿入したら加算。
					count++;
				} catch (SQLiteConstraintException e) {
					// エラー。
				} finally {
					stmt.close();
				}

			} // for

			// 完了
			db.setTransactionSuccessful();

		} catch (final SQLiteException e) {
			// The batch is rolled back, so no row counts as inserted.
			count = 0;
		} finally {
			// This works as in the other bulk inserts; count reflects only the committed rows.
			if (db != null) {
				// 終了
				db.endTransaction();
			}
		}

		return count;
	}

	/**
	 * @return Cursor cursor
	 * @param id
	 *            id
	 * @param projection
	 *            projection
	 * @param selection
	 *            selection
	 * @param selectionArgs
	 *            selectionArgs
	 * @param sortOrder
	 *            sortOrder
	 */
	protected Cursor queryInfos(String id, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {

		// The builder carries the table and any id restriction, which it combines with the
		// caller's selection when the query runs.
		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();

		sqb.setTables("apkinfos");
		// A null or empty id leaves the query unrestricted; otherwise appendWhere adds _id=id, and
		// the builder ANDs it with the caller's selection.
		if (!TextUtils.isEmpty(id)) {
			sqb.appendWhere(BaseColumns._ID + "=" + id);
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// No GROUP BY or HAVING is used; a null projection returns all columns, and sortOrder is
		// passed through as given.
		return sqb.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	/**
	 * @return Cursor cursor
	 * @param id
	 *            id
	 * @param projection
	 *            projection
	 * @param selection
	 *            selection
	 * @param selectionArgs
	 *            selectionArgs
	 * @param sortOrder
	 *            sortOrder
	 */
	protected Cursor queryHotAppInfos(String id, String[] projection,
		String selection, String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();

		sqb.setTables("hotappinfos");
		// This restricts by id exactly as queryInfos does, here on hotappinfos.
		if (!TextUtils.isEmpty(id)) {
			sqb.appendWhere(BaseColumns._ID + "=" + id);
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		return sqb.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
	}
	
	private Cursor queryGrantedPerms(String id, String[] projection,
		String selection, String[] selectionArgs, String sortOrder) {

	SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();

	// This is the same query pattern on the grantedpermission table; it is reached for codes 5 and
	// 6.
	sqb.setTables("grantedpermission");
	if (!TextUtils.isEmpty(id)) {
		sqb.appendWhere(BaseColumns._ID + "=" + id);
	}

	SQLiteDatabase db = dbHelper.getReadableDatabase();

	// The returned cursor gets its notification URI in query, not here.
	return sqb.query(db, projection, selection,
			selectionArgs, null, null, sortOrder);
	}

	/**
	 * ログ出力。
	 */
	private void showLog(String message) {
		// Writes at debug level under the class's simple name, the same tag the bulk inserts use.
		Log.d(SpyCheckerContentProvider.class.getSimpleName(), message);
	}
}
