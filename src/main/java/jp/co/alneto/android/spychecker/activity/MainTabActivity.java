/*
 * Main screen with two tabs, the application list and the excluded apps. A TabHost and a ViewPager
 * are linked through TabPagerAdapter. The options menu opens other screens or reloads app data
 * through an ApplicationDataAsyncTask in delete-insert mode, and that task is cancelled in
 * onPause. onSaveInstanceState saves the current tab and a bit mask of the checked preferences. A
 * later onResume that follows onPause, other than on first launch, rebuilds the mask and reloads
 * the data when it differs from the saved one.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.dialog.AboutActivity;
import jp.co.alneto.android.spychecker.helper.ActivityHelper;
import jp.co.alneto.android.spychecker.preferences.PreferenceHelper;
import jp.co.alneto.android.spychecker.tools.ApplicationDataAsyncTask;

public class MainTabActivity extends FragmentActivity {
    /**
     * onPause を経由したかどうか
     */
    public boolean paused = false;

    ActivityHelper helper = ActivityHelper.createInstance(this);

    private TabHost tabHost;

    private TabPagerAdapter pagerAdapter;

    private ViewPager pager;

    TabIndicatorView apkListTab;

    TabIndicatorView excludeListTab;

    /**
     * The most recent reload task; onPause cancels it if it has not been cancelled already.
     */
    private ApplicationDataAsyncTask dataTask;

    /**
     * Bit set from computeCheckedFlags, saved in onSaveInstanceState. It is -1 until the first
     * save, and 0 when nothing is checked.
     */
    private int lastCheckedFlags = -1;

    protected ActivityHelper getHelper() {
        return helper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper.onCreate(savedInstanceState);

        setContentView(R.layout.main_tab);

        setupTabs(savedInstanceState);

        // Restores the tab tag written in onSaveInstanceState.
        if (savedInstanceState != null) {
            tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

    private void setupTabs(Bundle savedInstanceState) {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() is required before adding tabs to a TabHost that was found with findViewById.
        tabHost.setup();
        pager = (ViewPager) super.findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(this, tabHost, pager);

        // アプリケーション一覧
        apkListTab = new TabIndicatorView(this, this, R.drawable.apklist_tab_bg, tabHost);
        // 除外したアプリ
        excludeListTab = new TabIndicatorView(this, this, R.drawable.excludelist_tab_bg, tabHost);

        // The tags "apklist" and "excludelist" are the values saved and restored as the current
        // tab.
        pagerAdapter.addTab(tabHost.newTabSpec("apklist").setIndicator(apkListTab),
                ApkListFragmentActivity.AppListFragment.class, null);
        pagerAdapter.addTab(tabHost.newTabSpec("excludelist").setIndicator(excludeListTab),
                ExcludeListFragmentActivity.ExcludeListFragment.class, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;

        helper.getMenuInflater(super.getMenuInflater()).inflate(R.menu.list_menu, menu);
        // Both branches call the helper and super the same way; the only difference is that the
        // permission search item is hidden below Honeycomb.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // 権限を検索する
            menu.findItem(R.id.menu_search_permission).setVisible(false);
            result = result | helper.onCreateOptionsMenu(menu);
            result = result | super.onCreateOptionsMenu(menu);
        } else {
            result = result | helper.onCreateOptionsMenu(menu);
            result = result | super.onCreateOptionsMenu(menu);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_hot_app_detect:
            Intent hotAppIntent = new Intent(this, HotAppDetectActivity.class);
            startActivity(hotAppIntent);
            break;
        case R.id.menu_setting:
            Intent settingIntent = new Intent(this, SettingActivity.class);
            startActivity(settingIntent);
            break;
        case R.id.menu_refresh:
            refreshData();
            break;
        case R.id.menu_help:
            Intent helpIntent = new Intent(this, HelpActivity.class);
            startActivity(helpIntent);
            break;
        case R.id.menu_about:
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivity(aboutIntent);
            break;
        case R.id.menu_search_permission:
            Intent grantedPermIntent = new Intent(this, GrantedPermListActivity.class);
            startActivity(grantedPermIntent);
            break;
        }
        // Returns super's result even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
        if (dataTask != null && !dataTask.isCancelled()) {
            dataTask.cancel(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        helper.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 初回起動でなく onPause から戻った場合、チェック状態が変わっていれば再読み込みする
        if (!PreferenceHelper.getFirstLaunch(this) && paused) {
            this.getHelper().setRefreshActionItemState(false);
            int currCheckedFlags = computeCheckedFlags();
            // A value of -1 means no snapshot has been saved, so no reload happens. Example: the
            // saved value 0x3 (internet and SMS) changes to 0x1 after SMS is unchecked, which
            // triggers refreshData.
            if (lastCheckedFlags != -1 && currCheckedFlags != lastCheckedFlags) {
                refreshData();
            }
            this.paused = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("tab", this.tabHost.getCurrentTabTag());
        // The snapshot is taken only here, so lastCheckedFlags keeps the value from the most
        // recent state save.
        saveCheckedFlags();
    }

    private void refreshData() {
        dataTask = new ApplicationDataAsyncTask();
        dataTask.setCallback(new DataLoadCallback(this));
        // Runs with this activity and the delete-insert mode constant; DataLoadCallback receives
        // the result.
        dataTask.execute(this, ApplicationDataAsyncTask.DELETE_INSERT_TASK);
    }

    /**
     * 现在的复选框状态保存起来
     */
    private void saveCheckedFlags() {
        lastCheckedFlags = computeCheckedFlags();
    }

    /**
     * Each preference sets its own bit, giving 15 distinct bits from 0x1 to 0x4000, so the result
     * lies between 0 and 0x7FFF and can never equal the -1 sentinel.
     */
    private int computeCheckedFlags() {
        int flag = 0;

        if (PreferenceHelper.isCheckedInternet(this)) {
            flag |= 0x00000001;
        }
        if (PreferenceHelper.isCheckedSms(this)) {
            flag |= 0x00000002;
        }
        if (PreferenceHelper.isCheckedNfc(this)) {
            flag |= 0x00000004;
        }
        if (PreferenceHelper.isCheckedBluetooth(this)) {
            flag |= 0x00000008;
        }
        if (PreferenceHelper.isCheckedTransmitIr(this)) {
            flag |= 0x00004000;
        }
        if (PreferenceHelper.isCheckedAdmin(this)) {
            flag |= 0x00000200;
        }
        if (PreferenceHelper.isCheckedCall(this)) {
            flag |= 0x00000080;
        }
        if (PreferenceHelper.isCheckedControl(this)) {
            flag |= 0x00001000;
        }
        if (PreferenceHelper.isCheckedDebug(this)) {
            flag |= 0x00000800;
        }
        if (PreferenceHelper.isCheckedFalsi(this)) {
            flag |= 0x00000400;
        }
        if (PreferenceHelper.isCheckedInput(this)) {
            flag |= 0x00000010;
        }
        if (PreferenceHelper.isCheckedMonitoring(this)) {
            flag |= 0x00000040;
        }
        if (PreferenceHelper.isCheckedPersonal(this)) {
            flag |= 0x00000020;
        }
        if (PreferenceHelper.isCheckedFriend(this)) {
            flag |= 0x00002000;
        }
        if (PreferenceHelper.isCheckedSendSms(this)) {
            flag |= 0x00000100;
        }
        return flag;
    }
}
