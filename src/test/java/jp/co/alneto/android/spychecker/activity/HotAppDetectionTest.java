/*
 * Covers the detection of known apps. The first screen lists the targets with their tick boxes. A
 * scan finds the installed targets and hands their names to the result screen. Each target has a
 * description with its links, and the result detail shows either the device or the packages found,
 * updated as they are removed. setUp installs two packages the scan is expected to report and a
 * third, notes, that it is not.
 */
package jp.co.alneto.android.spychecker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.host.Device;
import jp.co.alneto.android.spychecker.tools.ApplicationDataInsertUtil;

@RunWith(RobolectricTestRunner.class)
public class HotAppDetectionTest {
    private final Context context = Device.context();
    /**
     * Kept so the removal broadcasts carry the uid of the installed package.
     */
    private int airPushUid;

    @Before
    public void setUp() {
        Device.boot();
        airPushUid = Device.install("com.airpush.demo", "Wallpaper Pack", false, Device.RELEASE_CERT,
                "android.permission.INTERNET").applicationInfo.uid;
        Device.install("com.the.movie.trailer", "Movie Trailer", false, Device.RELEASE_CERT,
                "android.permission.READ_CONTACTS");
        Device.install("com.example.notes", "Notes", false, Device.RELEASE_CERT);
        // Runs after the installs so the provider holds rows for them.
        new ApplicationDataInsertUtil(context).dbInsert(context);
    }

    private static View row(ListView list, int position) {
        // A fresh row view is built on each call, so a later call shows the state the adapter
        // keeps, not one left on an earlier view.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void detectScreenListsTheTargetsTickedAndNeedsOneTicked() {
        HotAppDetectActivity activity = Robolectric.buildActivity(HotAppDetectActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);

        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            names.add(text(row, R.id.hot_app_name));
            // Every target starts ticked, and each change of the tick rewrites the row's summary.
            assertTrue(((CheckBox) row.findViewById(R.id.hot_app_searching_check)).isChecked());
            CheckBox check = (CheckBox) row.findViewById(R.id.hot_app_searching_check);
            check.setChecked(false);
            assertEquals(context.getString(R.string.hot_app_summary_search_no_target), text(row, R.id.hot_app_summary));
            check.setChecked(true);
            assertEquals(context.getString(R.string.hot_app_summary_search_target), text(row, R.id.hot_app_summary));
            // Each row is left unticked, so the search below runs with no target ticked and must
            // only show a toast and start nothing.
            check.setChecked(false);
        }
        // The list holds all three targets, whether their packages are installed or not.
        assertEquals(Arrays.asList("Carrier IQ", "AirPush", "The Movie"), names);

