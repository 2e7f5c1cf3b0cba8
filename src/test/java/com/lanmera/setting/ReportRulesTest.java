/*
 * Checks the report screen's send rules against the fake backend. Sending with an empty detail
 * only shows a tip. A send whose picture uploads all fail never posts the report. A send with one
 * successful upload posts the report with only that URL and an empty reason, and a failed post
 * leaves the screen open for another try. The refuse button then closes the screen without posting
 * again. Each send must have its backend answers queued in advance, one per picture upload and one
 * for the report.
 */
package com.lanmera.setting;

import android.widget.EditText;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {

    private TestApp.Backend backend;
    private ReportActivity screen;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void emptyDetailIsRefusedAndAfterFailedUploadOrReportTheUserCanSendAgain() throws Exception {
        backend = TestApp.startBackend();
        SettingTestSupport.logIn(7);
        // Report against user 31, with an empty head parameter.
        screen = Screens.open("xgame://migo.com/report?userId=31&userName=Kiran&userHead=", ReportActivity.class);

        // Nothing has been typed yet, so this send is refused with the first tip and no request.
        SettingTestSupport.click(screen.findViewById(R.id.tv_allow));
        assertEquals(screen.getString(R.string.report_tip_1), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_report_content)).setText("Cheats every match");
        SettingTestSupport.click(screen.findViewById(R.id.iv_add_photos));
        SettingTestSupport.pickInGallery(screen, SettingTestSupport.pictures(2));
        // One failing answer per picture, since two were picked.
        backend.reply("/user/report/uploadImages", new MockResponse().setResponseCode(500));
        backend.reply("/user/report/uploadImages", new MockResponse().setResponseCode(500));
        sendAndWaitForTheProgressToGo();
        // Every upload failed, so the report itself was never posted.
        assertEquals(0, backend.count("/user/report/info"));

        // sent again, only the first picture goes up; no reason is checked, so none is sent
        backend.reply("/user/report/uploadImages", "{\"code\":200,\"data\":{\"imageUrl\":\"http://127.0.0.1/r1.jpg\"}}");
        backend.reply("/user/report/uploadImages", new MockResponse().setResponseCode(500));
        // The HTTP status is 200 but the body says 500, so the screen treats the report as failed
        // and stays open.
        backend.reply("/user/report/info", "{\"code\":500,\"msg\":\"busy\"}");
        sendAndWaitForTheProgressToGo();
        String sent = backend.take("/user/report/info").getBody().readUtf8();
        assertTrue(sent, sent.endsWith("&reportReason=&reportDetail=Cheats%20every%20match"
                + "&imageUrl=http%3A%2F%2F127.0.0.1%2Fr1.jpg"));

        // Refusing finishes the screen without a second post.
        SettingTestSupport.click(screen.findViewById(R.id.tv_refuse));
        assertTrue(screen.isFinishing());
        assertEquals(1, backend.count("/user/report/info"));
    }

    /**
     * Resets the dialog record so the latest dialog is this send's progress. It checks that the
     * progress shows, then waits until the progress hides while the screen stays open.
     */
    private void sendAndWaitForTheProgressToGo() throws Exception {
        ShadowDialog.reset();
        SettingTestSupport.click(screen.findViewById(R.id.tv_allow));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }
}
