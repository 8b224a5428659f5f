/*
 * Hosts AppListFragment, which configures the shared list base with the sort order saved for the
 * app list and exclusion flag 0, the value DetailTabActivity treats as not excluded.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import jp.co.alneto.android.spychecker.base.ListFragmentBase;
import jp.co.alneto.android.spychecker.preferences.PreferenceHelper;

/**
 * インストールされたパッケージの一覧を表示（一般アプリ）
 */
public class ApkListFragmentActivity extends
        FragmentActivity {
    public static class AppListFragment extends
            ListFragmentBase {
        @Override
        protected int getSortOrder(final Context context) {
            return PreferenceHelper.getIntApkListSortOrder(context);
        }

        @Override
        protected int getExclusionFlag() {
            return 0;
        }
    }
}
