/*
 * Tests HotAppDetectUtil's checks for known tracking software and HotAppInfo's mapping from
 * detection names to category numbers. Carrier IQ detection is checked through file existence,
 * while AirPush and The Movie detection are checked as package name prefixes. The category test
 * fixes the number each detection name must map to.
 */
package jp.co.alneto.android.spychecker.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.alneto.android.spychecker.host.Device;
import jp.co.alneto.android.spychecker.provider.HotAppInfo;

@RunWith(RobolectricTestRunner.class)
public class HotAppDetectUtilTest {
    private final Context context = Device.context();
    private final HotAppDetectUtil util = new HotAppDetectUtil();

    @Test
    public void carrierIqIsFoundByAnyOfItsFiles() throws Exception {
        // A real temporary file gives existsFiles one path that surely exists.
        File present = File.createTempFile("libiq", ".so");
        present.deleteOnExit();

        assertFalse(util.isInstalledCarrierIq(context));
        // One existing path in the list is enough; the missing path before it does not stop the
        // match.
        assertTrue(util.existsFiles(Arrays.asList("/no/such/file", present.getPath())));
        assertFalse(util.existsFiles(Arrays.asList("/no/such/file")));
    }

    @Test
    public void packagesMatchTheirTargetByPrefix() {
        assertTrue(util.isInstalledAirPush(context, "com.airpush.wallpapers"));
        // "com.airpushy" is not matched, so the AirPush prefix includes the separator and not just
        // the letters.
        assertFalse(util.isInstalledAirPush(context, "com.airpushy.wallpapers"));
        assertFalse(util.isInstalledTheMovie(context, "com.airpush.wallpapers"));
        assertTrue(util.isInstalledTheMovie(context, "com.the.movie.trailer"));
    }

    @Test
    public void eachDetectionNameHasItsCategory() {
        String[] names = {"Carrier IQ", "KareLog", "MiLog", "AirPush", "The Movie"};
        for (int i = 0; i < names.length; i++) {
            // The five names map to 1 through 5 in this order, and these are the numbers stored in
            // the hot app rows.
            assertEquals(i + 1, HotAppInfo.getHotAppCategory(context, names[i]));
        }
        assertEquals(0, HotAppInfo.getHotAppCategory(context, "Other"));
        // An unknown name and null both give 0 rather than throwing.
        assertEquals(0, HotAppInfo.getHotAppCategory(context, null));
    }
}
