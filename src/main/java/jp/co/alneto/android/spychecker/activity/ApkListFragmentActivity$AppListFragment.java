package jp.co.alneto.android.spychecker.activity;

import android.content.Context;

import jp.co.alneto.android.spychecker.base.ListFragmentBase;
import jp.co.alneto.android.spychecker.preferences.PreferenceHelper;

/**
 * Lists the non-excluded apps (exclusion flag 0) in the order stored in preferences.
 */
public class ApkListFragmentActivity$AppListFragment extends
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
