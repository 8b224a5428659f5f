/*
 * Switches the TabHost when a tab header is clicked. It maps the analysis, detail and permission
 * tab views to indexes 0, 1 and 2 by identity, and ignores any other view.
 */
package jp.co.alneto.android.spychecker.activity;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final DetailTabView owner;
    final DetailTabActivity activity;

    TabClickListener(final DetailTabView owner, final DetailTabActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v == owner.activity.analysisTab.getTabView()) {
            owner.tabHost.setCurrentTab(0);
        } else if (v == owner.activity.detailTab.getTabView()) {
            owner.tabHost.setCurrentTab(1);
        } else if (v == owner.activity.permissionTab.getTabView()) {
            owner.tabHost.setCurrentTab(2);
        }
    }
}
