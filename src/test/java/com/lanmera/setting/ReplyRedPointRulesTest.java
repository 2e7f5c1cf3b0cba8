/*
 * Checks when a report reply shows a badge again: a reply id already seen does not, a higher one
 * does, and the badged state belongs to the logged-in user.
 */
package com.lanmera.setting;

import com.lanmera.app.TestApp;
import com.lanmera.setting.listener.ReplyRedPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ReplyRedPointRulesTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void onlyALaterReplyIdBadgesAReportAgainAndOnlyForItsUser() throws Exception {
        backend = TestApp.startBackend();
        SettingTestSupport.logIn(9);
        check("{\"id\":42,\"latestReplyId\":5}", 42);
        // the user read it
        ReplyRedPoint.markReplyUnchecked(42);
        ReplyRedPoint.setRedPointVisible(false);

        // the same reply again is not new; report 44 tells when the check is done
        check("{\"id\":42,\"latestReplyId\":5},{\"id\":44,\"latestReplyId\":1}", 44);
        // Report 44 being badged shows the check has finished, and by then report 42, with the
        // same latestReplyId 5, has stayed unbadged.
        assertFalse(ReplyRedPoint.isReplyChecked(42));
        check("{\"id\":42,\"latestReplyId\":6}", 42);

        // After switching to user 10, report 42 no longer counts as badged.
        SettingTestSupport.logIn(10);
        assertFalse(ReplyRedPoint.isReplyChecked(42));
    }

    /**
     * Queues one report list reply, runs a check, and waits until the given report is badged and
     * the red point is visible.
     */
    private void check(String reports, long badged) throws Exception {
        backend.reply("/user/report/list", "{\"code\":200,\"data\":[" + reports + "]}");
        ReplyRedPoint.checkReplyRedPoint();
        TestApp.waitFor(() -> ReplyRedPoint.isReplyChecked(badged) && ReplyRedPoint.isRedPointVisible());
    }
}
