/*
 * Checks that DatabaseHelper upgrades a version 5 database to version 6. The test hand-builds the
 * old file with its old apkinfos and hotappinfos tables and stores two apps, only one of them
 * excluded. It then opens the file through the helper and checks what survived and what was reset.
 * Exclusions move out of the table into the exclude list, while the app rows are dropped so that a
 * first-launch scan rebuilds them.
 */
package jp.co.alneto.android.spychecker.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.alneto.android.spychecker.host.Device;
import jp.co.alneto.android.spychecker.preferences.PreferenceHelper;
import jp.co.alneto.android.spychecker.util.ExcludeListChecker;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = Device.context();

    @Test
    public void upgradeFromVersion5KeepsTheExclusionsAndStartsAsAFirstLaunch() {
        // The file name must match the one the helper opens; otherwise the helper would create a
        // new database and no upgrade would run.
        File path = context.getDatabasePath("spychecker.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("create table apkinfos (_id integer primary key autoincrement, apk_uid integer,"
                + " apk_name text, apk_package_name text unique, apk_version_name text,"
                + " apk_version_code integer, apk_status integer, apk_exclusion_flag integer,"
                + " apk_lastModified integer, apk_pre_install integer, apk_permission_flag integer default 0)");
        old.execSQL("create table hotappinfos (_id integer primary key autoincrement, apk_uid integer,"
                + " apk_type integer, apk_name text, apk_package_name text, apk_version_name text,"
                + " apk_version_code integer, apk_uninstalled integer)");
        old.execSQL("insert into apkinfos (apk_package_name, apk_exclusion_flag) values ('com.example.kept', 1)");
        old.execSQL("insert into apkinfos (apk_package_name, apk_exclusion_flag) values ('com.example.other', 0)");
        // Marking the file as version 5 is what makes the helper's version 6 trigger an upgrade on
        // open rather than a create.
        old.setVersion(5);
        old.close();
        PreferenceHelper.setFirstLaunch(context);

        // getWritableDatabase is the call that runs the upgrade.
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();

        assertEquals(6, db.getVersion());
        // Only the row stored with exclusion flag 1 is carried into the exclude list; the row with
        // 0 is not.
        assertTrue(ExcludeListChecker.isExcluded(context, "com.example.kept"));
        assertFalse(ExcludeListChecker.isExcluded(context, "com.example.other"));
        assertTrue(PreferenceHelper.getFirstLaunch(context));
        // The old app rows are gone, and the grantedpermission table, absent from the version 5
        // schema, now exists and is empty.
        assertEquals(0, db.rawQuery("select * from apkinfos", null).getCount());
        assertEquals(0, db.rawQuery("select * from grantedpermission", null).getCount());
        db.close();
    }
}
