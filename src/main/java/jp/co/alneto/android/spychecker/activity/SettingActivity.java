package jp.co.alneto.android.spychecker.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import jp.co.alneto.android.spychecker.R;

/**
 * Edits the settings that PreferenceHelper reads: the sort order of each list, whether the lists
 * show only pre-installed apps or only the others, and the checks.
 */
public class SettingActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
