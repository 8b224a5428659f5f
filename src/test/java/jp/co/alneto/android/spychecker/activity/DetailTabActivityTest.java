/*
 * Runs the app-detail screen against a fake device. Each test installs three packages, records
 * them in the provider, then opens DetailTabActivity for one row by its id. It checks the header,
 * the three tabs and the action buttons. Tabs are reached through page, which selects a tab and
 * returns the view of the pager fragment behind it. The main looper is idled after each step so
 * that posted loads and page changes have run before a view is read.
 */
package jp.co.alneto.android.spychecker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.dialog.DialogActivity;
import jp.co.alneto.android.spychecker.host.Device;
import jp.co.alneto.android.spychecker.provider.ApkInfosContract;
import jp.co.alneto.android.spychecker.provider.ProviderDao;
import jp.co.alneto.android.spychecker.tools.ApplicationDataInsertUtil;

@RunWith(RobolectricTestRunner.class)
public class DetailTabActivityTest {
    private final Context context = Device.context();

    @Before
    public void setUp() {
        Device.boot();
        // The boolean marks a permission dangerous, as the detail-tab test expects: both true ones
        // land in the dangerous section, and INTERNET, which has no group, lands in the normal one
        // under the default group.
        Device.definePermission("android.permission.INTERNET", null, false, "Have full network access");
        Device.definePermission("android.permission.READ_CONTACTS", "android.permission-group.CONTACTS", true, "Read your contacts");
        Device.definePermission("android.permission.SEND_SMS", "android.permission-group.SMS", true, "Send SMS messages");
        // The mailer requests all three permissions and drives the non-empty paths. Plain requests
        // none and drives the empty states. The system tool is flagged pre-installed, which hides
        // its uninstall button.
        Device.install("com.example.mailer", "Mailer", false, Device.RELEASE_CERT, "android.permission.INTERNET",
                "android.permission.READ_CONTACTS", "android.permission.SEND_SMS");
        Device.install("com.example.plain", "Plain", false, Device.RELEASE_CERT);
        Device.install("com.example.system", "System Tool", true, Device.RELEASE_CERT, "android.permission.INTERNET");
        // Runs after every install, since idOf and open look up the rows it writes.
        new ApplicationDataInsertUtil(context).dbInsert(context);
    }

    /**
     * Assumes the package has a row; with none, getLong fails on the empty cursor.
     */
    private long idOf(String packageName) {
        Cursor c = context.getContentResolver().query(ApkInfosContract.CONTENT_URI, null,
                "apk_package_name=?", new String[]{packageName}, null);
        c.moveToFirst();
        long id = c.getLong(c.getColumnIndex("_id"));
        c.close();
        return id;
    }

