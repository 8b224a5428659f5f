package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives TabHost an empty view for each tab; the page itself is shown by the ViewPager.
 */
class DummyTabContentFactory implements TabHost.TabContentFactory {
    private final Context context;

    public DummyTabContentFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        return new View(context);
    }
}
