/*
 * Drives the screen around a HotAppDetectTask run. onStart shows a busy indicator, disables the
 * search button, sets the activity status to 2 and redraws the list. onFinish hides the indicator,
 * opens HotAppDetectResultActivity with the results and closes this activity.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Intent;
import android.os.Build;
import android.widget.Button;

import java.util.List;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.tools.HotAppDetectTask;

class HotAppDetectCallback implements HotAppDetectTask.CallBack {
    final HotAppDetectActivity activity;

    HotAppDetectCallback(final HotAppDetectActivity activity) {
        this.activity = activity;
    }

    // 終了時の処理
    @Override
    public void onFinish(List result) {

        // プログレスバー終了
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Honeycomb and later use the window's indeterminate progress; earlier versions use
            // the helper's refresh action item.
            activity.setProgressBarIndeterminateVisibility(false);
        } else {
            activity.getHelper().setRefreshActionItemState(false);
        }

        // 結果を引数にして結果画面へ遷移
        Intent intent = new Intent(activity, HotAppDetectResultActivity.class);
        // A null or empty result adds no extra at all. Every element must be a String, or toArray
        // throws ArrayStoreException.
        if(result != null && result.size() != 0){
            intent.putExtra("EXTRA_RESULT_LIST", (String[])result.toArray(new String[0]));
        }
        activity.startActivity(intent);
        // Finishing removes the scan screen from the back stack, so Back from the results does not
        // return to it.
        activity.finish();
    }

    // 開始前の処理
    @Override
    public void onStart() {

        // プログレスバー開始
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.setProgressBarIndeterminateVisibility(true);
        } else {
            activity.getHelper().setRefreshActionItemState(true);
        }

        // ボタンを無効化
        Button scanButton = (Button)activity.findViewById(R.id.search_button);
        scanButton.setEnabled(false);

        // ステータスを変更
        activity.status = 2;
        // Redraws the list with the updated state.
        activity.hotAppAdapter.notifyDataSetChanged();
    }
}
