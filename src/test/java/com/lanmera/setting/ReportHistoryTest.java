/*
 * Drives the report-history flow under Robolectric against a local fake backend. A red-point check
 * first finds an unread reply. The list screen then loads the user's reports, hides the global dot
 * and marks each row. A row opens the detail screen for a result, and the detail shows its replies
 * and a picture preview. A follow-up reply with one uploaded picture is posted, and its result
 * reloads the detail. Each backend.reply queues a canned answer that must be in place before the
 * screen that requests that path, and take returns the recorded request for checking its
 * parameters.
 */
package com.lanmera.setting;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.setting.bean.ReplyInfo;
import com.lanmera.setting.listener.ReplyRedPoint;
import com.lanmera.widget.photoView.PhotoItem;
import com.lanmera.widget.photoView.PhotoPreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a phone of 360 x 800 dp, where the report, its reply and the footer fit on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ReportHistoryTest {

    /**
     * Two reports for the list. The first has latestReplyId 5 and two picture URLs joined by a
     * bar. The second has latestReplyId 0. The test asserts an unread dot only on the first row,
     * and it later expects the preview to hold two pictures for the first report.
     */
    private static final String REPORTS = "{\"code\":200,\"data\":["
            + "{\"id\":42,\"latestReplyId\":5,\"reportReason\":\"Cheating or fraud\",\"reportDetail\":\"Bot\","
            + "\"imageUrl\":\"http://127.0.0.1/r1.jpg|http://127.0.0.1/r2.jpg\",\"targetUserInfo\":{\"nickname\":\"Kiran\"}},"
            + "{\"id\":43,\"latestReplyId\":0,\"reportReason\":\"Sexual content\",\"targetUserInfo\":{\"nickname\":\"Dev\"}}]}";

    /**
     * Started inside the test and shut down in tearDown.
     */
    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        // Shuts down the fake backend so its server does not outlive the test.
        backend.close();
    }

    @Test
    public void reportsWithUnreadDotsOpenTheirDetailAndAReplyReloadsIt() throws Exception {
        backend = TestApp.startBackend();
        // User 7 is the id the list request must carry as userId below.
        SettingTestSupport.logIn(7);
        // the check after login found a new reply to report 42
        backend.reply("/user/report/list", REPORTS);
        ReplyRedPoint.checkReplyRedPoint();
        // The check answers asynchronously, so the test waits for the flag instead of asserting at
        // once.
        TestApp.waitFor(() -> ReplyRedPoint.isRedPointVisible());

        backend.reply("/user/report/list", REPORTS);
        ReportListActivity list = Screens.open("xgame://migo.com/report/list", ReportListActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_report_list);
        // Rows exist only once the list answer is bound and laid out; the tall screen lets both
        // fit.
        TestApp.waitFor(() -> rows.getChildCount() >= 2);
        assertEquals("7", backend.take("/user/report/list").getRequestUrl().queryParameter("userId"));
        // Opening the list clears the global red point even though one report still has an unread
        // reply.
        assertFalse(ReplyRedPoint.isRedPointVisible());
        assertEquals(View.VISIBLE, dot(rows, 0));
        assertEquals(View.GONE, dot(rows, 1));

        // A real touch down and up is dispatched, not performClick, so the list's touch listeners
        // see the tap.
        SettingTestSupport.tap(rows.getChildAt(0).findViewById(R.id.tv_user_reason));
        // The list starts the detail for a result; this intent is fed back to the list below to
        // clear the row's dot.
        ShadowActivity.IntentForResult toDetail = shadowOf(list).getNextStartedActivityForResult();
        ReportDetailActivity detail = showDetail(toDetail.intent, "We are looking into it");
        assertEquals("Kiran", ((TextView) detail.findViewById(R.id.tv_user_name)).getText().toString());
        previewOpensAtTheTappedPicture(detail);

        // back in the list the report has no unread dot
        shadowOf(list).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), null);
        TestApp.waitFor(() -> dot(rows, 0) == View.GONE);

        // click idles the main looper first so the listener accepts this click.
        SettingTestSupport.click(detail.findViewById(R.id.rl_continue_reply));
        ShadowActivity.IntentForResult toReply = shadowOf(detail).getNextStartedActivityForResult();
        ReplyInfo asked = (ReplyInfo) toReply.intent.getSerializableExtra(ReportReplyActivity.EXTRA_REPLY_INFO);
        // The reply continues from the report's latest reply, id 5, taken from latestReplyId in
        // REPORTS.
        assertEquals(5, asked.replyId);
        ReportReplyActivity reply = Robolectric.buildActivity(ReportReplyActivity.class, toReply.intent).setup().get();
        ((EditText) reply.findViewById(R.id.et_report_reply_content)).setText("He did it again");
        SettingTestSupport.click(reply.findViewById(R.id.iv_add_photos));
        // One picture goes through the image selector, so exactly one upload answer is queued
        // next.
        SettingTestSupport.pickInGallery(reply, SettingTestSupport.pictures(1));
        backend.reply("/user/report/uploadImages", "{\"code\":200,\"data\":{\"imageUrl\":\"http://127.0.0.1/p.jpg\"}}");
        backend.reply("/user/reply/info", "{\"code\":200,\"data\":{}}");
        // The reload after sending returns the old reply plus the new one from user 7.
        backend.reply("/user/reply/details", "{\"code\":200,\"data\":[" + reply(5, -1, "We are looking into it")
                + "," + reply(6, 7, "He did it again") + "]}");
        // The right title button sends: upload first, then the reply post; the screen finishes
        // once both succeed.
        SettingTestSupport.click(reply.findViewById(R.id.tv_right));
        TestApp.waitFor(reply::isFinishing);
        // Form body in order: report 42, user 7, target -1, reply 5, then the URL-encoded text and
        // the uploaded picture's URL.
        assertEquals("reportId=42&userId=7&targetUserId=-1&replyId=5&replyContent=He%20did%20it%20again"
                + "&imageUrl=http%3A%2F%2F127.0.0.1%2Fp.jpg", backend.take("/user/reply/info").getBody().readUtf8());

        // Passing the reply screen's result back makes the detail fetch its replies again.
        shadowOf(detail).receiveResult(toReply.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        RecyclerView replies = (RecyclerView) detail.findViewById(R.id.rv_feedback_detail);
        // Four items: header, the two replies and the footer.
        TestApp.waitFor(() -> replies.getAdapter().getItemCount() == 4);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
    }

    private static String reply(long id, long userId, String text) {
        // One reply entry of report 42 as JSON; the text is not escaped, so it must not contain
        // quotes.
        return "{\"replyId\":" + id + ",\"userId\":" + userId + ",\"reportId\":42,\"replyContent\":\"" + text + "\"}";
    }

    private static int dot(RecyclerView rows, int row) {
        // Reads the unread dot of the row at that child index, so only laid-out rows can be
        // checked.
        return rows.getChildAt(row).findViewById(R.id.iv_red_point).getVisibility();
    }

    /**
     * Checks that the intent targets the detail screen and builds it with a one-reply answer
     * queued first, because the screen requests its replies while it is set up.
     */
    private ReportDetailActivity showDetail(Intent intent, String replyText) throws Exception {
        assertEquals(ReportDetailActivity.class.getName(), intent.getComponent().getClassName());
        backend.reply("/user/reply/details", "{\"code\":200,\"data\":[" + reply(5, -1, replyText) + "]}");
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, intent).setup().get();
        RecyclerView replies = (RecyclerView) detail.findViewById(R.id.rv_feedback_detail);
        // header, one reply, footer
        TestApp.waitFor(() -> replies.getAdapter().getItemCount() == 3 && replies.getChildCount() == 3);
        // The detail asks for the id of the tapped report.
        assertEquals("42", backend.take("/user/reply/details").getRequestUrl().queryParameter("reportId"));
        assertEquals(replyText, ((TextView) replies.getChildAt(1).findViewById(R.id.tv_reply_content)).getText().toString());
        return detail;
    }

    /**
     * Taps the second picture (index 1) and checks that the preview gets both pictures and starts
     * on the tapped one, whose path is the second URL of the bar-joined imageUrl.
     */
    private void previewOpensAtTheTappedPicture(ReportDetailActivity detail) throws Exception {
        RecyclerView pictures = (RecyclerView) detail.findViewById(R.id.rv_report_imgs);
        SettingTestSupport.tap(pictures.getChildAt(1));
        Intent toPreview = SettingTestSupport.nextScreen(PhotoPreviewActivity.class);
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, toPreview).setup().get();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.photo_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        List<PhotoItem> photos = (List<PhotoItem>) toPreview.getSerializableExtra("photos");
        assertEquals("http://127.0.0.1/r2.jpg", photos.get(1).path);
    }
}
