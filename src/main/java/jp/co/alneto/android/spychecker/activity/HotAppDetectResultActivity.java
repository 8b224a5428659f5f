/*
 * Lists the app names passed in the "EXTRA_RESULT_LIST" extra and opens a detail screen for the
 * one tapped. Each onResume queries the provider for categories 2 to 5 and drops any paired name
 * whose category has no rows. Tapping an item sends the name plus a mode to
 * HotAppDetectResultDetailActivity.
 */
package jp.co.alneto.android.spychecker.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.helper.ActivityHelper;
import jp.co.alneto.android.spychecker.provider.ProviderDao;

public class HotAppDetectResultActivity extends ListActivity {

    final ActivityHelper helper = ActivityHelper.createInstance(this);

    private HotAppResultAdapter adapter;

    /**
     * Returns true only when the query gives a non-null cursor with at least one row. The cursor
     * is closed in both cases, so nothing stays open after the check.
     */
    private boolean hasProviderData(int type) {
        Cursor cursor = ProviderDao.queryHotAppInfosByType(getApplicationContext(),
                type);
        boolean result;
        if (cursor != null && cursor.getCount() != 0) {
            result = true;
        } else {
            result = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper.onCreate(savedInstanceState);
        setContentView(R.layout.hot_app_detect_result_activity);
        final ListView list = (ListView) findViewById(android.R.id.list);
        List<String> resultList = new ArrayList<String>();
        String[] array = getIntent().getStringArrayExtra("EXTRA_RESULT_LIST");
        // A missing extra leaves the list empty instead of failing.
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                resultList.add(array[i]);
            }
        }
        adapter = new HotAppResultAdapter(this, resultList);
        list.setAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);
        String item = adapter.getItem(position);
        Intent intent = new Intent(this, HotAppDetectResultDetailActivity.class);
        intent.putExtra("EXTRA_APP_NAME", item);
        // Carrier IQ gets mode 1 with a fixed "detected" result string. Every other name gets mode
        // 2, where the detail screen lists provider rows for the name's category.
        if (getString(R.string.hot_app_carrier_iq).equals(item)) {
            intent.putExtra("EXTRA_MODE", 1);
            intent.putExtra("EXTRA_DETECT_RESULT", getString(R.string.hot_app_detected));
        } else {
            intent.putExtra("EXTRA_MODE", 2);
        }
        startActivity(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        helper.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the provider queries entirely when there is nothing to remove.
        if (adapter.getCount() != 0) {
            // Type numbers are paired with names as written: 2 karelog, 3 milog, 4 AirPush, 5 the
            // movie. Carrier IQ has no check here, so it is never removed on resume.
            if(!hasProviderData(2)) {
                adapter.remove(getString(R.string.hot_app_karelog));
            }
            if(!hasProviderData(3)) {
                adapter.remove(getString(R.string.hot_app_milog));
            }
            if(!hasProviderData(4)) {
                adapter.remove(getString(R.string.hot_app_air_push));
            }
            if(!hasProviderData(5)) {
                adapter.remove(getString(R.string.hot_app_the_movie));
            }
            // Redraws the list after any removals.
            adapter.notifyDataSetChanged();
        }
    }
}
