package jp.co.alneto.android.spychecker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.alneto.android.spychecker.R;

/**
 * Shows the help text: what the app checks and what each indicator of the list means.
 */
public class HelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView helpText = new TextView(this);
        helpText.setPadding(24, 24, 24, 24);
        helpText.setText(R.string.help_text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(helpText);
        setContentView(scrollView);
    }
}
