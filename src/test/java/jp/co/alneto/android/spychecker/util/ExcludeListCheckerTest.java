/*
 * Checks that ExcludeListChecker matches only package names saved exactly through
 * PreferenceHelper. Robolectric gives each test fresh preferences, so the list starts empty. It is
 * then filled with two names, and look-ups follow for saved, partial and unsaved names.
 */
package jp.co.alneto.android.spychecker.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.alneto.android.spychecker.host.Device;
import jp.co.alneto.android.spychecker.preferences.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class ExcludeListCheckerTest {
    private final Context context = Device.context();

    @Test
    public void onlyPackagesSavedExactlyAreExcluded() {
        // Nothing has been saved yet, so no name is excluded.
        assertFalse(ExcludeListChecker.isExcluded(context, "com.example.a"));

        PreferenceHelper.setExcludePackageList(context,
                new ArrayList<String>(Arrays.asList("com.example.a", "com.example.b")));

        assertTrue(ExcludeListChecker.isExcluded(context, "com.example.a"));
        assertTrue(ExcludeListChecker.isExcluded(context, "com.example.b"));
        // A shorter prefix of a saved name does not match, so the comparison is on whole names.
        assertFalse(ExcludeListChecker.isExcluded(context, "com.example"));
        assertFalse(ExcludeListChecker.isExcluded(context, "com.example.c"));
    }
}
