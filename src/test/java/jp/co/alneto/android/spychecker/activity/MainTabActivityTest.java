/*
 * Drives the main two-tab screen under Robolectric against a fake device that setUp fills with
 * three packages. The tests cover the app list, the excluded list, context-menu actions, the
 * refresh action, returning from settings, the options menu and the settings defaults. Each test
 * writes its preferences through put before calling launch, which builds the activity and waits on
 * the main looper until both tabs have data. The helpers tab, row, names and idOf read back the
 * pager's fragments and the rows their adapters build. assertListed polls because the lists reload
 * on their own after a change.
 */
package jp.co.alneto.android.spychecker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.dialog.AboutActivity;
import jp.co.alneto.android.spychecker.host.Device;
import jp.co.alneto.android.spychecker.preferences.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    /**
     * Requested by the beta and gamma installs here and by the delta install in the refresh test.
     */
    private static final String INTERNET = "android.permission.INTERNET";
    /**
     * The same application context that Device installs packages into and whose default
     * preferences put writes.
     */
    private final Context context = Device.context();
    /**
     * Kept from launch so a test can later drive the activity's lifecycle by hand, as the
     * settings-return test does.
     */
    private ActivityController<MainTabActivity> controller;

    @Before
    public void setUp() {
        // Signs the app's own package before any install, so it carries a certificate like the
        // packages installed after it.
        Device.boot();
        Device.install("com.example.beta", "Beta", false, Device.RELEASE_CERT,
                INTERNET, "android.permission.READ_CONTACTS", "android.permission.WRITE_SETTINGS");
        Device.install("com.example.alpha", "Alpha", false, Device.RELEASE_CERT,
                "android.permission.CALL_PHONE");
        // Gamma is installed with the pre-installed flag, and the default lists leave it out until
        // the settings-return test turns on the pre-install preference.
        Device.install("com.example.gamma", "Gamma", true, Device.RELEASE_CERT, INTERNET);
    }

    /**
     * A Boolean is stored as a boolean and any other value is cast to String, so another type
     * would throw ClassCastException. commit is synchronous, so the value is in place before
     * launch builds the activity.
     */
    private void put(int key, Object value) {
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(context.getString(key), (Boolean) value);
        } else {
            editor.putString(context.getString(key), (String) value);
        }
        editor.commit();
    }

    private MainTabActivity launch() {
        // setup takes the activity through create, start, resume and visible, so its fragments and
        // loaders exist afterwards.
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity activity = controller.get();
        // Loaders fill the lists off the main thread, so this waits until the app tab's cursor has
        // at least one row and the excluded tab's cursor exists, even if it is empty.
        Device.await(() -> ((CursorAdapter) tab(activity, 0).getListAdapter()).getCursor() != null
                && ((CursorAdapter) tab(activity, 0).getListAdapter()).getCursor().getCount() > 0
                && ((CursorAdapter) tab(activity, 1).getListAdapter()).getCursor() != null);
        return activity;
    }

    private static ListFragment tab(MainTabActivity activity, int position) {
        // The pager tags each fragment as "android:switcher:" plus the pager's view id and the
        // page position, so position 0 is the app tab and 1 is the excluded tab.
        return (ListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /**
     * Builds each row fresh from the adapter and compares its top text with the name; returns null
     * when no row matches.
     */
    private static View row(ListFragment fragment, String name) {
        ListView list = fragment.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.toptext)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Labels in adapter order, which is the order the list shows.
     */
    private static List<String> names(ListFragment fragment) {
        List<String> names = new ArrayList<String>();
        ListView list = fragment.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.toptext)).getText().toString());
        }
        return names;
    }

    /** Waits for the list to show these names, as it reloads on its own after each change. */
    private static void assertListed(ListFragment fragment, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // Polls until the labels match in exact order, because the lists reload on their own.
            Device.await(() -> names(fragment).equals(want));
        } catch (AssertionError timedOut) {
            // A timeout's bare AssertionError is replaced by this assertEquals, so the failure
            // shows the expected and actual lists.
            assertEquals(want, names(fragment));
        }
    }

    /**
     * The row's adapter item id is what the context-menu calls below carry as the menu info's id.
     */
    private static long idOf(ListFragment fragment, String name) {
        ListView list = fragment.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.toptext)).getText().toString())) {
                return list.getAdapter().getItemId(i);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * The menu info has no view and position 0, so only rowId tells the fragment's
     * onContextItemSelected which app was chosen.
     */
    private static MenuItem contextItem(int id, String title, long rowId) {
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
        // RoboMenuItem is subclassed because the fragment reads the info from getMenuInfo, as it
        // would on a real context-menu item.
        RoboMenuItem item = new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        // Callers pass an empty title where only the id matters, and the exclude or not-exclude
        // label when they send id 6.
        item.setTitle(title);
        return item;
    }

    @Test
    public void firstLaunchListsUserAppsInChosenOrderWithEnabledIndicators() {
        put(R.string.pref_apk_list_sort_order_key, "Name (Z to A)");
        put(R.string.pref_check_friend_key, false);

        MainTabActivity activity = launch();
        ListFragment apps = tab(activity, 0);

        assertListed(apps, "Risk Checker", "Beta", "Alpha");
        View beta = row(apps, "Beta");
        // indicatorsOn counts an indicator only when it is visible and its drawable was created
        // from that indicator's "on" image.
        assertEquals(Arrays.asList("personal information"), Device.indicatorsOn(beta));
        assertEquals(View.GONE, beta.findViewById(R.id.is_friends).getVisibility());
        assertEquals(View.GONE, beta.findViewById(R.id.is_control).getVisibility());
        assertEquals(Arrays.asList("phone calls"), Device.indicatorsOn(row(apps, "Alpha")));
    }

    @Test
    public void excludedTabListsTheAppsExcludedBefore() {
        // The exclusion is stored before launch, so the first load already places Beta on the
        // excluded tab.
        PreferenceHelper.setExcludePackageList(context, new ArrayList<String>(Arrays.asList("com.example.beta")));

        MainTabActivity activity = launch();

        assertListed(tab(activity, 0), "Alpha", "Risk Checker");
        assertListed(tab(activity, 1), "Beta");
    }

    @Test
    public void contextMenuMovesAppsBetweenTabsAndStartsTheirIntents() {
        // Registers a launcher activity for Alpha only, so the launch menu item has a component to
        // start.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.alpha";
        launcher.activityInfo.name = "com.example.alpha.Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        MainTabActivity activity = launch();
        ListFragment apps = tab(activity, 0);
        ListFragment excluded = tab(activity, 1);
        long alpha = idOf(apps, "Alpha");

        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Calls the fragment's context-menu hook directly with a real ContextMenuBuilder, so the
        // header title and the item order can be read back.
        apps.onCreateContextMenu(menu, apps.getListView(), new AdapterView.AdapterContextMenuInfo(null, 0, alpha));
        assertEquals("Alpha", menu.getHeaderTitle().toString());
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        // Five items in this fixed order; on the app tab the exclude item is the fourth.
        assertEquals(Arrays.asList(context.getString(R.string.menu_uninstall_app),
                context.getString(R.string.menu_app_manager), context.getString(R.string.menu_google_play),
                context.getString(R.string.menu_exclude_app), context.getString(R.string.menu_launch_app)), titles);

        // Ids 7 to 10 are fired in turn, and each must start one activity, which
        // getNextStartedActivity takes in order. 7 gives ACTION_DELETE on the package URI, 8 the
        // registered launcher component, 9 data ending in "?id=" plus the package, and 10 the
        // application-details settings screen.
        apps.onContextItemSelected(contextItem(7, "", alpha));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.alpha", uninstall.getDataString());
        apps.onContextItemSelected(contextItem(8, "", alpha));
        assertEquals("com.example.alpha.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        apps.onContextItemSelected(contextItem(9, "", alpha));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("?id=com.example.alpha"));
        apps.onContextItemSelected(contextItem(10, "", alpha));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.example.alpha", settings.getDataString());

        // Excluding Alpha moves it to the excluded tab and drops it from the app tab; both lists
        // reload on their own, so each is polled.
        apps.onContextItemSelected(contextItem(6, context.getString(R.string.menu_exclude_app), alpha));
        assertListed(excluded, "Alpha");
        assertListed(apps, "Beta", "Risk Checker");

        // The not-exclude item on the excluded tab, with the same id 6, brings Alpha back.
        // assertListed with no names then waits for an empty excluded list.
        excluded.onContextItemSelected(contextItem(6, context.getString(R.string.menu_not_exclude_app), alpha));
        assertListed(apps, "Alpha", "Beta", "Risk Checker");
        assertListed(excluded);
    }

    @Test
    public void refreshRescansAllAppsKeepingExclusionsAndShowsItsState() {
        MainTabActivity activity = launch();
        ListFragment apps = tab(activity, 0);
        apps.onContextItemSelected(contextItem(6, context.getString(R.string.menu_exclude_app), idOf(apps, "Beta")));
        assertListed(tab(activity, 1), "Beta");
        // Delta is installed after launch, so it can appear only through a rescan.
        Device.install("com.example.delta", "Delta", false, Device.RELEASE_CERT, INTERNET);
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh);

        // Right after the click the refresh item carries an action view, which the test reads as
        // the scan in progress. Its removal marks the end of the scan.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertNotNull(refresh.getActionView());

        Device.await(() -> refresh.getActionView() == null);
        // Delta joins the app tab in name order, while Beta stays on the excluded tab across the
        // rescan.
        assertListed(apps, "Alpha", "Delta", "Risk Checker");
        assertListed(tab(activity, 1), "Beta");
    }

    @Test
    public void backFromSettingsRequeriesOrRescansAsTheSettingsChanged() {
        MainTabActivity activity = launch();
        ListFragment apps = tab(activity, 0);

        // Pausing, saving state and stopping, then restarting, imitates a trip to the settings
        // screen while the preferences change underneath.
        controller.pause().saveInstanceState(new Bundle()).stop();
        put(R.string.pref_apk_list_sort_order_key, "Name (Z to A)");
        put(R.string.pref_check_control_key, true);
        controller.restart().start().resume();
        // Re-sorting to Z to A and turning on the control check must re-order the same rows and
        // add Beta's control indicator, so both are polled together.
        Device.await(() -> names(apps).equals(Arrays.asList("Risk Checker", "Beta", "Alpha"))
                && Device.indicatorsOn(row(apps, "Beta")).contains("control"));

        controller.pause().saveInstanceState(new Bundle()).stop();
        // After the pre-install preference is turned on the app tab lists only Gamma, the one
        // package installed with the system flag.
        put(R.string.pref_pre_install_key, true);
        controller.restart().start().resume();
        assertListed(apps, "Gamma");
    }

    @Test
    public void menuOpensEachScreen() {
        MainTabActivity activity = launch();
        // items and screens are parallel arrays: each menu id is paired with the activity class it
        // must start.
        int[] items = {R.id.menu_hot_app_detect, R.id.menu_setting, R.id.menu_help, R.id.menu_about,
                R.id.menu_search_permission};
        Class<?>[] screens = {HotAppDetectActivity.class, SettingActivity.class, HelpActivity.class,
                AboutActivity.class, GrantedPermListActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // HelpActivity is built on its own to check that the first child of its first content view
        // shows the help text.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        View helpText = ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(context.getString(R.string.help_text),
                ((TextView) ((android.view.ViewGroup) helpText).getChildAt(0)).getText().toString());
    }

    @Test
    public void settingsOpenWithTheDefaultsThatTheAppReads() {
        // checks and read are parallel arrays of fifteen entries. Each value is read through
        // PreferenceHelper before the settings screen exists, so it is the helper's own default.
        int[] checks = {R.string.pref_check_input_key, R.string.pref_check_personal_key,
                R.string.pref_check_friend_key, R.string.pref_check_monitoring_key,
                R.string.pref_check_call_key, R.string.pref_check_sendsms_key,
                R.string.pref_check_admin_key, R.string.pref_check_falsi_key,
                R.string.pref_check_debug_key, R.string.pref_check_control_key,
                R.string.pref_check_connection_internet_key, R.string.pref_check_connection_sms_key,
                R.string.pref_check_connection_bluetooth_key, R.string.pref_check_connection_nfc_key,
                R.string.pref_check_connection_transmit_ir_key};
        boolean[] read = {PreferenceHelper.isCheckedInput(context), PreferenceHelper.isCheckedPersonal(context),
                PreferenceHelper.isCheckedFriend(context), PreferenceHelper.isCheckedMonitoring(context),
                PreferenceHelper.isCheckedCall(context), PreferenceHelper.isCheckedSendSms(context),
                PreferenceHelper.isCheckedAdmin(context), PreferenceHelper.isCheckedFalsi(context),
                PreferenceHelper.isCheckedDebug(context), PreferenceHelper.isCheckedControl(context),
                PreferenceHelper.isCheckedInternet(context), PreferenceHelper.isCheckedSms(context),
                PreferenceHelper.isCheckedBluetooth(context), PreferenceHelper.isCheckedNfc(context),
                PreferenceHelper.isCheckedTransmitIr(context)};
        String apkOrder = PreferenceHelper.getApkListSortOrder(context);
        String excludeOrder = PreferenceHelper.getExcludeListSortOrder(context);
        boolean preInstall = PreferenceHelper.getPreInstall(context);

        // Building the settings activity inflates its preference screen, whose widgets must open
        // with the values the helper read.
        PreferenceScreen screen = Robolectric.buildActivity(SettingActivity.class).setup().get()
                .getPreferenceScreen();

        for (int i = 0; i < checks.length; i++) {
            Preference check = screen.findPreference(context.getString(checks[i]));
            // The key is the assertion message, so a failure names the preference that disagrees.
            assertEquals(context.getString(checks[i]), read[i], ((CheckBoxPreference) check).isChecked());
        }
        assertEquals(preInstall, ((CheckBoxPreference) screen.findPreference(
                context.getString(R.string.pref_pre_install_key))).isChecked());
        assertEquals(apkOrder, ((ListPreference) screen.findPreference(
                context.getString(R.string.pref_apk_list_sort_order_key))).getValue());
        assertEquals(excludeOrder, ((ListPreference) screen.findPreference(
                context.getString(R.string.pref_exclude_list_sort_order_key))).getValue());
    }
}
