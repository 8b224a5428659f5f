/*
 * An activity whose only job is to set the granted permission list layout as its content view.
 */
package jp.co.alneto.android.spychecker.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jp.co.alneto.android.spychecker.R;

public class GrantedPermListActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.granted_perm_list_activity);
    }
}
