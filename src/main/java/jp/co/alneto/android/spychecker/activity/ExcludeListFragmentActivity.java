/*
 * Hosts ExcludeListFragment, which configures the shared list base with the exclude list's saved
 * sort order and exclusion flag 1, the value DetailTabActivity writes when a not-excluded app is
 * excluded.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import jp.co.alneto.android.spychecker.base.ListFragmentBase;
import jp.co.alneto.android.spychecker.preferences.PreferenceHelper;

public class ExcludeListFragmentActivity extends       FragmentActivity {
    public static class ExcludeListFragment extends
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
}