        activity.findViewById(R.id.search_button).performClick();
        assertEquals(context.getString(R.string.toast_check_hot_app), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void detectFindsTheInstalledTargetsAndListsThem() {
        HotAppDetectActivity activity = Robolectric.buildActivity(HotAppDetectActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);

        activity.findViewById(R.id.search_button).performClick();
        // While the scan runs, the button and the tick boxes are disabled.
        assertFalse(activity.findViewById(R.id.search_button).isEnabled());
        assertFalse(row(list, 0).findViewById(R.id.hot_app_searching_check).isEnabled());
        // The scan ends with the activity finishing, so the test waits on isFinishing before
        // reading the started intent.
        Device.await(activity::isFinishing);

        Intent found = shadowOf(activity).getNextStartedActivity();
        // Only the two installed targets come back, in list order; the first target is not
        // reported.
        assertEquals(Arrays.asList("AirPush", "The Movie"),
                Arrays.asList(found.getStringArrayExtra("EXTRA_RESULT_LIST")));
        HotAppDetectResultActivity results =
                Robolectric.buildActivity(HotAppDetectResultActivity.class, found).setup().get();
        ListView resultList = (ListView) results.findViewById(android.R.id.list);
        assertEquals(2, resultList.getAdapter().getCount());
        assertEquals("AirPush", text(row(resultList, 0), R.id.hot_app_name));
        // Each result row reads as detected.
        assertEquals(context.getString(R.string.hot_app_detected), text(row(resultList, 0), R.id.hot_app_summary));
    }

    @Test
    public void infoRowOpensTheDescriptionWithLinks() {
        HotAppDetectActivity activity = Robolectric.buildActivity(HotAppDetectActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Row 1 is the second target; its info button opens that target's description.
        row(list, 1).findViewById(R.id.hot_app_info).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();

        HotAppDetailActivity detail = Robolectric.buildActivity(HotAppDetailActivity.class, intent).setup().get();
        assertEquals("AirPush", text(detail.getWindow().getDecorView(), R.id.app_name));
        assertEquals(context.getString(R.string.hot_app_air_push_description),
                text(detail.getWindow().getDecorView(), R.id.detail_description));
        LinearLayout links = (LinearLayout) detail.findViewById(R.id.url_area);
        // Three links, each a TextView whose text carries one URLSpan.
        assertEquals(3, links.getChildCount());
        for (int i = 0; i < links.getChildCount(); i++) {
            Spanned link = (Spanned) ((TextView) links.getChildAt(i)).getText();
            assertEquals(1, link.getSpans(0, link.length(), URLSpan.class).length);
        }
    }

    @Test
    public void resultDetailShowsTheDeviceOrTheDetectedAppsUntilUninstalled() {
        // Gives the carrier field a known value to compare against.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperatorName("Example Mobile");
        // Starts the result screen with a name list directly, without running a scan.
        Intent found = new Intent(context, HotAppDetectResultActivity.class)
                .putExtra("EXTRA_RESULT_LIST", new String[]{"Carrier IQ", "AirPush"});
        HotAppDetectResultActivity results =
                Robolectric.buildActivity(HotAppDetectResultActivity.class, found).setup().get();
        ListView resultList = (ListView) results.findViewById(android.R.id.list);

        resultList.performItemClick(null, 0, 0);
        HotAppDetectResultDetailActivity carrierIq = Robolectric.buildActivity(
                HotAppDetectResultDetailActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
        View screen = carrierIq.getWindow().getDecorView();
        // The first target's detail shows the device area, filled from Build and the network
        // operator name.
        assertEquals(View.VISIBLE, carrierIq.findViewById(R.id.device_info_area).getVisibility());
        assertEquals(Build.MODEL, text(screen, R.id.model));
        assertEquals(Build.VERSION.RELEASE, text(screen, R.id.version));
        assertEquals(Build.BRAND, text(screen, R.id.brand));
        assertEquals("Example Mobile", text(screen, R.id.carrier));
        assertEquals(context.getString(R.string.hot_app_detected), text(screen, R.id.detect_result));

        resultList.performItemClick(null, 1, 1);
        HotAppDetectResultDetailActivity airPush = Robolectric.buildActivity(
                HotAppDetectResultDetailActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
        // The second target's detail hides the device area and lists the installed package that
        // matches it.
        assertEquals(View.GONE, airPush.findViewById(R.id.device_info_area).getVisibility());
        ListView detected = (ListView) airPush.findViewById(R.id.detect_app_list);
        assertEquals(1, detected.getAdapter().getCount());
        assertEquals("Wallpaper Pack", text(row(detected, 0), android.R.id.text1));
        assertEquals("com.airpush.demo", text(row(detected, 0), android.R.id.text2));

        // Tapping a detected package starts the platform uninstall for it.
        detected.performItemClick(null, 0, 0);
        Intent uninstall = shadowOf(airPush).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.airpush.demo", uninstall.getDataString());

        // The removal sent during an update leaves the app listed.
        Device.broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.airpush.demo"))
                .putExtra(Intent.EXTRA_UID, airPushUid).putExtra(Intent.EXTRA_REPLACING, true));
        assertEquals(1, ((ListView) airPush.findViewById(R.id.detect_app_list)).getAdapter().getCount());

        // The package is taken out of the package manager before the broadcast without
        // EXTRA_REPLACING is sent, as on a real uninstall.
        shadowOf(context.getPackageManager()).removePackage("com.airpush.demo");
        Device.broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.airpush.demo"))
                .putExtra(Intent.EXTRA_UID, airPushUid));
        detected = (ListView) airPush.findViewById(R.id.detect_app_list);
        // With its only package gone, the list is empty and the empty view shows.
        assertEquals(0, detected.getAdapter().getCount());
        assertEquals(View.VISIBLE, airPush.findViewById(android.R.id.empty).getVisibility());
    }
}
