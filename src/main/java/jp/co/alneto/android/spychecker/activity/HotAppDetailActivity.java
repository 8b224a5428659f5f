/*
 * Shows a description page for one app whose display name arrives in the "EXTRA_APP_NAME" intent
 * extra. onCreate sets the layout and then calls setupDetail. That method compares the name with
 * string resources, picks the matching description and, for some names, adds clickable link rows
 * to the url area. The shared ActivityHelper is told of onCreate and onPostCreate.
 */
package jp.co.alneto.android.spychecker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.alneto.android.spychecker.R;
import jp.co.alneto.android.spychecker.helper.ActivityHelper;

public class HotAppDetailActivity extends Activity {

    final ActivityHelper helper = ActivityHelper.createInstance(this);

    private void setupDetail() {
        String appName = getIntent().getStringExtra("EXTRA_APP_NAME");
        // タイトル
        TextView titleTextView = (TextView) findViewById(R.id.app_name);
        // A missing extra gives a null name, which the title view shows as empty text.
        titleTextView.setText(appName);

        LayoutInflater inflater = getLayoutInflater();
        TextView detailTextView = (TextView) findViewById(R.id.detail_description);
        // This is the fallback: a name that matches none of the five resources below shows the
        // Carrier IQ description with no link rows.
        String detailDescription = getString(R.string.hot_app_carrier_iq_description);
        LinearLayout urlLayout = (LinearLayout) findViewById(R.id.url_area);

        // Comparing from the resource side means a null appName simply fails every branch instead
        // of throwing.
        if (getString(R.string.hot_app_carrier_iq).equals(appName)) {
            detailDescription = getString(R.string.hot_app_carrier_iq_description);
            // Inflating with a null parent ignores the layout_* attributes of the url layout's
            // root, so addView gives each row default LinearLayout parameters.
            TextView sub1 = (TextView) inflater.inflate(R.layout.url, null);
            // LinkMovementMethod makes the anchors produced by Html.fromHtml respond to taps;
            // without it the links would be drawn but would do nothing.
            sub1.setMovementMethod(LinkMovementMethod.getInstance());
            sub1.setText(Html.fromHtml(getString(R.string.search_carrier_iq)));
            urlLayout.addView(sub1);
            // Carrier IQ是什么
            TextView sub2 = (TextView) inflater.inflate(R.layout.url, null);
            sub2.setMovementMethod(LinkMovementMethod.getInstance());
            sub2.setText(Html.fromHtml(getString(R.string.about_carrier_iq)));
            urlLayout.addView(sub2);
            TextView sub3 = (TextView) inflater.inflate(R.layout.url, null);
            sub3.setMovementMethod(LinkMovementMethod.getInstance());
            sub3.setText(Html.fromHtml(getString(R.string.about_tspychecker)));
            urlLayout.addView(sub3);
        } else if (getString(R.string.hot_app_karelog).equals(appName)) {
            // The karelog and milog branches only swap the description and add no link rows.
            detailDescription = getString(R.string.hot_app_karelog_description);
        } else if (getString(R.string.hot_app_milog).equals(appName)) {
            detailDescription = getString(R.string.hot_app_milog_description);
        } else if (getString(R.string.hot_app_air_push).equals(appName)) {
            detailDescription = getString(R.string.hot_app_air_push_description);
            TextView sub1 = (TextView) inflater.inflate(R.layout.url, null);
            sub1.setMovementMethod(LinkMovementMethod.getInstance());
            sub1.setText(Html.fromHtml(getString(R.string.search_air_push)));
            urlLayout.addView(sub1);
            // 关于AirPush应用
            TextView sub2 = (TextView) inflater.inflate(R.layout.url, null);
            sub2.setMovementMethod(LinkMovementMethod.getInstance());
            sub2.setText(Html.fromHtml(getString(R.string.about_air_push)));
            urlLayout.addView(sub2);
            TextView sub3 = (TextView) inflater.inflate(R.layout.url, null);
            sub3.setMovementMethod(LinkMovementMethod.getInstance());
            sub3.setText(Html.fromHtml(getString(R.string.about_tspychecker)));
            urlLayout.addView(sub3);
        } else if (getString(R.string.hot_app_the_movie).equals(appName)) {
            detailDescription = getString(R.string.hot_app_the_movie_description);
            TextView sub1 = (TextView) inflater.inflate(R.layout.url, null);
            sub1.setMovementMethod(LinkMovementMethod.getInstance());
            sub1.setText(Html.fromHtml(getString(R.string.search_the_movie)));
            urlLayout.addView(sub1);
            TextView sub2 = (TextView) inflater.inflate(R.layout.url, null);
            sub2.setMovementMethod(LinkMovementMethod.getInstance());
            sub2.setText(Html.fromHtml(getString(R.string.about_tspychecker)));
            urlLayout.addView(sub2);


        }
        // Runs after the branch chain, so each path, including the fallback, ends with exactly one
        // description set.
        detailTextView.setText(detailDescription);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        helper.onCreate(bundle);
        setContentView(R.layout.hot_app_detail_activity);
        // setupDetail must run after setContentView, because findViewById returns null before a
        // layout is installed.
        setupDetail();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        helper.onPostCreate(savedInstanceState);
    }
    
}
