/*
 * Checks the granted-permission flow on a fake device: two installed apps and four defined
 * permissions, then the app's data insert. The test then opens the grouped permission list and
 * filters it through the search view. It ends with the list of apps holding a permission and the
 * detail screen for one of them, each step building the next activity from the intent the previous
 * one started.
 */
package jp.co.alneto.android.spychecker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.host.Device;
import jp.co.alneto.android.spychecker.provider.ProviderDao;
import jp.co.alneto.android.spychecker.tools.ApplicationDataInsertUtil;

@RunWith(RobolectricTestRunner.class)
public class PermissionSearchTest {
    private final Context context = Device.context();

    /**
     * Renders each row as "[header] name count" when the row's group header is visible, or as
     * "name count" when it is not, so group boundaries show up in the strings.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.id.header);
            rows.add((header.getVisibility() == View.VISIBLE ? "[" + header.getText() + "] " : "")
                    + ((TextView) row.findViewById(android.R.id.text1)).getText() + " "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    @Test
    public void searchListsGrantedPermissionsByGroupFiltersAndLeadsToTheApps() {
        Device.boot();
        // Two permissions have a group and two have none. INTERNET is granted to both apps, and
        // each other permission to only one.
        Device.definePermission("android.permission.INTERNET", null, false, "Have full network access");
        Device.definePermission("android.permission.READ_CONTACTS", "android.permission-group.CONTACTS", true, "Read your contacts");
        Device.definePermission("android.permission.CAMERA", "android.permission-group.CAMERA", true, "Take pictures");
        Device.definePermission("android.permission.WAKE_LOCK", null, false, "Prevent phone from sleeping");
        Device.install("com.example.zeta", "Zeta Chat", false, Device.RELEASE_CERT,
                "android.permission.INTERNET", "android.permission.READ_CONTACTS", "android.permission.WAKE_LOCK");
        Device.install("com.example.alpha", "Alpha Cam", false, Device.RELEASE_CERT,
                "android.permission.INTERNET", "android.permission.CAMERA");
        // Runs the app's data insert before the list activity starts, so the list has rows to
        // load.
        new ApplicationDataInsertUtil(context).dbInsert(context);

        GrantedPermListActivity activity = Robolectric.buildActivity(GrantedPermListActivity.class).setup().get();
        GrantedPermsListFragment fragment = (GrantedPermsListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.granted_perms_fragment);
        ListView list = fragment.getListView();
        // Four rows, one per granted permission: the grouped ones come first in group-name order,
        // and the two ungrouped ones share a "No group" header.
        Device.await(() -> list.getAdapter().getCount() == 4);
        String noGroup = context.getString(R.string.no_group);
        List<String> rows = rows(list);
        assertEquals(Arrays.asList("[android.permission-group.CAMERA] android.permission.CAMERA 1",
                "[android.permission-group.CONTACTS] android.permission.READ_CONTACTS 1"), rows.subList(0, 2));
        // The two rows without a group come in either order, under one "No group" header.
        assertEquals("[" + noGroup + "] ", rows.get(2).substring(0, noGroup.length() + 3));
        // Only the first row of a group shows its header, so the second ungrouped row has none.
        assertFalse(rows.get(3).startsWith("["));
        // The sticky header above the list shows the group of the top row.
        TextView stickyHeader = (TextView) activity.findViewById(R.id.header);
        assertEquals("android.permission-group.CAMERA", stickyHeader.getText().toString());

        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu()
                .findItem(R.id.search_menu_search_view).getActionView();
        // "INTER" matches only INTERNET, which counts both apps; the sticky header then shows the
        // no-group label.
        search.setQuery("INTER", false);
        Device.await(() -> list.getAdapter().getCount() == 1);
        // The header prefix is stripped whether or not it is shown, so only name and count are
        // compared.
        assertEquals("android.permission.INTERNET 2", rows(list).get(0).replaceFirst("^\\[.*\\] ", ""));
        assertEquals(noGroup, stickyHeader.getText().toString());

        // The click starts the holder list, and its intent is then used to build that activity
        // directly.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent apps = shadowOf(activity).getNextStartedActivity();
        AppOfGrantedPermsListActivity holders =
                Robolectric.buildActivity(AppOfGrantedPermsListActivity.class, apps).setup().get();
        ListView holderList = holders.getListView();
        // Position 0 is a header row with the permission's name and label. App rows start at 1, in
        // label order.
        View header = holderList.getAdapter().getView(0, null, holderList);
        assertEquals("android.permission.INTERNET", ((TextView) header.findViewById(R.id.perm_name)).getText().toString());
        assertEquals("Have full network access", ((TextView) header.findViewById(R.id.perm_disp)).getText().toString());
        List<String> names = new ArrayList<String>();
        for (int i = 1; i < holderList.getAdapter().getCount(); i++) {
            View row = holderList.getAdapter().getView(i, null, holderList);
            names.add(((TextView) row.findViewById(R.id.item_text)).getText().toString());
        }
        assertEquals(Arrays.asList("Alpha Cam", "Zeta Chat"), names);

        // Position 1 is Alpha Cam's row. The detail intent's APK_INFO_ID extra is looked up in the
        // app's data to confirm that it names that app.
        holderList.performItemClick(null, 1, 1);
        Intent detail = shadowOf(holders).getNextStartedActivity();
        assertEquals(DetailTabActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Alpha Cam", ProviderDao.getAppInfoById(context, detail.getLongExtra("APK_INFO_ID", 0)).label);
    }
}
