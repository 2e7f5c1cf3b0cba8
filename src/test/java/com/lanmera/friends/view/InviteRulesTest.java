/*
 * Checks the invite screen's statistics and its failure paths. Page-view events logged under the
 * MiStat tag must report has_friend 0 on a first entry and 1 once friends are already known.
 * Shares that cannot finish must open nothing: tapping the WhatsApp button without the app, a 500
 * from /share, and an offline network. The last two also show a toast, and the offline click sends
 * no /share request.
 */
package com.lanmera.friends.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteRulesTest {

    private static final String FRIENDS = "{\"code\":200,\"data\":{\"list\":[{\"accountId\":\"12\",\"nickname\":\"bob\",\"relative\":3}]}}";
    /**
     * Matched as a substring of each page-view message, together with the has_friend value.
     */
    private static final String PAGE = "action_path=\u597d\u53cb\u7ea6\u6218\u4e8c\u7ea7\u5165\u53e3";

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * True when any MiStat message contains the text. Used to confirm a share click reached the
     * statistics before asserting that nothing started.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiStat")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * How many page views of play-with-friends went to the statistics SDK with the has_friend value.
     */
    private static int pageViews(String hasFriend) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiStat")) {
            // Counts only messages that start with "event PV " and carry both the page marker and
            // the exact has_friend value. For example, a PV with has_friend=1 adds nothing to
            // pageViews("0").
            n += item.msg.startsWith("event PV ") && item.msg.contains(PAGE)
                    && item.msg.contains("has_friend=" + hasFriend) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void entryReportsWhetherFriendsShowAndFailedSharesOnlyTellTheUser() throws Exception {
        backend = TestApp.startBackend();
        FriendsTestSupport.signIn(backend, 7, "Me");
        backend.reply("/user/realFriends", FRIENDS);
        InviteActivity first = Screens.open("xgame://migo.com/invite#friends", InviteActivity.class);
        RecyclerView grid = (RecyclerView) first.findViewById(R.id.rv_friends);
        // Waits for the one friend row, so the list has loaded before the screen is entered again.
        TestApp.waitFor(() -> grid.getChildCount() == 1);
        // the first entry came before the friends: none to show yet
        assertEquals(1, pageViews("0"));

        // entering again shows the friends known from before at once
        backend.reply("/user/realFriends", FRIENDS);
        InviteActivity screen = Screens.open("xgame://migo.com/invite#friends", InviteActivity.class);
        // The single has_friend=1 view comes from the second entry; the first entry's view stays
        // the only has_friend=0 count.
        assertEquals(1, pageViews("1"));

        // WhatsApp is not installed: nothing opens
        backend.reply("/share", "{\"code\":200,\"data\":{\"shareText\":\"t\",\"shareUrl\":\"u\"}}");
        screen.findViewById(R.id.invite_whatsapp).performClick();
        // (the share started: its click went to the statistics)
        TestApp.waitFor(() -> logged("page_id=whatsapp"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // the share details fail: a toast
        ShadowToast.reset();
        // A server error on the share details for the SMS channel.
        backend.reply("/share", new MockResponse().setResponseCode(500));
        screen.findViewById(R.id.invite_sms).performClick();
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.net_error_text), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // offline: a toast and no request
        ShadowToast.reset();
        // Clearing the active network info makes the screen find no connection.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.invite_others).performClick();
        assertEquals(screen.getString(R.string.chat_hint_no_network), ShadowToast.getTextOfLatestToast());
        // The count stays at 2, the WhatsApp and SMS shares, so the offline click sent no /share
        // request.
        assertEquals(2, backend.count("/share"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
