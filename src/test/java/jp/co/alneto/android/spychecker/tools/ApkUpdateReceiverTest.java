/*
 * Tests how package added, removed and replaced broadcasts keep the provider's tables in step with
 * the package manager. setUp boots the device and installs two packages, one under the com.airpush
 * prefix. It then fills the tables with ApplicationDataInsertUtil, so the tests start from
 * existing rows. Each test changes the package manager first, then sends the matching broadcast
 * with the package URI and UID. It reads back the apkinfos, grantedpermission and hotappinfos rows
 * through ProviderDao.
 */
package jp.co.alneto.android.spychecker.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.alneto.android.spychecker.host.Device;
import jp.co.alneto.android.spychecker.provider.ApkInfosContract;
import jp.co.alneto.android.spychecker.provider.AppRiskReport;
import jp.co.alneto.android.spychecker.provider.GrantedPermissionContract;
import jp.co.alneto.android.spychecker.provider.HotAppInfo;
import jp.co.alneto.android.spychecker.provider.ProviderDao;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateReceiverTest {
    private final Context context = Device.context();
    private PackageInfo game;
    private PackageInfo notes;

    @Before
    public void setUp() {
        Device.boot();
        game = Device.install("com.airpush.game", "Game", false, Device.RELEASE_CERT, "android.permission.INTERNET");
        notes = Device.install("com.example.notes", "Notes", false, Device.RELEASE_CERT, "android.permission.INTERNET");
        // Without this initial fill, the removed and replaced tests would have no rows to delete
        // or keep.
        new ApplicationDataInsertUtil(context).dbInsert(context);
    }

    private void broadcast(String action, PackageInfo info) {
        // The package name goes in the data URI as "package:<name>" and the UID goes in EXTRA_UID,
        // so the receiver has both to work with.
        Device.broadcast(new Intent(action, Uri.parse("package:" + info.packageName))
                .putExtra(Intent.EXTRA_UID, info.applicationInfo.uid));
    }

    private AppRiskReport appRow(String packageName) {
        Cursor c = context.getContentResolver().query(ApkInfosContract.CONTENT_URI, null,
                "apk_package_name=?", new String[]{packageName}, null);
        c.moveToFirst();
        // The removed-package test expects null here, so this helper yields null when the query
        // finds no row.
        AppRiskReport row = ProviderDao.cursorToAppInfo(c);
        c.close();
        return row;
    }

    private int permissionRows(String packageName) {
        Cursor c = context.getContentResolver().query(GrantedPermissionContract.CONTENT_URI, null,
                "package_name=?", new String[]{packageName}, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void installedPackageGetsItsAppPermissionAndHotAppRows() {
        PackageInfo added = Device.install("com.airpush.quiz", "Quiz", false, Device.RELEASE_CERT,
                "android.permission.INTERNET", "android.permission.CAMERA");

        broadcast(Intent.ACTION_PACKAGE_ADDED, added);

        assertEquals("Quiz", appRow("com.airpush.quiz").label);
        assertEquals(2, permissionRows("com.airpush.quiz"));
        HotAppInfo hot = ProviderDao.getHotAppInfoByUid(context, added.applicationInfo.uid);
        assertEquals(added.applicationInfo.uid, hot.uid);
        // Category 4 is the position of "AirPush" in the name order checked in
        // HotAppDetectUtilTest, matching the com.airpush prefix of the new package.
        assertEquals(4, hot.category);
        assertEquals("com.airpush.quiz", hot.packageName);
        assertEquals("1.0", hot.versionName);
        // A freshly installed hot app is stored with uninstalled set to 2; after removal the test
        // expects 1.
        assertEquals(2, hot.uninstalled);
    }

    @Test
    public void removedPackageLosesItsRowsAndItsHotAppRowIsMarkedUninstalled() {
        // The package is removed from the package manager before the broadcast, as a real removal
        // would be.
        shadowOf(context.getPackageManager()).removePackage(game.packageName);

        broadcast(Intent.ACTION_PACKAGE_REMOVED, game);

        // Removal deletes the app row and its permission rows, but the hot app row stays and is
        // only marked.
        assertNull(appRow(game.packageName));
        assertEquals(0, permissionRows(game.packageName));
        assertEquals(1, ProviderDao.getHotAppInfoByUid(context, game.applicationInfo.uid).uninstalled);
        assertEquals("Notes", appRow(notes.packageName).label);
    }

    @Test
    public void replacedPackageIsCheckedAgainAndKeepsItsExclusion() {
        // The exclusion is set through the provider before the replace, so the test can show it
        // survives the rewrite of the row.
        ProviderDao.updateExclusionFlag(ContentUris.withAppendedId(ApkInfosContract.CONTENT_URI,
                appRow(notes.packageName).id), context, 1);
        for (PackageInfo info : new PackageInfo[]{notes, game}) {
            PackageInfo installed = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(info.packageName);
            installed.versionName = "2.0";
            // Both packages get a new version and a SEND_SMS request on the package manager's own
            // copies, and both requests are marked granted.
            installed.requestedPermissions = new String[]{"android.permission.INTERNET", "android.permission.SEND_SMS"};
            installed.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED,
                    PackageInfo.REQUESTED_PERMISSION_GRANTED};
            broadcast(Intent.ACTION_PACKAGE_REPLACED, info);
        }

        AppRiskReport replaced = appRow(notes.packageName);
        assertEquals(1, replaced.exclusionFlag);
        assertEquals("2.0", replaced.versionName);
        assertTrue(AppRiskReport.isSmsFlag(replaced.riskFlags));
        // Two permission rows remain, not three: the rows are replaced by the new set rather than
        // added to.
        assertEquals(2, permissionRows(notes.packageName));

        Cursor hot = ProviderDao.queryHotAppInfosByType(context, 4);
        // Only one AirPush row exists after the game is replaced, so the replace updates its hot
        // app row instead of adding another. Notes never gets one, since its name lacks the
        // prefix.
        assertEquals(1, hot.getCount());
        hot.moveToFirst();
        HotAppInfo info = ProviderDao.cursorToHotAppInfo(hot);
        hot.close();
        assertEquals(game.packageName, info.packageName);
        assertEquals("2.0", info.versionName);
    }
}
