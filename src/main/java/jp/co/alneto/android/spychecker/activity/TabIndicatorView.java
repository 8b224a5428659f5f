package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import jp.co.alneto.android.spychecker.R;

/**
 * MainTabActivity's tab indicator: its list's title over a line that shows the selected tab.
 */
class TabIndicatorView extends FrameLayout implements View.OnClickListener {
    private final TabHost tabHost;
    private final int tabIndex;

    public TabIndicatorView(final MainTabActivity activity, Context context, int resId, TabHost tabHost) {
        super(context);
        this.tabHost = tabHost;

        View tabView = LayoutInflater.from(context).inflate(R.layout.detail_tabwidget, null);
        tabView.setFocusable(true);
        tabView.setOnClickListener(this);

        // The app list is the first tab and the exclude list the second, as MainTabActivity adds
        // them.
        int description;
        if (resId == R.drawable.apklist_tab_bg) {
            description = R.string.tab_apk_list;
            tabIndex = 0;
        } else {
            description = R.string.tab_exclude_list;
            tabIndex = 1;
        }

        ((TextView) tabView.findViewById(R.id.detail_tab_name)).setText(description);
        ((ImageView) tabView.findViewById(R.id.line_image)).setBackgroundResource(resId);

        addView(tabView);
    }

    @Override
    public void onClick(View v) {
        tabHost.setCurrentTab(tabIndex);
    }
}
