package jp.co.alneto.android.spychecker.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Hosts the fragment listing the excluded apps.
 */
public class ExcludeListFragmentActivity extends       FragmentActivity {
}
