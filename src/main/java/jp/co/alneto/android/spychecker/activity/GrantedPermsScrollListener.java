/*
 * Tracks the topmost visible row of the permission list, storing it in the fragment's
 * selectedPosition and asking the fragment to refresh its header.
 */
package jp.co.alneto.android.spychecker.activity;

import android.widget.AbsListView;

/**
 * リストのスクロールを監視するクラスです。
 */
class GrantedPermsScrollListener implements AbsListView.OnScrollListener {
    final GrantedPermsListFragment fragment;

    GrantedPermsScrollListener(final GrantedPermsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Acts only when the top row changes, so repeated scroll callbacks for the same row do not
        // redo the header.
        if (firstVisibleItem != fragment.selectedPosition) {
            fragment.selectedPosition = firstVisibleItem;
            fragment.updateHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }
}
