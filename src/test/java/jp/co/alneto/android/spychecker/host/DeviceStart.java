/*
 * Starts the app's launcher activity on a simulated device and prints the app list it ends up
 * showing. The run first boots the device through the Device helper, then defines five permissions
 * and installs four packages that request them in different mixes. Only after that does it resolve
 * the launcher activity from the package manager and start it. It then waits until the first page
 * of the activity's pager holds a non-empty cursor. Finally it prints each row's name next to the
 * indicators the Device helper reads from that row.
 */
package jp.co.alneto.android.spychecker.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.alneto.android.spychecker.R;

/**
 * Starts the app in its host: this class stands in for the device. It installs a few packages,
 * launches the manifest's launcher activity, lets the first-launch scan finish and prints what the
 * app list shows. Run it with the start command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStart {

    /**
     * Robolectric runs this method as a JUnit test, so the start command is an ordinary test
     * invocation and the printed output is its result.
     */
    @Test
    public void start() throws Exception {
        // Boot comes first because every definition, install and context lookup below goes through
        // the Device helper.
        Device.boot();
        Device.definePermission("android.permission.INTERNET", null, false, "Have full network access");
        Device.definePermission("android.permission.READ_CONTACTS", "android.permission-group.CONTACTS", true, "Read your contacts");
        Device.definePermission("android.permission.SEND_SMS", "android.permission-group.SMS", true, "Send SMS messages");
        Device.definePermission("android.permission.CAMERA", "android.permission-group.CAMERA", true, "Take pictures and videos");
        Device.definePermission("android.permission.CALL_PHONE", "android.permission-group.PHONE", true, "Directly call phone numbers");

        // The four installs differ in certificate, in the boolean argument and in which defined
        // permissions they request, so the printed indicators vary from row to row.
        Device.install("com.example.messenger", "Messenger", false, Device.RELEASE_CERT,
                "android.permission.INTERNET", "android.permission.READ_CONTACTS", "android.permission.SEND_SMS");
        Device.install("com.example.dialer", "Dialer Plus", false, Device.RELEASE_CERT,
                "android.permission.CALL_PHONE");
        Device.install("com.example.devbuild", "Dev Build", false, Device.DEBUG_CERT,
                "android.permission.INTERNET", "android.permission.CAMERA");
        Device.install("com.example.gallery", "Gallery", true, Device.RELEASE_CERT,
                "android.permission.INTERNET", "android.permission.CAMERA");

        Context context = Device.context();
        // The launcher is looked up rather than named, so the run follows whichever activity the
        // manifest marks as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, which is the point where
        // its fragments exist and can be looked up by tag.
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        // The tag follows the support library's FragmentPagerAdapter pattern, "android:switcher:"
        // plus the pager id plus the page position, so position 0 selects the first page.
        ListFragment apps = (ListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // The scan ends with one insert of all apps, and the app's own row is always listed.
        Device.await(() -> ((CursorAdapter) apps.getListAdapter()).getCursor() != null
                && ((CursorAdapter) apps.getListAdapter()).getCursor().getCount() > 0);

        ListView list = apps.getListView();
        System.out.println("App list:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so every position is
            // inflated and bound even though the ListView never laid it out on screen.
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.toptext)).getText().toString();
            System.out.println("  " + name + "  " + Device.indicatorsOn(row));
        }
    }
}
