package jp.co.alneto.android.spychecker.activity;

import jp.co.alneto.android.spychecker.tools.ApplicationDataAsyncTask;

/**
 * Shows the refresh state while the rescan runs. The lists reload by themselves through the
 * provider's change notifications.
 */
class DataLoadCallback implements ApplicationDataAsyncTask.CallBack {
    final MainTabActivity activity;

    DataLoadCallback(final MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.getHelper().setRefreshActionItemState(true);
    }

    @Override
    public void onFinish(Object result) {
        activity.getHelper().setRefreshActionItemState(false);
    }
}
