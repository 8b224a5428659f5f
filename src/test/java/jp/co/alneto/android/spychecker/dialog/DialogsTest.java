/*
 * Builds the about and notice dialog activities under Robolectric and checks what they show and
 * how their buttons close them.
 */
package jp.co.alneto.android.spychecker.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.alneto.android.spychecker.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Returns the view's text joined to its link URL, failing unless the text holds exactly one
     * URLSpan.
     */
    private static String link(Activity activity, int id) {
        Spanned text = (Spanned) ((TextView) activity.findViewById(id)).getText();
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, spans.length);
        return text + " -> " + spans[0].getURL();
    }

    @Test
    public void aboutShowsNameVersionAndBothLinksAndOkCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // The title must be the app name followed by a version string.
        assertEquals(about.getString(R.string.app_name) + " 1.7.1", about.getTitle().toString());
        assertEquals("Example Vendor Co.,Ltd. -> " + about.getHomePageUrl(), link(about, R.id.urlTaoLibDialog));
        assertEquals("Privacy Policy -> " + about.getPrivacyPolicyUrl(), link(about, R.id.privacyTaoLibDialog));
        // The about dialog hides its cancel button, leaving OK as its only button; clicking OK
        // finishes the activity.
        assertEquals(View.GONE, about.findViewById(R.id.btnCancelTaoLibDialog).getVisibility());

        about.findViewById(R.id.btnOkTaoLibDialog).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void noticeAnswersOkOrCancel() {
        // Each button gets its own activity because a click finishes the one it is on. OK must set
        // RESULT_OK and cancel RESULT_CANCELED.
        NoticeDialogActivity ok = Robolectric.buildActivity(NoticeDialogActivity.class).setup().get();
        ok.findViewById(R.id.btnOkTaoLibDialog).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        assertTrue(ok.isFinishing());

        NoticeDialogActivity cancel = Robolectric.buildActivity(NoticeDialogActivity.class).setup().get();
        cancel.findViewById(R.id.btnCancelTaoLibDialog).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
        assertTrue(cancel.isFinishing());
    }
}
