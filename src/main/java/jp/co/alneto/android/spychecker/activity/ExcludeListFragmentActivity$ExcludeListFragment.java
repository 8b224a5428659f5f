package jp.co.alneto.android.spychecker.activity;

import android.content.Context;

import jp.co.alneto.android.spychecker.base.ListFragmentBase;
import jp.co.alneto.android.spychecker.preferences.PreferenceHelper;

/**
 * Lists the excluded apps (exclusion flag 1) in the order stored in preferences.
 */
public class ExcludeListFragmentActivity$ExcludeListFragment extends
        ListFragmentBase {

    @Override
    protected int getSortOrder(Context context) {
        return PreferenceHelper.getIntExcludeListSortOrder(context);
    }

    @Override
    protected int getExclusionFlag() {
        return 1;
    }
}
