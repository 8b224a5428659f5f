/*
 * Fills the app-data database off the main thread: execute takes a Context and a task code,
 * doInBackground optionally clears the existing rows and then inserts everything through
 * ApplicationDataInsertUtil, and the optional CallBack hears onStart and onFinish on the UI
 * thread. setCallback must come before execute for onStart to fire.
 */
package jp.co.alneto.android.spychecker.tools;

import android.content.Context;
import android.os.AsyncTask;

public class ApplicationDataAsyncTask extends AsyncTask {
    public static final int FIRST_INSERT_TASK = 0;
    public static final int DELETE_INSERT_TASK = 1;
    private Context mContext;
    private CallBack mCallBack;
    private int mTaskTiming;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mCallBack != null) {
            mCallBack.onStart();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        mContext = (Context) params[0];
        // params[1] must be a boxed Integer, or this cast throws ClassCastException.
        mTaskTiming = (int) params[1];
        insertAllData();

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (mCallBack != null) {
            // The result passed on is always null, because doInBackground returns null.
            mCallBack.onFinish(result);
        }
    }

    private void insertAllData() {
        ApplicationDataInsertUtil util = new ApplicationDataInsertUtil(mContext);
        // FIRST_INSERT_TASK (0), or any value other than 1, skips the delete and only inserts.
        if (mTaskTiming == DELETE_INSERT_TASK) {
            util.dbDelete(mContext);
        }
        util.dbInsert(mContext);
    }

    public void setCallback(CallBack callback) {
        mCallBack = callback;
    }

    public CallBack getCallback() {
        return mCallBack;
    }

    public interface CallBack {
        public void onStart();

        public void onFinish(Object result);
    }
}
