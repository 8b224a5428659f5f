package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * This is a helper class that implements the management of tabs and all details
 * of connecting a ViewPager with associated TabHost. The adapter supplies its
 * own dummy view to show as the tab content. It listens to changes in tabs,
 * and takes care of switch to the correct page in the ViewPager whenever the
 * selected tab changes, and of selecting the matching tab when the page changes.
 */
public class TabPagerAdapter extends FragmentPagerAdapter
        implements ViewPager.OnPageChangeListener,
        TabHost.OnTabChangeListener {
    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    private final ArrayList tabs = new ArrayList();

    public TabPagerAdapter(FragmentActivity fragmentActivity, TabHost tabHost, ViewPager viewPager) {
        super(fragmentActivity.getSupportFragmentManager());

        this.context = fragmentActivity;
        this.tabHost = tabHost;
        this.viewPager = viewPager;
        // Listens in both directions, so tab taps move the pager and swipes move the tabs.
        this.tabHost.setOnTabChangedListener(this);
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class fragmentClass, Bundle args) {
        // TabHost needs content for every tab, but the real page comes from the pager, so
        // DummyTabContentFactory supplies a placeholder.
        tabSpec.setContent(new DummyTabContentFactory(context));

        String tag = tabSpec.getTag();
        TabInfo tabInfo = new TabInfo(tag, fragmentClass, args);

        // tabs and tabHost are appended together so list index equals tab index; getItem and both
        // listeners rely on that.
        tabs.add(tabInfo);
        tabHost.addTab(tabSpec);
        // Tells the pager that the page count changed.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo tabInfo = (TabInfo) tabs.get(position);
        Fragment fragment = null;

        try {
            // On failure the error is printed and null is returned as the page.
            fragment = Fragment.instantiate(context, tabInfo.fragmentClass.getName(), tabInfo.args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        TabWidget widget = tabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();

        // Blocks focus inside the tab widget while switching tabs so the switch does not take
        // focus from the pager; the previous setting is restored afterwards.
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        tabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabChanged(String tabId) {
        final int position = tabHost.getCurrentTab();
        // The two listeners update each other. The cycle stops because setting an already-current
        // tab or page does nothing.
        viewPager.setCurrentItem(position);
    }
}
