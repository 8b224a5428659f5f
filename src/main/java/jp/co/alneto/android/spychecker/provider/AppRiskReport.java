/*
 * Builds a risk profile for one installed app from the permissions it holds and from package
 * metadata. load fills the identity fields from PackageManager and then runs checkAll, which calls
 * the category checks switched on in PreferenceHelper. Each check counts matching items into
 * permissionCount and adds its own power-of-two value to riskFlags. The static is...Flag helpers
 * test those bits on a stored flags value, and the other static helpers query the system about any
 * package. The check methods read the packageManager and packageName fields, so they only work
 * after load has set them.
 */
package jp.co.alneto.android.spychecker.provider;

import android.annotation.TargetApi;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.VpnService;
import android.os.Build;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import jp.co.alneto.android.spychecker.util.BitUtil;
import jp.co.alneto.android.spychecker.preferences.PreferenceHelper;

/**
 * One instance describes one app; its fields stay at their defaults until load fills them.
 */
public class AppRiskReport {

    /**
     * Values stored in category; category stays -1 until load runs.
     */
    public static int TYPE_SYSTEM = 1;
    public static int TYPE_USER = 0;

    /**
     * Set by load and used by every check method, so calling a check before load fails on a null
     * field.
     */
    private PackageManager packageManager;

    /**
     * load never sets id, so it keeps whatever value the caller assigns.
     */
    public long id = 0L;
    public int uid = 0;
    public String label = null;
    public String packageName = null;
    public String versionName = null;
    public int versionCode = 0;
    /**
     * Sum of the warning counts of every category check that fired. A permission listed in several
     * categories is counted once per category: for example, READ_SMS granted with both the
     * personal-data and monitoring checks enabled adds 2.
     */
    public int permissionCount = 0;
    /**
     * Not read by any code here; load clears it.
     */
    public int exclusionFlag = 0;
    public long installTime = 0L;
    /**
     * Stays -1 until load runs.
     */
    public int category = -1;
    // bit set of the risk categories found for this app
    public int riskFlags = 0;

