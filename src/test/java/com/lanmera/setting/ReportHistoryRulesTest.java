/*
 * Covers the report history list and the reply screen. A failed list load shows an error layout
 * that reloads on tap, and a row redrawn after its detail screen returns still opens exactly one
 * picture preview. A reply needs text or a picture, and it can be sent again after its picture
 * upload fails. Both parts share one backend and one logged-in user, and the reply screen is
 * opened from the list activity.
 */
package com.lanmera.setting;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.setting.bean.ReplyInfo;
import com.lanmera.util.ReportRouter;
import com.lanmera.widget.photoView.PhotoPreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ReportHistoryRulesTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void failedLoadsRetryOnTapRedrawnRowsPreviewOnceAndAFailedReplyCanBeSentAgain() throws Exception {
        backend = TestApp.startBackend();
        SettingTestSupport.logIn(7);
        backend.reply("/user/report/list", new MockResponse().setResponseCode(500));
        ReportListActivity list = Screens.open("xgame://migo.com/report/list", ReportListActivity.class);
        View error = list.findViewById(R.id.error_layout);
        // Waits for both the error layout and exactly one list request, so the reload after the
        // tap is a separate request.
        TestApp.waitFor(() -> error.getVisibility() == View.VISIBLE && backend.count("/user/report/list") == 1);

        backend.reply("/user/report/list", "{\"code\":200,\"data\":[{\"id\":42,\"imageUrl\":\"http://127.0.0.1/r1.jpg\","
                + "\"targetUserInfo\":{\"nickname\":\"Kiran\"}}]}");
        // Tapping the error layout loads the list again, this time with one report.
        SettingTestSupport.click(error);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_report_list);
        TestApp.waitFor(() -> error.getVisibility() == View.GONE && rows.getChildCount() >= 1);

        // a detail that returns redraws the rows; a picture then still opens one preview
        SettingTestSupport.tap(rows.getChildAt(0).findViewById(R.id.tv_user_name));
        // The detail is started for result, and feeding RESULT_OK back is what makes the list
        // redraw its rows.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Drains the started intents, so the preview count below only sees starts caused by the
        // picture tap.
        while (Screens.nextStarted() != null) {
            // the detail screen was started
        }
        // Waits until layout has settled, so the row read below is the rebound one.
        TestApp.waitFor(() -> rows.getChildCount() >= 1 && !rows.isLayoutRequested());
        RecyclerView pictures = (RecyclerView) rows.getChildAt(0).findViewById(R.id.rv_report_imgs);
        // the row was bound again and still watches its pictures with one listener
        Field listeners = RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(pictures)).size());
        SettingTestSupport.tap(pictures.getChildAt(0));
        int previews = 0;
        // Counts only the preview starts among all the intents the tap caused.
        for (Intent next = Screens.nextStarted(); next != null; next = Screens.nextStarted()) {
            previews += next.getComponent().getClassName().equals(PhotoPreviewActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, previews);

        aReplyNeedsTextOrAPictureAndCanBeSentAgainAfterAFailedUpload(list);
    }

    private void aReplyNeedsTextOrAPictureAndCanBeSentAgainAfterAFailedUpload(Activity from) throws Exception {
        // The reply screen is opened for report 42 and reply 5.
        ReplyInfo asked = new ReplyInfo();
        asked.reportId = 42;
        asked.replyId = 5;
        ReportRouter.openReportReply(from, asked);
        // Builds the reply activity from the intent that openReportReply started, so it runs with
        // the same extras.
        ReportReplyActivity reply = Robolectric.buildActivity(ReportReplyActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        View send = reply.findViewById(R.id.tv_right);
        // Sending with neither text nor a picture shows report_tip_1 and opens no dialog.
        SettingTestSupport.click(send);
        assertEquals(reply.getString(R.string.report_tip_1), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) reply.findViewById(R.id.et_report_reply_content)).setText("Still cheating");
        SettingTestSupport.click(reply.findViewById(R.id.iv_add_photos));
        SettingTestSupport.pickInGallery(reply, SettingTestSupport.pictures(1));
        // The upload gets an HTTP 500, so the reply is never posted and the screen stays open
        // after the dialog closes.
        backend.reply("/user/report/uploadImages", new MockResponse().setResponseCode(500));
        SettingTestSupport.click(send);
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, backend.count("/user/reply/info"));
        assertFalse(reply.isFinishing());

        // On retry the picture is uploaded again and the reply is posted, after which the screen
        // finishes with RESULT_OK.
        backend.reply("/user/report/uploadImages", "{\"code\":200,\"data\":{\"imageUrl\":\"http://127.0.0.1/p.jpg\"}}");
        backend.reply("/user/reply/info", "{\"code\":200,\"data\":{}}");
        SettingTestSupport.click(send);
        TestApp.waitFor(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
    }
}
