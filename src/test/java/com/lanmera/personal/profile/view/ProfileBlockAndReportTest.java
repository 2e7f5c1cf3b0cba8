/*
 * Checks the more menu on a friend's profile through its report and block actions. It stores a
 * chat message from user 42 to the signed-in user 7, opens 42's profile as a friend, and first
 * checks that report starts the report screen with 42's id, name and avatar. Confirming a block
 * then sends the block request, clears the stored chat, ends the friendship, adds 42 to the black
 * list and reloads the profile. A third opening of the menu shows that a blocked user can no
 * longer be blocked, though they can still be reported.
 */
package com.lanmera.personal.profile.view;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.common.db.entity.Message2;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.im.ImMsgDaoHelper;
import com.lanmera.migo.R;
import com.lanmera.setting.listener.BlacklistManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileBlockAndReportTest {

    /**
     * The profile reply for user 42. relative 3 goes with the isFriend=1 route. The block step
     * queues a copy with relative 0 for the reload, so the button turns back to add friend.
     */
    private static final String ZOE = "{\"accountId\":\"42\",\"nickname\":\"Zoe\",\"avatar\":\"a.png\",\"relative\":3}";

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Whether the chat store holds a message between me and Zoe, read off the main thread as Room
     * requires.
     */
    private static boolean storedChat() throws Exception {
        // The query runs on a new thread, and get() blocks until it finishes. An exception thrown
        // by the query reaches the caller wrapped in an ExecutionException.
        FutureTask<Boolean> query = new FutureTask<>(() -> ImMsgDaoHelper.getMessage(TestApp.app(), "7", "42") != null);
        new Thread(query).start();
        return query.get();
    }

    @Test
    public void moreReportsTheUserOrBlocksThemDroppingFriendshipAndChat() throws Exception {
        backend = TestApp.startBackend();
        // Only the id is set. It must be 7 to match the receiver of the stored message and the id
        // pair that storedChat queries.
        AccountManager.getInstance().setUser(new Gson().fromJson("{\"id\":7}", User.class), true);
        AccountManager.getInstance().markLoggedIn();
        Message2 chat = new Message2();
        chat.setId("m1");
        chat.setSenderId("42");
        chat.setReceiverId("7");
        chat.setType(1);
        ImMsgDaoHelper.saveMessage(TestApp.app(), chat);
        // Saving may finish later, so the test waits until the message can be read back before it
        // relies on it.
        TestApp.waitFor(ProfileBlockAndReportTest::storedChat);

        backend.reply("/user/detail", ZOE);
        ProfileActivity screen = Screens.open("xgame://migo.com/profile?userId=42&isFriend=1", ProfileActivity.class);
        // The friend state is set only after the profile loads, so the menu checks below wait for
        // it.
        TestApp.waitFor(() -> FriendManager.getInstance().isFriend("42"));

        // report: the report screen for Zoe
        screen.findViewById(R.id.img_menu_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.txt_report_friend).performClick();
        // Choosing report must close the menu before it starts the report screen.
        assertFalse(menu.isShowing());
        Intent report = Screens.nextStarted();
        assertEquals("com.lanmera.setting.ReportActivity", report.getComponent().getClassName());
        assertEquals("42", report.getStringExtra("userId"));
        assertEquals("Zoe", report.getStringExtra("userName"));
        assertEquals("a.png", report.getStringExtra("userHead"));

        // block, confirmed: black list, no longer a friend, no chat with Zoe
        screen.findViewById(R.id.img_menu_more).performClick();
        menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.txt_defriend).performClick();
        // The confirm dialog opens after the menu, so it is now the latest dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.title_sure_defriend),
                ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        // All three replies are queued before the confirm click, because the block leads to the
        // black-list add, a black-list refresh and a profile reload.
        backend.reply("/user/black/add", "{\"code\":200,\"data\":{}}");
        backend.reply("/user/black/list", "{\"code\":200,\"data\":[{\"accountId\":\"42\"}]}");
        backend.reply("/user/detail", ZOE.replace("\"relative\":3", "\"relative\":0"));
        confirm.findViewById(R.id.btn_positive).performClick();
        assertEquals("42", backend.take("/user/black/add").getRequestUrl().queryParameter("targetUserId"));
        TestApp.waitFor(() -> !storedChat());
        assertFalse(FriendManager.getInstance().isFriend("42"));
        assertTrue(BlacklistManager.getInstance().isBlack("42"));
        // The black-list refresh asks for list type "3" through isActive.
        assertEquals("3", backend.take("/user/black/list").getRequestUrl().queryParameter("isActive"));
        // the profile reloads: Zoe can be added again
        TextView relation = (TextView) screen.findViewById(R.id.relation_status_text_view);
        TestApp.waitFor(() -> screen.getString(R.string.profile_add_friend).equals(relation.getText().toString()));

        // someone on my black list cannot be blocked again
        screen.findViewById(R.id.img_menu_more).performClick();
        menu = ShadowDialog.getLatestDialog();
        // With 42 on the black list, the menu hides block but still offers report.
        assertEquals(View.GONE, menu.findViewById(R.id.txt_defriend).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.txt_report_friend).getVisibility());
    }
}