    private DetailTabActivity open(String packageName) {
        Intent intent = new Intent(context, DetailTabActivity.class)
                .putExtra("APK_INFO_ID", idOf(packageName)).putExtra("APK_EXCLUDE_FLAG", 0);
        // setup drives create, start and resume, so the views exist by the time the looper is
        // idled.
        DetailTabActivity activity = Robolectric.buildActivity(DetailTabActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View page(DetailTabActivity activity, int position) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(position);
        shadowOf(Looper.getMainLooper()).idle();
        // This is the tag FragmentPagerAdapter gives its pages, "android:switcher:<pager
        // id>:<position>", so the fragment for the selected tab is found without a reference to
        // the adapter.
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return fragment.getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void headerShowsTheAppsIconNamePackageAndVersion() {
        DetailTabActivity activity = open("com.example.mailer");

        assertEquals("Mailer", text(activity.getWindow().getDecorView(), R.id.apkName));
        assertEquals("com.example.mailer", text(activity.getWindow().getDecorView(), R.id.apkPackageName));
        assertEquals(context.getString(R.string.apk_detail_version_name) + "1.0",
                text(activity.getWindow().getDecorView(), R.id.apkVersionName));
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.apkIcon)).getDrawable());
    }

    @Test
    public void analysisTabShowsEachRiskExpandedWithItsReasonsAndTheSummary() {
        View analysis = page(open("com.example.mailer"), 0);
        ExpandableListView list = (ExpandableListView) analysis.findViewById(R.id.result_listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        List<String> groups = new ArrayList<String>();
        List<String> children = new ArrayList<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Every group must already be expanded when the tab opens, not only after a tap.
            assertTrue(list.isGroupExpanded(g));
            groups.add(text(adapter.getGroupView(g, true, null, list), android.R.id.text1));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                children.add(text(adapter.getChildView(g, c, c == 0, null, list), android.R.id.text1));
            }
        }
        // The three expected groups follow from the mailer's two dangerous permissions:
        // READ_CONTACTS is expected to account for the friend and personal groups, and SEND_SMS
        // for the SMS one. INTERNET adds no group, and the three reasons come back in the same
        // order.
        assertEquals(Arrays.asList(context.getString(R.string.reason_read_friend),
                context.getString(R.string.reason_read_personal), context.getString(R.string.reason_sms)), groups);
        assertEquals(Arrays.asList(context.getString(R.string.reason_read_contacts_friend),
                context.getString(R.string.reason_read_contacts), context.getString(R.string.reason_sms_detail)), children);
        // One footer holds the summary text; the plain app's check below reads it through
        // result_footer.
        assertEquals(1, list.getFooterViewsCount());

        View plain = page(open("com.example.plain"), 0);
        // With no permissions there is no risk group, and the footer shows the OK summary.
        assertEquals(context.getString(R.string.ok_summary), text(plain, R.id.result_footer));
        assertEquals(0, ((ExpandableListView) plain.findViewById(R.id.result_listview))
                .getExpandableListAdapter().getGroupCount());
    }

    private static List<String> rows(LinearLayout section) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < section.getChildCount(); i++) {
            View row = section.getChildAt(i);
            rows.add(text(row, R.id.permission_group) + ": " + text(row, R.id.permission_list));
        }
        return rows;
    }

    @Test
    public void detailTabShowsDangerousAndNormalPermissionsByGroup() {
        View detail = page(open("com.example.mailer"), 1);

        // Each row reads "group label: permission labels". Groups sort by name in a TreeMap, so
        // the CONTACTS group comes before the SMS group. INTERNET has no group and lands under the
        // default group's label.
        assertEquals(Arrays.asList("CONTACTS: Read your contacts", "SMS: Send SMS messages"),
                rows((LinearLayout) detail.findViewById(R.id.dangerous_perms_list)));
        assertEquals(Arrays.asList(context.getString(R.string.default_permission_group) + ": Have full network access"),
                rows((LinearLayout) detail.findViewById(R.id.non_dangerous_perms_list)));
        // no_permission is hidden while any permission is listed, and shown for plain, which
        // requests none.
        assertEquals(View.GONE, detail.findViewById(R.id.no_permission).getVisibility());

        View plain = page(open("com.example.plain"), 1);
        assertEquals(View.VISIBLE, plain.findViewById(R.id.no_permission).getVisibility());
    }

    @Test
    public void permissionTabListsTheNamesAndATapShowsOnesDetails() {
        ListView list = (ListView) page(open("com.example.mailer"), 2).findViewById(android.R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        // The names follow the order the package requested them in setUp.
        assertEquals(Arrays.asList("android.permission.INTERNET", "android.permission.READ_CONTACTS",
                "android.permission.SEND_SMS"), names);

        // Position 1 is READ_CONTACTS, so the dialog must show its group. Each value sits in the
        // textview_value child of its row.
        list.performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("android.permission.READ_CONTACTS", text(dialog.findViewById(R.id.perm_detail_name), R.id.textview_value));
        assertEquals("Read your contacts", text(dialog.findViewById(R.id.perm_detail_label), R.id.textview_value));
        assertEquals("android.permission-group.CONTACTS", text(dialog.findViewById(R.id.perm_detail_group), R.id.textview_value));
        assertEquals("Allows the app to read your contacts.",
                text(dialog.findViewById(R.id.perm_detail_description), R.id.textview_value));
    }

    private int exclusionFlag(String packageName) {
        return ProviderDao.getAppInfoById(context, idOf(packageName)).exclusionFlag;
    }

    @Test
    public void excludeButtonAsksFirstAndOnlyOkExcludes() {
        // Cancel runs before OK on purpose. setUp runs once per test, not once per loop, so after
        // an OK the row would already carry flag 1 and the cancel check could not pass.
        for (int answer : new int[]{R.id.btnCancelTaoLibDialog, R.id.btnOkTaoLibDialog}) {
            DetailTabActivity activity = open("com.example.mailer");
            activity.findViewById(R.id.exclude_button).performClick();
            Intent ask = shadowOf(activity).getNextStartedActivity();
            assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
            assertEquals(context.getString(R.string.exclude_confirm_message), ask.getStringExtra("EXTRA_MESSAGE"));

            // The confirmation goes through DialogActivity. The started activity is not run by
            // itself, so it is built here and its result is fed back by hand with receiveResult.
            DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
            dialog.findViewById(answer).performClick();
            shadowOf(activity).receiveResult(ask, shadowOf(dialog).getResultCode(), null);

            boolean ok = answer == R.id.btnOkTaoLibDialog;
            assertEquals(ok ? 1 : 0, exclusionFlag("com.example.mailer"));
            // Only OK sets exclusionFlag to 1 and finishes the detail screen; cancel leaves both
            // untouched.
            assertEquals(ok, activity.isFinishing());
        }
    }

    @Test
    public void uninstallAndWebSearchButtonsStartTheirIntents() {
        DetailTabActivity activity = open("com.example.mailer");
        activity.findViewById(R.id.uninstall_button).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.mailer", uninstall.getDataString());
        // Starting the uninstall also finishes the detail screen.
        assertTrue(activity.isFinishing());
        // The pre-installed app's button is made INVISIBLE, not GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, open("com.example.system").findViewById(R.id.uninstall_button).getVisibility());

        // With checkActivities on, an intent that no activity resolves cannot be started, so the
        // first web-search tap must fall back to the not-found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        DetailTabActivity noBrowser = open("com.example.mailer");
        noBrowser.findViewById(R.id.web_search_button).performClick();
        assertEquals(context.getString(R.string.toast_browser_app_not_found), ShadowToast.getTextOfLatestToast());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Search";
        // Registering a handler for ACTION_WEB_SEARCH lets the same button start the search, with
        // the app's label as the query.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_WEB_SEARCH), browser);
        noBrowser.findViewById(R.id.web_search_button).performClick();
        Intent search = shadowOf(noBrowser).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("Mailer", search.getStringExtra(SearchManager.QUERY));
    }
}