    /**
     * Returns null below Ice Cream Sandwich, which is the API level that queryVpnServicePackages
     * needs; callers must handle null.
     */
    public static List<String> getVpnPackages(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return null;
        } else {
            return queryVpnServicePackages(context);
        }
    }

    /**
     * 0x1 is the bit that checkControl adds.
     */
    public static boolean isControlFlag(int flags) {
        return (flags & 0x1) == 1;
    }

    /**
     * A null list from getVpnPackages (older platforms) is treated as "not a VPN app" rather than
     * failing.
     */
    public static boolean isVpnPackage(Context context, String packageName) {
        List<String> pkgs = getVpnPackages(context);

        return pkgs != null? pkgs.contains(packageName): false;
    }

    /**
     * Reads FLAG_SYSTEM from the application that owns the input method service, not from the
     * input method itself.
     */
    private static boolean isSystemInputMethod(InputMethodInfo input) {
        return (input.getServiceInfo().applicationInfo.flags &
                ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Lists the packages of non-system input methods, but only when more than one input method is
     * installed. For example, with a single third-party keyboard the list is empty, while with a
     * system keyboard plus one third-party keyboard the list holds only the third-party package.
     */
    public static List<String> getInputMethodPackages(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethods = inputMethodManager.getInputMethodList();
        List<String> pkgs = new ArrayList<String>();
        // A null list from the manager is treated as zero methods, so the loop is skipped and an
        // empty list is returned.
        int methodSize = inputMethods == null? 0: inputMethods.size();

        for (int i=0; i<methodSize; i++) {
            InputMethodInfo input = inputMethods.get(i);
            String pkgName = input.getPackageName();
            boolean sysIm = isSystemInputMethod(input);

            // methodSize is the same on every pass, so with a single method nothing is ever added.
            if(methodSize > 1 && !sysIm)
                pkgs.add(pkgName);
        }

        return pkgs;
    }

    /**
     * 0x2 is the bit that checkCall adds.
     */
    public static boolean isCallFlag(int flags) {
        return (flags & 0x2) == 2;
    }

    /**
     * Returns false, after printing the stack trace, when the package is not installed.
     */
    public static boolean isDebuggable(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            // Compares against the flag itself, so the result is true only when the
            // FLAG_DEBUGGABLE bit is set.
            return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 0x4 is the bit that hasCommunicationPermission adds for SEND_SMS.
     */
    public static boolean isSmsFlag(int flags) {
        return (flags & 0x4) == 4;
    }

    /**
     * Parses each signing certificate as X.509 and tests whether its subject DN begins with the
     * component "CN=Android Debug". A missing package or an unparsable certificate yields false.
     */
    public static boolean isDebugSigned(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] sigs = pInfo.signatures;
            // Overwritten on each pass, so only the last signature's DN decides the result. It
            // stays null for an empty signature array, which leads to false.
            String[] targetDnArr = null;
            for (Signature sig : sigs) {

                ByteArrayInputStream input = new ByteArrayInputStream(sig.toByteArray());
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate cert =
                        (X509Certificate) cf.generateCertificate(new BufferedInputStream(input));

                // getName returns the DN as a comma-separated string, for example "CN=Android
                // Debug,O=Android,C=US". Splitting on commas gives "CN=Android Debug" as the first
                // element, which the check below matches.
                String dnnames = cert.getSubjectX500Principal().getName();
                targetDnArr = dnnames.split(",");
            }

            // Only an exact match of the first element counts; a DN with any other first
            // component, or with different spacing, returns false.
            if (targetDnArr != null && 0 < targetDnArr.length) {
                return targetDnArr[0].equals("CN=Android Debug");
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            return false;
        } catch (CertificateException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when the package cannot be found; the lookup flag also covers packages whose
     * data was kept after uninstall.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Drawable appIcon = null;
        ApplicationInfo app = null;
        try {
            app = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            appIcon = app.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appIcon;
    }

    //入力形態のチェック
    private void checkInputMethods(Context context) {
        // Marks the app when it supplies one of the listed third-party input methods.
        List<String> pkgs = getInputMethodPackages(context);

        if (pkgs != null && pkgs.contains(packageName)) {
            // Sets bit 0x100, which isInputMethodFlag tests.
            riskFlags += 256;
            permissionCount++;
        }
    }

    /**
     * Bit 0x100 is added by checkInputMethods.
     */
    public static boolean isInputMethodFlag(int flags) {
        return (flags & 0x100) == 256;
    }

    //データ漏えいのチェック
    private void checkPersonalData(Context context) {
        // Counts each data-reading permission the app holds plus one for being a VPN app. Any hit
        // adds 1024 (bit 0x400, tested by isPersonalFlag) and the full count to permissionCount.
        // For example, GET_ACCOUNTS and READ_SMS granted gives warnCount 2.
        int warnCount = 0;

        if(packageManager.checkPermission("android.permission.GET_ACCOUNTS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if(packageManager.checkPermission("android.permission.USE_CREDENTIALS",
                packageName) == PackageManager.PERMISSION_GRANTED){
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.READ_SMS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.RECEIVE_SMS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.RECEIVE_MMS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.RECEIVE_WAP_PUSH",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.READ_PHONE_STATE",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.READ_CONTACTS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
            // READ_SOCIAL_STREAM only counts when READ_CONTACTS is also granted.
            if (packageManager.checkPermission("android.permission.READ_SOCIAL_STREAM",
                    packageName) == PackageManager.PERMISSION_GRANTED) {
                warnCount++;
            }
        }
        if (packageManager.checkPermission("android.permission.READ_CALENDAR",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.READ_USER_DICTIONARY",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.READ_LOGS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.READ_PROFILE",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.READ_CALL_LOG",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.READ_EXTERNAL_STORAGE",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        // Counts a VPN service app here even though this is not a permission check; on older
        // platforms the VPN lookup gives null and this adds nothing.
        if (isVpnPackage(context, packageName)) {
            warnCount++;
        }
        if (packageManager.checkPermission("com.google.android.email.permission.READ_ATTACHMENT",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("com.android.launcher3.permission.READ_SETTINGS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }

        // The category bit is added only once per run, however many items matched.
        if (warnCount > 0) {
            riskFlags += 1024;
            permissionCount += warnCount;
        }
    }

    /**
     * Bit 0x200 is added by checkAdmin.
     */
    public static boolean isAdminFlag(int flags) {
        return (flags & 0x200) == 512;
    }

    //友達呼び出しのチェック
    private void checkFriend(Context context) {
        // Adds 4096 (bit 0x1000, tested by isFriendFlag) when any contact, calendar, call log or
        // Wi-Fi multicast permission is granted. READ_SOCIAL_STREAM again counts only alongside
        // READ_CONTACTS.
        int warnCount = 0;

        if (packageManager.checkPermission("android.permission.READ_CONTACTS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
            if (packageManager.checkPermission("android.permission.READ_SOCIAL_STREAM",
                    packageName) == PackageManager.PERMISSION_GRANTED)
                warnCount++;
        }
        if (packageManager.checkPermission("android.permission.READ_CALENDAR",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.READ_CALL_LOG",
                packageName) == PackageManager.PERMISSION_GRANTED){
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.CHANGE_WIFI_MULTICAST_STATE",
                packageName) == PackageManager.PERMISSION_GRANTED){
            warnCount++;
        }

        // For example, READ_CONTACTS plus READ_CALENDAR gives warnCount 2, so riskFlags gains 4096
        // and permissionCount gains 2.
        if (warnCount > 0) {
            riskFlags += 4096;
            permissionCount += warnCount;
        }
    }

    /**
     * Bit 0x400 is added by checkPersonalData.
     */
    public static boolean isPersonalFlag(int flags) {
        return (flags & 0x400) == 1024;
    }

    //周囲の音声や映像の盗聴、位置情報の漏えいをチェック
    private void checkMonitoring(Context context) {
        // Sums the audio, camera, location, task, SMS and log permissions. Any hit adds 16 (bit
        // 0x10, tested by isMonitoringFlag).
        int warnCount = 0;

        int recordAudio = packageManager.checkPermission("android.permission.RECORD_AUDIO", packageName);
        int processOutgoingCalls = packageManager.checkPermission("android.permission.PROCESS_OUTGOING_CALLS", packageName);
        if (recordAudio == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
            // PROCESS_OUTGOING_CALLS only counts here when RECORD_AUDIO is also granted; on its
            // own it is picked up by checkCall instead.
            if (processOutgoingCalls == PackageManager.PERMISSION_GRANTED) {
                warnCount++;
            }
        }
        if (packageManager.checkPermission("android.permission.GET_TASKS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.CAMERA",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("com.android.browser.permission.READ_HISTORY_BOOKMARKS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.ACCESS_FINE_LOCATION",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.ACCESS_WIFI_STATE",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.READ_SMS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.RECEIVE_SMS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.RECEIVE_MMS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.RECEIVE_WAP_PUSH",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.READ_CALENDAR",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.READ_LOGS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.READ_CALL_LOG",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }

        if (warnCount > 0) {
            riskFlags += 16;
            permissionCount += warnCount;
        }
    }

    /**
     * Bit 0x1000 is added by checkFriend.
     */
    public static boolean isFriendFlag(int flags) {
        return (flags & 0x1000) == 4096;
    }

    //電話の発着信や通話内容の盗聴をチェック
    private void checkCall(Context context) {
        // Both permissions are read up front so a single test decides the category.
        int callPhone = packageManager.checkPermission("android.permission.CALL_PHONE", packageName);
        int processOutgoingCalls = packageManager.checkPermission("android.permission.PROCESS_OUTGOING_CALLS", packageName);

        // Either permission is enough, and permissionCount grows by exactly 1 even when both are
        // granted.
        if (callPhone == PackageManager.PERMISSION_GRANTED || processOutgoingCalls == PackageManager.PERMISSION_GRANTED) {
            riskFlags += 2;
            permissionCount ++;
        }
    }

    /**
     * Bit 0x10 is added by checkMonitoring.
     */
    public static boolean isMonitoringFlag(int flags) {
        return (flags & 0x10) == 16;
    }

    //デバイス管理機能の利用があるかをチェック
    private void checkAdmin(Context context) {
        // A null list (platforms before Froyo) leaves the app unflagged.
        List<String> pkgs = getDeviceAdminPackages(context);

        // Adds 512 (bit 0x200, tested by isAdminFlag) when the app declares a device-admin
        // receiver.
        if (pkgs != null && pkgs.contains(packageName)) {
            riskFlags += 512;
            permissionCount++;
        }
    }

    /**
     * Bit 0x80 is added by checkFalsification.
     */
    public static boolean isFalsificationFlag(int flags) {
        return (flags & 0x80) == 128;
    }

    /**
     * Returns null below Froyo, which is the level queryDeviceAdminPackages requires.
     */
    private List<String> getDeviceAdminPackages(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return null;
        } else {
            return queryDeviceAdminPackages(context);
        }
    }

    /**
     * Bit 0x800 is added by checkDebug.
     */
    public static boolean isDebugFlag(int flags) {
        return (flags & 0x800) == 2048;
    }

    /**
     * Serves two purposes. It may add the SEND_SMS bit directly, and it returns whether any
     * enabled communication channel (SMS, Internet, NFC, Bluetooth, IR) is granted. checkAll uses
     * that result to decide whether the data-leak checks run.
     */
    private boolean hasCommunicationPermission(Context context) {
        int warnCount = 0;

        // SEND_SMS feeds two separate preferences: one controls the risk bit, the other controls
        // whether it counts toward the return value.
        if (packageManager.checkPermission("android.permission.SEND_SMS", packageName) ==
                PackageManager.PERMISSION_GRANTED) {
            // Bit 4 can be set even when the method returns false, for example when only the
            // send-SMS preference is on and nothing else matches.
            if (PreferenceHelper.isCheckedSendSms(context)) {
                riskFlags += 4;
                permissionCount++;
            }
            if (PreferenceHelper.isCheckedSms(context)) {
                warnCount++;
            }
        }
        // For the remaining channels the preference is tested first, so a disabled preference
        // skips the permission lookup entirely.
        if (PreferenceHelper.isCheckedInternet(context)) {
            if (packageManager.checkPermission("android.permission.INTERNET",
                    packageName) == PackageManager.PERMISSION_GRANTED) {
                warnCount++;
            }
        }
        if (PreferenceHelper.isCheckedNfc(context)) {
            if(packageManager.checkPermission("android.permission.NFC",
                    packageName) == PackageManager.PERMISSION_GRANTED){
                warnCount++;
            }
        }
        if (PreferenceHelper.isCheckedBluetooth(context)) {
            if (packageManager.checkPermission("android.permission.BLUETOOTH",
                    packageName) == PackageManager.PERMISSION_GRANTED) {
                warnCount++;
            }
        }
        if (PreferenceHelper.isCheckedTransmitIr(context)) {
            if (packageManager.checkPermission("android.permission.TRANSMIT_IR",
                    packageName) == PackageManager.PERMISSION_GRANTED) {
                warnCount++;
            }
        }

        // warnCount is never added to permissionCount; it only decides the gate.
        return warnCount > 0;
    }

    //設定の変更やファイルの書き込み、強制起動など制御権限に関わる行為をチェック
    private void checkControl(Context context) {
        // Any settings, filesystem, process, overlay, keyguard or wake-lock permission adds 1 (bit
        // 0x1, tested by isControlFlag) and the count to permissionCount.
        int warnCount = 0;

        if (packageManager.checkPermission("android.permission.CHANGE_WIFI_STATE",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.WRITE_APN_SETTINGS",
                packageName) == PackageManager.PERMISSION_GRANTED){
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.WRITE_SETTINGS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.WRITE_SYNC_SETTINGS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.KILL_BACKGROUND_PROCESSES",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.REORDER_TASKS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.SYSTEM_ALERT_WINDOW",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.DISABLE_KEYGUARD",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.WAKE_LOCK",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }

        if (warnCount > 0) {
            // The increment adds the value 1, which is the 0x1 control bit.
            riskFlags++;
            permissionCount += warnCount;
        }
    }

    //SMSの改ざんや内容の改ざんをチェック
    private void checkFalsification(Context context) {
        // Counts write access to messages, contacts, calendar, dictionary, bookmarks, storage,
        // profile and call log, along with SMS/MMS/WAP receipt and launcher shortcut or settings
        // permissions. Any hit adds 128 (bit 0x80, tested by isFalsificationFlag).
        int warnCount = 0;

        if (packageManager.checkPermission("android.permission.WRITE_SMS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.WRITE_CONTACTS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
            // WRITE_SOCIAL_STREAM counts only alongside WRITE_CONTACTS.
            if (packageManager.checkPermission("android.permission.WRITE_SOCIAL_STREAM",
                    packageName) == PackageManager.PERMISSION_GRANTED)
                warnCount++;
        }
        if (packageManager.checkPermission("android.permission.WRITE_CALENDAR",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.WRITE_USER_DICTIONARY",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("com.android.browser.permission.WRITE_HISTORY_BOOKMARKS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.MOUNT_FORMAT_FILESYSTEMS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }

        if (packageManager.checkPermission("android.permission.WRITE_PROFILE",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }

            if (packageManager.checkPermission("android.permission.WRITE_CALL_LOG",
                    packageName) == PackageManager.PERMISSION_GRANTED) {
                warnCount++;
            }
            // USE_CREDENTIALS counts here only when paired with INTERNET; either one alone adds
            // nothing in this check.
            if (packageManager.checkPermission("android.permission.USE_CREDENTIALS", packageName)
                    == PackageManager.PERMISSION_GRANTED
                    && packageManager.checkPermission("android.permission.INTERNET", packageName)
                    == PackageManager.PERMISSION_GRANTED) {
                warnCount++;
            }
            if (packageManager.checkPermission("android.permission.RECEIVE_SMS", packageName)
                    == PackageManager.PERMISSION_GRANTED) {
                warnCount++;
            }
            if (packageManager.checkPermission("android.permission.RECEIVE_MMS", packageName)
                    == PackageManager.PERMISSION_GRANTED) {
                warnCount++;
            }
            if (packageManager.checkPermission("android.permission.RECEIVE_WAP_PUSH", packageName)
                    == PackageManager.PERMISSION_GRANTED) {
                warnCount++;
            }

        //ショートカット
            if (packageManager.checkPermission("com.android.launcher.permission.INSTALL_SHORTCUT",
                    packageName) == PackageManager.PERMISSION_GRANTED) {
                warnCount++;
            }
            if (packageManager.checkPermission("com.android.launcher.permission.UNINSTALL_SHORTCUT",
                    packageName) == PackageManager.PERMISSION_GRANTED) {
                warnCount++;
            }
            if (packageManager.checkPermission("com.android.launcher3.permission.INSTALL_SHORTCUT",
                    packageName) == PackageManager.PERMISSION_GRANTED) {
                warnCount++;
            }
            if (packageManager.checkPermission("com.android.launcher3.permission.UNINSTALL_SHORTCUT",
                    packageName) == PackageManager.PERMISSION_GRANTED) {
                warnCount++;
            }
            if (packageManager.checkPermission("com.android.launcher3.permission.WRITE_SETTINGS",
                    packageName) == PackageManager.PERMISSION_GRANTED) {
                warnCount++;
            }

        // For example, WRITE_SMS plus RECEIVE_SMS gives warnCount 2, so riskFlags gains 128 and
        // permissionCount gains 2.
        if (warnCount > 0) {
            riskFlags += 128;
            permissionCount += warnCount;
        }
    }

    //デバッグモードの有無をチェック
    private void checkDebug(Context context) {
        // Counts the system-level debug permissions plus one each for a debuggable build and for
        // debug-key signing. Any hit adds 2048 (bit 0x800, tested by isDebugFlag).
        int warnCount = 0;

        if (packageManager.checkPermission("android.permission.CHANGE_CONFIGURATION",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.DUMP",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.WRITE_SECURE_SETTINGS",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.SET_DEBUG_APP",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.SET_PROCESS_LIMIT",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.SET_ALWAYS_FINISH",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        if (packageManager.checkPermission("android.permission.SIGNAL_PERSISTENT_PROCESSES",
                packageName) == PackageManager.PERMISSION_GRANTED) {
            warnCount++;
        }
        // These lookups go through the context's own PackageManager rather than the field, and a
        // missing package makes them false.
        boolean isDebuggable = isDebuggable(context, packageName);
        if (isDebuggable) {
            warnCount++;
        }
        boolean isDebugSigned = isDebugSigned(context, packageName);
        if (isDebugSigned) {
            warnCount++;
        }

        if (warnCount > 0) {
            riskFlags += 2048;
            permissionCount += warnCount;
        }
    }

    /**
     * Lists the package of every service that answers the VpnService interface action. A package
     * with several such services appears more than once, which does not affect the contains test
     * in isVpnPackage.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static List<String> queryVpnServicePackages(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(VpnService.SERVICE_INTERFACE);
        List<ResolveInfo> vpnServices = pm.queryIntentServices(intent, 0);

        List<String> vpnPackages = new ArrayList<String>();
        // A null result is treated as empty, so the caller always gets a list.
        int count = vpnServices == null? 0: vpnServices.size();
        for (int i = 0; i < count; i++) {
            vpnPackages.add(vpnServices.get(i).serviceInfo.packageName);
        }
        return vpnPackages;
    }

    /**
     * Lists the package of every receiver that handles the device-admin-enabled broadcast. Any app
     * declaring such a receiver is included.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private List<String> queryDeviceAdminPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        // A null result from the query is handled below as an empty list.
        List<ResolveInfo> adminReceivers = pm.queryBroadcastReceivers(intent, 0);
        List<String> adminPackages = new ArrayList<String>();
        int count = adminReceivers == null? 0: adminReceivers.size();
        for (int i = 0; i < count; i++) {
            adminPackages.add(adminReceivers.get(i).activityInfo.packageName);
        }
        return adminPackages;
    }

    /**
     * Must run before any check because it sets packageManager and packageName. It fills the
     * identity and version data, then runs checkAll. riskFlags and permissionCount are not cleared
     * here; each check adds to their current values.
     */
    public void load(Context context, ApplicationInfo app) {
        // Set first because loadLabel below and every check method use this field.
        this.packageManager = context.getPackageManager();
        this.uid = app.uid;
        this.label = app.loadLabel(packageManager).toString();
        this.packageName = app.packageName;

        // When BitUtil.isEven reports the flags value as even the app is filed as TYPE_USER,
        // otherwise as TYPE_SYSTEM.
        if (BitUtil.isEven(app.flags)) {
            this.category = TYPE_USER;
        } else {
            this.category = TYPE_SYSTEM;
        }

        // If the package vanishes between listing and lookup, the version and install-time fields
        // fall back to null and 0. The checks still run.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            this.versionName = packageInfo.versionName;
            this.versionCode = packageInfo.versionCode;
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            String path = applicationInfo.publicSourceDir;
            File file = new File(path);
            // Uses the APK file's modification time. File.lastModified returns 0 when the file
            // does not exist.
            this.installTime = file.lastModified();
        } catch (PackageManager.NameNotFoundException e) {
            this.versionName = null;
            this.versionCode = 0;
            this.installTime = 0;
        }

        // Risk checks run after the identity fields, since they look up permissions by
        // packageName.
        checkAll(context);
        // exclusionFlag is reset to 0 after every load.
        this.exclusionFlag = 0;
    }

    /**
     * hasCommunicationPermission is always called first, even when all four gated checks are
     * disabled, because it can set the SEND_SMS bit itself. Call, admin, falsification, debug and
     * control run on their own preference switches regardless of that result.
     */
    private void checkAll(Context context) {
        //データ通信権限がある場合だけ、入力形態や周囲の音声、メール・SMSの送受信をチェック
        if (hasCommunicationPermission(context)) {
            // Skipped entirely when the communication gate returns false, so these categories can
            // only appear for apps with an enabled communication channel.
            if (PreferenceHelper.isCheckedInput(context)) {
                checkInputMethods(context);
            }
            if (PreferenceHelper.isCheckedPersonal(context)) {
                checkPersonalData(context);
            }
            if (PreferenceHelper.isCheckedFriend(context)) {
                checkFriend(context);
            }
            if (PreferenceHelper.isCheckedMonitoring(context)) {
                checkMonitoring(context);
            }
        }
        // Everything from here on runs whether or not the app has a communication permission.
        if (PreferenceHelper.isCheckedCall(context)) {
            checkCall(context);
        }
        if (PreferenceHelper.isCheckedAdmin(context)) {
            checkAdmin(context);
        }
        if (PreferenceHelper.isCheckedFalsi(context)) {
            checkFalsification(context);
        }
        if (PreferenceHelper.isCheckedDebug(context)) {
            checkDebug(context);
        }
        if (PreferenceHelper.isCheckedControl(context)) {
            checkControl(context);
        }
    }
}
