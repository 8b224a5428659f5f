/*
 * Tests how AppRiskReport derives an installed package's risk flags from its requested
 * permissions, its signing certificate and the check switches kept in default shared preferences.
 * Each test boots the device, installs packages with chosen permissions, and reads a report
 * through the load helper. It then flips preference keys through the check helper and loads again
 * to see the flags change. Preferences written in one test step stay in force for the later loads
 * in that same test.
 */
package jp.co.alneto.android.spychecker.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.host.Device;

@RunWith(RobolectricTestRunner.class)
public class AppRiskReportTest {
    private final Context context = Device.context();

    @Before
    public void setUp() {
        Device.boot();
    }

    /**
     * Builds a report from the ApplicationInfo the package manager holds for the name; an
     * uninstalled name throws NameNotFoundException before load is reached.
     */
    private AppRiskReport load(String packageName) throws PackageManager.NameNotFoundException {
        AppRiskReport report = new AppRiskReport();
        report.load(context, context.getPackageManager().getApplicationInfo(packageName, 0));
        return report;
    }

    /**
     * Uses commit rather than apply so the switch is already written when the next load reads the
     * preferences.
     */
    private void check(int key, boolean on) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(key), on).commit();
    }

    @Test
    public void onlyAnEnabledWayToSendDataOutOpensTheSpyingChecks() throws Exception {
        Device.install("com.example.offline", "Offline", false, Device.RELEASE_CERT,
                "android.permission.READ_CONTACTS", "android.permission.CAMERA");
        Device.install("com.example.online", "Online", false, Device.RELEASE_CERT,
                "android.permission.INTERNET", "android.permission.READ_CONTACTS", "android.permission.CAMERA");

        // This package reads contacts and uses the camera but requests no INTERNET, so nothing is
        // flagged: without an enabled way to send data out, the spying checks never open.
        assertEquals(0, load("com.example.offline").riskFlags);
        AppRiskReport online = load("com.example.online");
        // The same two permissions plus INTERNET give exactly 0x1410, the three bits the test
        // expects.
        assertEquals(0x400 | 0x1000 | 0x10, online.riskFlags);
        // permissionCount counts every requested permission, the INTERNET gate included, so 3 here
        // and not 2.
        assertEquals(3, online.permissionCount);

        check(R.string.pref_check_connection_internet_key, false);
        // Switching the internet check off closes the only gate this package has, so its flags
        // drop back to 0.
        assertEquals(0, load("com.example.online").riskFlags);
    }

    @Test
    public void sendingSmsIsItsOwnRiskApartFromOpeningTheChecks() throws Exception {
        Device.install("com.example.texter", "Texter", false, Device.RELEASE_CERT,
                "android.permission.SEND_SMS", "android.permission.READ_CONTACTS");

        // Texter requests SEND_SMS and READ_CONTACTS, and both the SMS flag and the personal flag
        // are raised.
        assertTrue(AppRiskReport.isSmsFlag(load("com.example.texter").riskFlags));
        assertTrue(AppRiskReport.isPersonalFlag(load("com.example.texter").riskFlags));

        check(R.string.pref_check_sendsms_key, false);
        AppRiskReport sendOff = load("com.example.texter");
        // With the send-SMS check off, the SMS flag goes but the personal flag stays, because the
        // SMS connection gate still counts as a way out.
        assertFalse(AppRiskReport.isSmsFlag(sendOff.riskFlags));
        assertTrue(AppRiskReport.isPersonalFlag(sendOff.riskFlags));

        check(R.string.pref_check_sendsms_key, true);
        check(R.string.pref_check_connection_sms_key, false);
        AppRiskReport gateOff = load("com.example.texter");
        assertTrue(AppRiskReport.isSmsFlag(gateOff.riskFlags));
        // The send check is back on and only the SMS connection gate is off: the SMS flag returns,
        // while the personal flag is cleared since no enabled gate remains.
        assertFalse(AppRiskReport.isPersonalFlag(gateOff.riskFlags));
    }

    @Test
    public void debugRiskComesFromADebugCertificateOrTheDebuggableFlag() throws Exception {
        Device.install("com.example.debugsigned", "Debug Signed", false, Device.DEBUG_CERT);
        Device.install("com.example.released", "Released", false, Device.RELEASE_CERT);
        Device.install("com.example.debuggable", "Debuggable", false, Device.RELEASE_CERT);
        // The debuggable package is installed with a release certificate, and FLAG_DEBUGGABLE is
        // set afterwards on the package manager's own copy so that the next load sees it.
        shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo("com.example.debuggable").applicationInfo.flags |=
                ApplicationInfo.FLAG_DEBUGGABLE;

        assertTrue(AppRiskReport.isDebugSigned(context, "com.example.debugsigned"));
        assertTrue(AppRiskReport.isDebugFlag(load("com.example.debugsigned").riskFlags));
        assertFalse(AppRiskReport.isDebugSigned(context, "com.example.released"));
        // A release certificate with no permissions and no debuggable flag gives zero flags.
        assertEquals(0, load("com.example.released").riskFlags);
        assertTrue(AppRiskReport.isDebugFlag(load("com.example.debuggable").riskFlags));
    }
}
