/*
 * Creates and versions the SQLite file spychecker.db with three tables: apkinfos for installed
 * apps, hotappinfos for a separate list of apps, and grantedpermission, which links permission
 * names to package names. On a fresh install onCreate builds all three tables. When the stored
 * schema version is 1 through 5, onUpgrade first copies the package names of excluded apkinfos
 * rows to PreferenceHelper, then drops and recreates the tables and calls
 * PreferenceHelper.setTrueFirstLaunch. The saved context is what lets the upgrade reach
 * PreferenceHelper.
 */
package jp.co.alneto.android.spychecker.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import jp.co.alneto.android.spychecker.preferences.PreferenceHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept from the constructor only so onUpgrade can pass data to PreferenceHelper; both uses
     * check it for null first.
     */
    private Context context = null;

    public DatabaseHelper(Context context) {
        // Schema version 6: SQLiteOpenHelper calls onCreate when the file does not exist yet, and
        // onUpgrade when the file on disk carries a lower version number.
        super(context, "spychecker.db", null, 6);
        this.context = context;
    }

    /**
     * Runs once, when spychecker.db is first created. These column lists must match the ones
     * onUpgrade recreates, so that upgraded and freshly installed devices end with the same
     * schema. apk_package_name is unique in apkinfos only, so hotappinfos may hold several rows
     * for one package.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
                
        // テーブル作成
        db.execSQL(
        	"create table apkinfos (" +
			" _id integer primary key autoincrement," +
            "apk_uid integer," +
            "apk_name text," +
            "apk_package_name text unique," +
            "apk_version_name text," +
            "apk_version_code integer," +
            "apk_status integer," +
            "apk_exclusion_flag integer," +
            "apk_lastModified integer," +
            "apk_pre_install integer," +
            "apk_permission_flag integer default 0 " +
            ");"
            );

        // 人気アプリ情報を格納するテーブルを作成します。
        db.execSQL(
        	"create table hotappinfos (" +
			" _id integer primary key autoincrement," +
            "apk_uid integer," +
            "apk_type integer," +
            "apk_name text," +
            "apk_package_name text," +
            "apk_version_name text," +
            "apk_version_code integer," +
            "apk_uninstalled integer " +
            ");"
        );
        // Each grantedpermission row ties one permission to one package_name, which ProviderDao
        // matches against apkinfos.apk_package_name.
        db.execSQL(
        	"create table grantedpermission (" +
            " _id integer primary key autoincrement," +
        	"permission text," +
            "package_name text," +
            "perms_group text," +
            "label text " +
            ");"
        );
    }

    /**
     * Reads the package name of every apkinfos row whose apk_exclusion_flag is 1, in the order
     * SQLite returns them. It returns an empty list when none match. The finally block closes the
     * cursor even if the query or a read throws.
     */
    private ArrayList queryExcludedPackages(SQLiteDatabase db) {
    	
    	Cursor          c = null;
    	ArrayList list = new ArrayList();
    	
    	try {	
		    // 除外されている項目の一覧データを取得する。
		    final String SQL = "SELECT * FROM apkinfos" +
	                    	" where apk_exclusion_flag = ?";
		    String param[] = { String.valueOf(1) };
			c = db.rawQuery(SQL, param);
			// 一覧データを作成する。
			if (c != null) {
				// The loop bound comes from getCount, so with 0 rows the body never runs and no
				// column is read from the empty position.
				c.moveToFirst();
				int rows = c.getCount();
		        for(int i = 0; i < rows; i++) {
		        	list.add(c.getString(c.getColumnIndex("apk_package_name")));
		            c.moveToNext();
		        }
			}
		} finally {
		    if (c != null) {
		    	c.close();
		    }
		}
    return list;
    }
        
    /**
     * Old versions 1 to 5 all lead to the same full rebuild, and any other old version leaves the
     * database untouched. Rows in apkinfos and hotappinfos are discarded, so only the excluded
     * package names carry over, and only through PreferenceHelper.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    	if (oldVersion == 1 ||
    		oldVersion == 2 ||
    		oldVersion == 3 ||
    		oldVersion == 4 ||
    		oldVersion == 5) {
    		
    		// Must run before the DROP below, while the old apkinfos table and its
    		// apk_exclusion_flag and apk_package_name columns still exist.
    		ArrayList list = queryExcludedPackages(db);
			if (context != null) {
				PreferenceHelper.setExcludePackageList(context, list);
			}
		    // 既存のテーブルを破棄し、再度生成します。
			db.execSQL("DROP TABLE IF EXISTS apkinfos;");
	        // Same definition as in onCreate; keep the two in step.
	        db.execSQL(
	        	"create table apkinfos (" +
				" _id integer primary key autoincrement," +
	            "apk_uid integer," +
	            "apk_name text," +
	            "apk_package_name text unique," +
	            "apk_version_name text," +
	            "apk_version_code integer," +
	            "apk_status integer," +
	            "apk_exclusion_flag integer," +
	            "apk_lastModified integer," +
	            "apk_pre_install integer," +
	            "apk_permission_flag integer default 0 " +
	            ");"
	        );
	        // 既存のテーブルを破棄し、再度生成します。
	        db.execSQL("DROP TABLE IF EXISTS hotappinfos;");
	        db.execSQL(
	        	"create table hotappinfos (" +
				" _id integer primary key autoincrement," +
	            "apk_uid integer," +
	            "apk_type integer," +
	            "apk_name text," +
	            "apk_package_name text," +
	            "apk_version_name text," +
	            "apk_version_code integer," +
	            "apk_uninstalled integer " +
	            ");"
	        );
	        db.execSQL(
	        	"create table grantedpermission (" +
	            " _id integer primary key autoincrement," +
	        	"permission text," +
	            "package_name text," +
	            "perms_group text," +
	            "label text " +
	            ");"
	        );
			// Reached only if every execSQL above succeeded, because an exception from any of them
			// skips this call.
			if (context != null) {
				PreferenceHelper.setTrueFirstLaunch(context);
			}
    	}
    }
}
