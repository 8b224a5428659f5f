/*
 * Lets the user choose which of three listed apps to search the device for, then starts that
 * search in the background. onCreate fills an adapter with HotAppItem entries for three resource
 * names, and the search button sends clicks to onClick. onClick copies each item's name and
 * checked state into a map, then either shows a toast when nothing is checked or runs a
 * HotAppDetectTask with a HotAppDetectCallback. The back key cancels the most recently started
 * task.
 */
package jp.co.alneto.android.spychecker.activity;

import android.app.ListActivity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.helper.ActivityHelper;
import jp.co.alneto.android.spychecker.tools.HotAppDetectTask;

public class HotAppDetectActivity extends ListActivity implements View.OnClickListener {

    /**
     * Set in onCreate before the button listener is attached, so onClick can always read the items
     * from it.
     */
    HotAppDetectAdapter hotAppAdapter;

    int status = 0;

    /**
     * 検出対象の有無に応じてサマリーの文言を設定する
     */
    final void setSummaryText(TextView summaryTextView, boolean checked) {
        if (checked) {
            // 検出対象を選択する
            summaryTextView.setText(getString(R.string.hot_app_summary_search_target));
        } else {
            // 選択した検出対象はありません
            summaryTextView.setText(getString(R.string.hot_app_summary_search_no_target));
        }
    }

    final ActivityHelper helper = ActivityHelper.createInstance(this);

    /**
     * Null until the first search with a checked item; each later search replaces it, so back
     * cancels only the newest task.
     */
    private HotAppDetectTask hotAppDetectTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and here it is requested only from
        // Honeycomb up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }
        setContentView(R.layout.hot_app_detect_activity);
        // Hides the title-bar spinner until a search is running.
        setProgressBarIndeterminateVisibility(false);
        final ListView list = (ListView) findViewById(android.R.id.list);

        List<HotAppItem> detectAppList = new ArrayList<HotAppItem>();
        detectAppList.add(new HotAppItem(this, getString(R.string.hot_app_carrier_iq)));
        detectAppList.add(new HotAppItem(this, getString(R.string.hot_app_air_push)));
        detectAppList.add(new HotAppItem(this, getString(R.string.hot_app_the_movie)));

        hotAppAdapter = new HotAppDetectAdapter(this, detectAppList);

        list.setAdapter(hotAppAdapter);
        status = 1;

        Button detectButton = (Button) findViewById(R.id.search_button);
        detectButton.setOnClickListener(this);

    }

    protected ActivityHelper getHelper() {
        return helper;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        helper.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        // Below Honeycomb the shared list menu is inflated with five of its items hidden, and the
        // helper's and super's results are OR-ed together; from Honeycomb up only super decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            helper.getMenuInflater(super.getMenuInflater()).inflate(R.menu.list_menu, menu);
            menu.findItem(R.id.menu_refresh).setVisible(false);
            menu.findItem(R.id.menu_setting).setVisible(false);
            menu.findItem(R.id.menu_about).setVisible(false);
            menu.findItem(R.id.menu_help).setVisible(false);
            menu.findItem(R.id.menu_hot_app_detect).setVisible(false);
            result = (result | helper.onCreateOptionsMenu(menu));
            result |= super.onCreateOptionsMenu(menu);
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Keyed by item name, so two items with the same name would keep only the later checked
        // state.
        Map<String, Boolean> searchParamMap = new HashMap<String, Boolean>();
        boolean anyChecked = false;
        int itemCount = hotAppAdapter.getCount();
        for (int i = 0; i < itemCount; i++) {
            HotAppItem item = hotAppAdapter.getItem(i);
            searchParamMap.put(item.name, item.checked);
            // True if at least one item is checked. Example: only the second item is checked, so
            // the map holds three entries with one true, and the task still receives all three.
            anyChecked = anyChecked || item.checked;
        }

        if (!anyChecked) {
            String message = getString(R.string.toast_check_hot_app);
            int duration = Toast.LENGTH_LONG;
            final Toast toast = Toast.makeText(getApplicationContext(), message, duration);
            toast.show();
        } else {
            // Uses the application context so the task does not hold this activity.
            hotAppDetectTask = new HotAppDetectTask(getApplicationContext());
            hotAppDetectTask.setCallback(new HotAppDetectCallback(this));
            hotAppDetectTask.execute(searchParamMap);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (hotAppDetectTask != null) {
                // cancel(true) may interrupt the running work. The call then falls through to
                // super, so back still closes the screen.
                hotAppDetectTask.cancel(true);
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
