package jp.co.alneto.android.spychecker.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import jp.co.alneto.android.spychecker.R;

/**
 * Stands in for the device that the app runs on, under Robolectric: it installs packages with
 * their labels, granted permissions and signing certificates, defines the platform's permissions,
 * and runs the main looper while the app's background work finishes.
 */
public final class Device {
    public static final String DEBUG_CERT = "debug.der";
    public static final String RELEASE_CERT = "release.der";

    /** The list row's indicator views, each with its "on" image and what it tells. */
    private static final Object[][] INDICATORS = {
            {R.id.is_input, R.drawable.icon_method_on, "input method"},
            {R.id.is_personal, R.drawable.icon_personal_on, "personal information"},
            {R.id.is_friends, R.drawable.icon_friends_on, "friends"},
            {R.id.is_monitor, R.drawable.icon_monitoring_on, "monitoring"},
            {R.id.is_call, R.drawable.icon_phone_on, "phone calls"},
            {R.id.is_sms, R.drawable.icon_sms_on, "SMS"},
            {R.id.is_device, R.drawable.icon_admin_on, "device admin"},
            {R.id.is_falsi, R.drawable.icon_falsi_on, "falsification"},
            {R.id.is_debug, R.drawable.icon_debug_on, "debug"},
            {R.id.is_control, R.drawable.icon_control_on, "control"},
    };

    private static int nextUid = 10100;

    private Device() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static PackageManager packageManager() {
        return context().getPackageManager();
    }

    /** Signs the app's own package, as every package on a device is signed. */
    public static void boot() {
        shadowOf(packageManager()).getInternalMutablePackageInfo(context().getPackageName())
                .signatures = new Signature[]{certificate(RELEASE_CERT)};
    }

    /** Installs a package that requests, and was granted, the given permissions. */
    public static PackageInfo install(String packageName, String label, boolean preInstalled,
                                      String cert, String... permissions) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        app.flags = preInstalled ? ApplicationInfo.FLAG_SYSTEM : 0;
        app.uid = nextUid++;
        app.sourceDir = app.publicSourceDir = apkFile(packageName, app.uid);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.versionCode = 1;
        info.applicationInfo = app;
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        info.signatures = new Signature[]{certificate(cert)};
        shadowOf(packageManager()).installPackage(info);
        return info;
    }

    /** Defines a permission of the platform with its group, label and description. */
    public static void definePermission(String name, String group, boolean dangerous, String label) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.packageName = "android";
        info.group = group;
        info.protectionLevel = dangerous
                ? PermissionInfo.PROTECTION_DANGEROUS : PermissionInfo.PROTECTION_NORMAL;
        info.nonLocalizedLabel = label;
        info.nonLocalizedDescription = "Allows the app to " + label.toLowerCase() + ".";
        shadowOf(packageManager()).addPermissionInfo(info);
        if (group != null) {
            PermissionGroupInfo groupInfo = new PermissionGroupInfo();
            groupInfo.name = group;
            groupInfo.packageName = "android";
            groupInfo.nonLocalizedLabel = group.substring(group.lastIndexOf('.') + 1);
            shadowOf(packageManager()).addPermissionGroupInfo(groupInfo);
        }
    }

    /** The package's APK file, modified later for each later install. */
    private static String apkFile(String packageName, int uid) {
        try {
            File apk = File.createTempFile(packageName, ".apk");
            apk.deleteOnExit();
            apk.setLastModified(1700000000000L + uid * 1000L);
            return apk.getPath();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Signature certificate(String name) {
        try (InputStream in = Device.class.getResourceAsStream("/certs/" + name)) {
            return new Signature(in.readAllBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends a package broadcast as the system does: to each receiver that the manifest declares
     * for it, then to the registered ones.
     */
    public static void broadcast(Intent intent) {
        for (ResolveInfo receiver : packageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor()
                        .newInstance()).onReceive(context(), intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        context().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; the app's loaders and tasks work on other
     * threads and post their results there.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The indicators that an app-list row shows as on. */
    public static List<String> indicatorsOn(View row) {
        List<String> on = new ArrayList<String>();
        for (Object[] indicator : INDICATORS) {
            ImageView view = (ImageView) row.findViewById((Integer) indicator[0]);
            if (view.getVisibility() == View.VISIBLE && view.getDrawable() != null
                    && shadowOf(view.getDrawable()).getCreatedFromResId() == (Integer) indicator[1]) {
                on.add((String) indicator[2]);
            }
        }
        return on;
    }
}
