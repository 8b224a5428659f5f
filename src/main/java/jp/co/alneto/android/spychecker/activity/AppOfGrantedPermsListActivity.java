/*
 * Lists the apps that hold one permission. onCreate reads the permission name and label from the
 * intent and shows them in a header row. It then loads matching AppRiskReport records from
 * ProviderDao, keeps only non-null ones with a label, sorts them by app name and binds them to the
 * list. A tap opens DetailTabActivity for the chosen record.
 */
package jp.co.alneto.android.spychecker.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.provider.AppRiskReport;
import jp.co.alneto.android.spychecker.provider.ProviderDao;

public class AppOfGrantedPermsListActivity extends ListActivity {
    /**
     * Replaced by the filtered list given to the adapter, since onListItemClick indexes into it.
     */
    private List apps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String perm = getIntent().getStringExtra("permission");
        String disp = getIntent().getStringExtra("label");
        View hd = getLayoutInflater().inflate(
                R.layout.app_of_granted_perms, null);

        TextView textview = (TextView) hd.findViewById(R.id.perm_name);
        textview.setText(perm);
        textview = (TextView) hd.findViewById(R.id.perm_disp);
        textview.setText(disp);
        // The header is not selectable and takes list position 0, which shifts every app row by
        // one.
        getListView().addHeaderView(hd, null, false);

        apps = ProviderDao.getAppInfosByPermission(this, perm);
        List listapp = new ArrayList();
        for (Iterator iterator = apps.iterator(); iterator.hasNext(); ) {
            AppRiskReport app = (AppRiskReport) iterator.next();
            // Null records and those without a label are dropped before sorting.
            if (app != null && app.label != null) {
                listapp.add(app);
            }
        }
        apps = listapp;
        AppArrayAdapter adapter = new AppArrayAdapter(
                this, R.layout.app_of_granted_perm_list_item,
                listapp);
        adapter.sort(new AppNameComparator(this));
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Intent intent = new Intent(this, DetailTabActivity.class);
        // Subtracts one for the header: the first app row is at position 1 and maps to index 0.
        AppRiskReport app = (AppRiskReport) apps.get(position - 1);
        // The id extra is taken from id and the exclude flag from exclusionFlag, matching the keys
        // DetailTabActivity reads.
        intent.putExtra("APK_INFO_ID", app.id);
        intent.putExtra("APK_EXCLUDE_FLAG", app.exclusionFlag);
        startActivity(intent);
    }
}
