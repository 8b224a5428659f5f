/*
 * Builds one tab header for a DetailTabActivity. It inflates detail_tabwidget, shows that drawable
 * on the line image and picks the title from the background drawable passed in: analysis gives the
 * result text, detail gives the detail text, anything else the permission text. It attaches a
 * TabClickListener, and getTabView returns the inflated view, which that listener compares by
 * identity to choose the tab.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import jp.co.alneto.android.spychecker.R;

class DetailTabView extends FrameLayout {
    private View tabView;
    private LayoutInflater inflater;
    TabHost tabHost;
    final DetailTabActivity activity;

    /**
     * Leaves tabView, inflater and tabHost null; only the four-argument constructor builds the
     * header.
     */
    public DetailTabView(final DetailTabActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    public DetailTabView(final DetailTabActivity activity, Context context, int resId, TabHost tabHost) {
        this(activity, context);
        this.inflater = LayoutInflater.from(context);
        this.tabHost = tabHost;

        tabView = inflater.inflate(R.layout.detail_tabwidget, null);
        tabView.setFocusable(true);
        tabView.setOnClickListener(new TabClickListener(this, activity));

        int description;
        if (resId == R.drawable.analisys_tab_bg) {
            description = R.string.result_button;
        } else if (resId == R.drawable.detail_tab_bg) {
            description = R.string.detail_button;
        } else {
            description = R.string.permission_button;
        }

        final TextView tabTitle = (TextView) tabView.findViewById(R.id.detail_tab_name);
        tabTitle.setText(description);
        ((ImageView) tabView.findViewById(R.id.line_image)).setBackgroundResource(resId);

        addView(tabView);
    }

    public View getTabView() {
        return tabView;
    }
}
