/*
 * Checks the recent-opponent screen. It loads opponents from /record/matchOpponents and game icons
 * from the home data, shows them in a three-column grid, and leaves out anyone the signed-in user
 * already has a stored chat with. The test stores a message from 31 to 7, queues three opponents,
 * then checks the two rows shown: name, age, gender background, last-game icon and match time,
 * including the defaults for a row missing those fields. It also checks that the stored chat
 * survives and that the avatar opens the chat screen.
 */
package com.lanmera.friends.view;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.common.db.entity.Message2;
import com.lanmera.im.ImMsgDaoHelper;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchUsersActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void recentOpponentsShowInAGridLeavingOutThoseIChatWithAndKeepingTheChat() throws Exception {
        backend = TestApp.startBackend();
        FriendsTestSupport.signIn(backend, 7, "Me");
        // I chat with 31 already
        Message2 chat = new Message2();
        chat.setId("m1");
        chat.setSenderId("31");
        chat.setReceiverId("7");
        chat.setType(1);
        chat.setContent("hi");
        chat.setCreateTime(System.currentTimeMillis());
        ImMsgDaoHelper.saveMessage(TestApp.app(), chat);
        // Saving may finish asynchronously, so wait until the last message between 7 and 31 reads
        // back before opening the screen.
        TestApp.waitFor(() -> storedChat("31"));
        // One extra second past five minutes keeps the elapsed time at or above five whole minutes
        // when the row is bound, so the expected text below is 5.
        long fiveMinutesAgo = System.currentTimeMillis() - 5 * 60 * 1000 - 1000;
        // Game 5 is listed with an icon served by the backend, matching opponent 32's latestGameId
        // "5". Game 6, which opponent 33 names, is not listed.
        backend.reply("/intl/home/maindata", "{\"games\":[{\"gameId\":5,\"title\":\"Snake\",\"gameSchema\":\"s\","
                + "\"icon\":\"" + backend.server.url("/snake.png") + "\"}]}");
        // Three opponents: 31, the existing chat partner, who must be hidden; 32 with full
        // details; and 33 with no nickname, gender 0, age -3 and game 6.
        backend.reply("/record/matchOpponents", "{\"code\":200,\"data\":{\"userInfos\":["
                + "{\"id\":31,\"nickname\":\"Lee\",\"gender\":1,\"age\":20},"
                + "{\"id\":32,\"nickname\":\"Ann\",\"gender\":2,\"age\":19,\"latestGameId\":\"5\",\"matchTime\":" + fiveMinutesAgo + "},"
                + "{\"id\":33,\"gender\":0,\"age\":-3,\"latestGameId\":\"6\"}]}}");

        MatchUsersActivity screen = Screens.open("xgame://migo.com/recent_opponent", MatchUsersActivity.class);
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.match_user_recycler_view);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Two rows, 32 and 33, because 31 is left out.
        TestApp.waitFor(() -> grid.getChildCount() == 2);
        // Opponent 33 has no nickname, so it shows the unknown-name string.
        assertEquals(Arrays.asList("Ann", screen.getString(R.string.unkown)),
                FriendsTestSupport.texts(grid, R.id.nick_name_text_view));

        View ann = FriendsTestSupport.row(grid, R.id.nick_name_text_view, "Ann");
        assertEquals("19", ((TextView) ann.findViewById(R.id.age_text_view)).getText().toString());
        assertEquals(R.drawable.bg_profile_sex_female,
                shadowOf(ann.findViewById(R.id.sex_layout).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, ann.findViewById(R.id.last_game_image_view).getVisibility());
        // A match five minutes ago fills the minute format string with 5.
        assertEquals(String.format(screen.getString(R.string.minute_str), 5),
                ((TextView) ann.findViewById(R.id.time_text_view)).getText().toString());
        View unnamed = FriendsTestSupport.row(grid, R.id.nick_name_text_view, screen.getString(R.string.unkown));
        // Opponent 33's age of -3 is shown as 0.
        assertEquals("0", ((TextView) unnamed.findViewById(R.id.age_text_view)).getText().toString());
        assertEquals(R.drawable.bg_profile_sex_unknow,
                shadowOf(unnamed.findViewById(R.id.sex_layout).getBackground()).getCreatedFromResId());
        // Hidden for opponent 33, whose game 6 is absent from the home data and who has no
        // matchTime.
        assertEquals(View.GONE, unnamed.findViewById(R.id.last_game_image_view).getVisibility());

        // the chat with 31 is still there
        assertTrue(storedChat("31"));

        // the avatar opens the chat
        ann.findViewById(R.id.avatar_image_view).performClick();
        Intent next = Screens.nextStarted();
        assertEquals("com.lanmera.message.chat.view.ChatActivity", next.getComponent().getClassName());
        // The chat opens with the opponent's numeric id as the string extra otherId.
        assertEquals("32", next.getStringExtra("otherId"));
    }

    /**
     * True when a last message between user 7 and the given user is stored.
     */
    private static boolean storedChat(String with) throws Exception {
        return FriendsTestSupport.lastMessage("7", with) != null;
    }
}
