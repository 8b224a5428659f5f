/*
 * Shows one stored app record with three swipeable tabs. onCreate loads the record named by the
 * APK_INFO_ID extra and fills the header with icon, name, package, version and buttons. It then
 * builds the analysis, detail and permission tabs and restores the tab saved under the tab key.
 * The uninstall button starts the system delete screen. The exclude button opens DialogActivity
 * and, on OK, writes the flipped exclusion flag to the record and closes. actionsEnabled blocks
 * repeat uninstall or exclude clicks until onActivityResult re-enables it.
 */
package jp.co.alneto.android.spychecker.activity;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.dialog.DialogActivity;
import jp.co.alneto.android.spychecker.helper.ActivityHelper;
import jp.co.alneto.android.spychecker.provider.ApkInfosContract;
import jp.co.alneto.android.spychecker.provider.AppRiskReport;
import jp.co.alneto.android.spychecker.provider.ProviderDao;

/**
 * パーミッションリストのタブ（アプリの設定画面のタブ）
 */
public class DetailTabActivity extends FragmentActivity
        implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell the uninstall result from the confirmation
     * dialog result.
     */
    private static final int REQUEST_UNINSTALL_ACTIVITY_CODE = 1;
    private static final int REQUEST_DIALOG = 3;

    /**
     * Receives the activity's onCreate and onPostCreate calls forwarded below.
     */
    final ActivityHelper uiHelper = ActivityHelper.createInstance(this);
    private TabHost tabHost;

    DetailTabView analysisTab;
    DetailTabView detailTab;
    DetailTabView permissionTab;
    /**
     * Cleared when uninstall or exclude is clicked and set again in onActivityResult, so a second
     * click while one is pending does nothing.
     */
    private boolean actionsEnabled = true;

    protected Context context;
    protected AppRiskReport appInfo;

    private long getAppInfoId() {
        // Falls back to 0 when the extra is missing; getAppInfoById then decides whether a record
        // exists.
        return getIntent().getLongExtra("APK_INFO_ID", 0);
    }

    private Uri getAppUri(long id) {
        // Appends the id to the provider's content URI, so id 42 addresses CONTENT_URI/42.
        return ContentUris.withAppendedId(ApkInfosContract.CONTENT_URI, id);
    }

    private void setupTabs(Bundle savedInstanceState) {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabHost.getTabWidget().setDividerDrawable(R.drawable.divider_tab_detail);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter ties the TabHost to the ViewPager; each addTab call below pairs a tag and
        // indicator with the fragment class shown for it.
        TabPagerAdapter tabsAdapter = new TabPagerAdapter(
                this, tabHost, viewPager);

        analysisTab = new DetailTabView(this, this,
                R.drawable.analisys_tab_bg, tabHost);

        detailTab = new DetailTabView(this, this,
                R.drawable.detail_tab_bg, tabHost);

        permissionTab = new DetailTabView(this, this,
                R.drawable.permission_tab_bg, tabHost);


        // The tags analysis, detail and permission are the values saved and restored under the tab
        // key.
        tabsAdapter.addTab(tabHost.newTabSpec("analysis")
                        .setIndicator(analysisTab).setContent(getIntent()),
                ApkAnalysisFragmentActivity.ExpandableListFragment.class, null);

        tabsAdapter.addTab(tabHost.newTabSpec("detail")
                        .setIndicator(detailTab).setContent(getIntent()),
                ApkDetailFragmentActivity.ExpandableListFragment.class, null);

        tabsAdapter.addTab(tabHost.newTabSpec("permission")
                        .setIndicator(permissionTab).setContent(getIntent()),
                PermissionFragmentActivity.PermissionFragment.class, null);
    }

    /**
     * アンインストールを実行
     */
    private void uninstallApp(String packageName) {
        // The package: scheme URI names the app for the system delete screen.
        Uri packageURI = Uri.parse("package:" + packageName);
        // Uninstaller activity を呼び出す
        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        startActivityForResult(intent, REQUEST_UNINSTALL_ACTIVITY_CODE);
        finish();
    }

    private void showAppInfo() {
        // アイコンを設定
        ImageView icon = (ImageView) findViewById(R.id.apkIcon);
        // Falls back to the platform default icon when no icon is found for the package.
        Drawable drawable = AppRiskReport.getAppIcon(context,
                appInfo.packageName);
        if (drawable != null) {
            icon.setImageDrawable(drawable);
        } else {
            icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        // アプリ名を設定
        TextView label = (TextView) findViewById(R.id.apkName);
        label.setText(appInfo.label);
        // パッケージ名を設定
        TextView name = (TextView) findViewById(R.id.apkPackageName);
        name.setText(appInfo.packageName);
        // バージョン名を設定
        TextView version = (TextView) findViewById(R.id.apkVersionName);
        // The version label resource is joined directly with versionName.
        version.setText(getResources().getString(R.string.apk_detail_version_name)
                + appInfo.versionName);
        // [除外]ボタンを設定
        Button exclude = (Button) findViewById(R.id.exclude_button);
        exclude.setOnClickListener(this);
        // An exclusionFlag of 0 means not excluded, so the button offers to exclude. Any other value offers
        // to include again.
        if (appInfo.exclusionFlag == 0) {
            exclude.setText(R.string.exclude_button);
        } else {
            exclude.setText(R.string.non_exclude_button);
        }
        // アンインストールボタンを形成
        Button uninstall = (Button) findViewById(R.id.uninstall_button);
        // The uninstall button is wired only for the TYPE_USER category. Otherwise it is hidden
        // but keeps its layout space.
        if (appInfo.category == AppRiskReport.TYPE_USER) {
            uninstall.setOnClickListener(this);
        } else {
            uninstall.setVisibility(View.INVISIBLE);
        }
        // Webでの検索ボタンを設定
        ImageButton webSearch = (ImageButton) findViewById(R.id.web_search_button);
        webSearch.setOnClickListener(this);
    }

    private int getExcludeMessageId() {
        // Chooses the confirmation text from the flag in the intent extra, not from appInfo: 0
        // asks to exclude, any other value asks to include again.
        return getExcludeFlag() == 0 ? R.string.exclude_confirm_message : R.string.notexclude_confirm_message;
    }

    private int getExcludeFlag() {
        // Defaults to 0, the not-excluded value, when the extra is missing.
        return getIntent().getIntExtra("APK_EXCLUDE_FLAG", 0);
    }

    private int getNewExcludeFlag() {
        // Toggles the intent's flag: 0 becomes 1 and any non-zero value, such as 2, becomes 0.
        return getExcludeFlag() == 0 ? 1 : 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case REQUEST_UNINSTALL_ACTIVITY_CODE:
                // Either result re-enables the buttons.
                actionsEnabled = true;
                break;
            case REQUEST_DIALOG:
                actionsEnabled = true;
                // 結果が「OK」だったら実行
                if (resultCode == RESULT_OK) {
                    // Only an OK result writes the new flag to the record's URI and closes the
                    // screen; any other result leaves both unchanged.
                    ProviderDao.updateExclusionFlag(getAppUri(getAppInfoId()),
                            context, getNewExcludeFlag());
                    finish();
                }
            default:
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uninstall_button:
                if (actionsEnabled) {
                    actionsEnabled = false;
                    // uninstallApp finishes this activity right after starting the delete screen.
                    uninstallApp(appInfo.packageName);
                }
                break;
            case R.id.exclude_button:
                if (actionsEnabled) {
                    actionsEnabled = false;
                    // 除外設定用のダイアログアクティビティを呼び出す
                    Intent intent = new Intent(context, DialogActivity.class);
                    intent.putExtra("EXTRA_TITLE", appInfo.label);
                    intent.putExtra("EXTRA_MESSAGE", getString(getExcludeMessageId()));
                    // The dialog's answer comes back to onActivityResult under REQUEST_DIALOG.
                    startActivityForResult(intent, REQUEST_DIALOG);
                }
                break;
            case R.id.web_search_button:
                // No search starts without a label; if no activity handles the web search intent a
                // toast is shown instead of a crash.
                if (appInfo.label != null) {
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent.putExtra(SearchManager.QUERY, appInfo.label);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException err) {
                        Toast.makeText(this, getString(R.string.toast_browser_app_not_found), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHelper.onCreate(savedInstanceState);
        setContentView(R.layout.detail_tab_pager_activity);
        // context must be set before getAppInfoById and showAppInfo, which both use it.
        context = this;
        appInfo = ProviderDao.getAppInfoById(context, getAppInfoId());
        // アプリが無い場合は処理終了
        if (appInfo == null) {
            // finish does not end onCreate, so setupTabs still runs when the record is missing.
            finish();
        } else {
            // 見つかった場合は、その情報を表示
            showAppInfo();
        }
        // Fragments for each tab
        setupTabs(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the tab tag written by onSaveInstanceState.
            tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        uiHelper.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tab", tabHost.getCurrentTabTag());
    }
}
