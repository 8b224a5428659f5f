/*
 * Shows the result page for one app, described by the EXTRA_MODE, EXTRA_APP_NAME and
 * EXTRA_DETECT_RESULT extras. onCreate sets the layout and then calls onApkRemoved, which fills
 * every view from those extras. Mode 1, or any value not handled, shows a single result string,
 * and for Carrier IQ also the device model, OS version, brand and network operator. Mode 2 lists
 * the provider rows of the app's category in a ListView, with an empty view shown when there are
 * none.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.base.HotAppDetectResultActivityBase;
import jp.co.alneto.android.spychecker.provider.HotAppInfo;
import jp.co.alneto.android.spychecker.provider.ProviderDao;

public class HotAppDetectResultDetailActivity extends HotAppDetectResultActivityBase {

    @Override
    protected void onApkRemoved() {
        // Defaults to 1 when the extra is missing, which selects the single-result layout.
        int mode = getIntent().getIntExtra("EXTRA_MODE", 1);
        String appName = getIntent().getStringExtra("EXTRA_APP_NAME");
        // Can be null; the result list screen sets this extra only for Carrier IQ.
        String resultStr = getIntent().getStringExtra("EXTRA_DETECT_RESULT");

        // タイトル
        TextView appTextView = (TextView) findViewById(R.id.app_name);
        appTextView.setText(appName);

        // 詳細ボタン
        Button detailButton = (Button) findViewById(R.id.detail_button);
        detailButton.setOnClickListener(new HotAppResultClickListener(this, appName));

        // 機種情報表示エリア
        View deviceInfoArea = findViewById(R.id.device_info_area);
        // Hidden first, then shown again only for Carrier IQ in the single-result branch.
        deviceInfoArea.setVisibility(View.GONE);

        View singleResultArea = findViewById(R.id.single_result_area);
        View multipleResultArea = findViewById(R.id.multiple_result_area);

        switch (mode) {
        case 1:
        // Any mode other than 2 falls here. Example: a mode of 7 is shown like mode 1.
        default:
            singleResultArea.setVisibility(View.VISIBLE);
            multipleResultArea.setVisibility(View.GONE);

            if (getString(R.string.hot_app_carrier_iq).equals(appName)) {
                deviceInfoArea.setVisibility(View.VISIBLE);
                final TextView modelTextView = (TextView) findViewById(R.id.model);
                modelTextView.setText(Build.MODEL);
                final TextView versionTextView = (TextView) findViewById(R.id.version);
                versionTextView.setText(Build.VERSION.RELEASE);
                final TextView manufacturerTextView = (TextView) findViewById(R.id.brand);
                manufacturerTextView.setText(Build.BRAND);
                final TextView carrierTextView = (TextView) findViewById(R.id.carrier);
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // Shows the name of the network the phone is currently registered on, read from
                // TelephonyManager.
                carrierTextView.setText(telephonyManager.getNetworkOperatorName());
            }
            final TextView resultTextView = (TextView) findViewById(R.id.detect_result);
            resultTextView.setText(resultStr);
            break;
        case 2:
            singleResultArea.setVisibility(View.GONE);
            multipleResultArea.setVisibility(View.VISIBLE);

            // Turns the display name into the numeric category used to query the provider.
            int hotAppType = HotAppInfo.getHotAppCategory(getApplicationContext(), appName);

            final Cursor cursor = ProviderDao.queryHotAppInfosByType(getApplicationContext(),
                    hotAppType);
            if (cursor != null) {
                // Hands the cursor to the activity so it is deactivated and closed along with the
                // activity's lifecycle.
                startManagingCursor(cursor);
            }
            ListView detectedAppList = (ListView) findViewById(R.id.detect_app_list);
            detectedAppList.setAdapter(new DetectedAppAdapter(this, cursor));
            detectedAppList.setOnItemClickListener(new DetectedAppClickListener(this));
            View emptyView = findViewById(android.R.id.empty);
            // Reset to hidden first, so the empty view appears only when the cursor is null or has
            // zero rows.
            emptyView.setVisibility(View.GONE);
            if (cursor == null || cursor.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_app_detect_result_detail_activity);
        // Must follow setContentView, since onApkRemoved looks up views in that layout.
        onApkRemoved();
    }
}
