/*
 * Checks the profile screen in two modes, using a fake backend and a signed-in account with id 7.
 * First it opens another user's profile from a route URL with that user's id and checks the
 * details fetched for them and the top eight games by wins. It then checks the add-friend request
 * and the chat screen that is launched. Last it opens the user's own profile with no user id,
 * filled from the account, and checks that editing starts the personal details screen.
 */
package com.lanmera.personal.profile.view;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed screen size matters because the grid's rows are read from its laid-out children, and
 * only children that are laid out are counted.
 */
@RunWith(RobolectricTestRunner.class)
// a phone screen, where both rows of games show
@Config(qualifiers = "w360dp-h780dp")
public class ProfileActivityTest {

    /**
     * The viewed user's account id; the profile requests, the add-friend request and the chat
     * intent must all carry it.
     */
    private static final String OTHER = "3000000001";

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Casts the view, so the id must belong to a TextView or the call throws ClassCastException.
     */
    private static String text(ProfileActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Ten played games: game i has i wins.
     */
    private static String games() {
        // Game i is titled "gi" and has i wins, so g0 has 0 wins and g9 has 9 and is the top game.
        List<String> games = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            games.add("{\"gameTitle\":\"g" + i + "\",\"winCount\":" + i + "}");
        }
        return "{\"code\":200,\"data\":{\"games\":[" + String.join(",", games) + "]}}";
    }

    /**
     * Reads only the children the RecyclerView has attached, in layout order, not every item in
     * its adapter.
     */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name_text_view)).getText().toString());
        }
        return names;
    }

    @Test
    public void anotherUsersProfileShowsTheUserAndTopGamesAndAddsAndChatsAndMineEdits() throws Exception {
        backend = TestApp.startBackend();
        // The account's own data: id 7, nickname Me, age 30, constellation Leo. The own-profile
        // checks at the end expect these values.
        AccountManager.getInstance().setUser(new Gson().fromJson("{\"id\":7,\"nickname\":\"Me\",\"gender\":1,"
                + "\"age\":30,\"constellation\":\"Leo\"}", User.class), true);
        AccountManager.getInstance().setToken("tk7");
        AccountManager.getInstance().markLoggedIn();

        // another user's profile
        backend.reply("/user/detail", "{\"accountId\":\"" + OTHER + "\",\"nickname\":\"Zoe\",\"gender\":2,\"age\":22,"
                + "\"city\":\"Pune\",\"relative\":0}");
        backend.reply("/user/playedGames", games());
        // The replies are queued before the screen opens because the screen requests details and
        // played games as soon as it starts.
        ProfileActivity screen = Screens.open("xgame://migo.com/profile?userId=" + OTHER + "&isFriend=0", ProfileActivity.class);
        assertEquals(OTHER, backend.take("/user/detail").getRequestUrl().queryParameter("accountId"));
        assertEquals(OTHER, backend.take("/user/playedGames").getRequestUrl().queryParameter("accountId"));
        // The details arrive asynchronously, so every assertion below depends on this wait having
        // seen the nickname.
        TestApp.waitFor(() -> "Zoe".equals(text(screen, R.id.nick_name_text_view)));
        assertEquals("ID: " + OTHER, text(screen, R.id.tv_userId));
        assertEquals("22", text(screen, R.id.age_text_view));
        assertEquals("Pune", text(screen, R.id.location_text_view));
        // The reply has no constellation, so the screen shows the "unknown" string.
        assertEquals(screen.getString(R.string.unkown), text(screen, R.id.star_text_view));
        assertEquals(View.GONE, screen.findViewById(R.id.edit_image_view).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_menu_more).getVisibility());
        TextView relation = (TextView) screen.findViewById(R.id.relation_status_text_view);
        assertEquals(screen.getString(R.string.profile_add_friend), relation.getText().toString());
        // The button's background is checked through its resource id, which the shadow keeps from
        // when the drawable was inflated.
        assertEquals(R.drawable.bg_orange_corner, shadowOf(relation.getBackground()).getCreatedFromResId());

        // the eight games with the most wins, most first
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.games_recycler_view);
        // Ten games are returned but only eight are shown, sorted by wins in descending order, so
        // g1 and g0 (1 and 0 wins) are left out.
        TestApp.waitFor(() -> grid.getChildCount() == 8);
        assertEquals(Arrays.asList("g9", "g8", "g7", "g6", "g5", "g4", "g3", "g2"), names(grid));

        // add friend: a request from the profile, then the button shows it is sent
        backend.reply("/friend/add", "{\"userId\":7,\"friendId\":" + OTHER + ",\"status\":1}");
        relation.performClick();
        RecordedRequest add = backend.take("/friend/add");
        assertEquals(OTHER, add.getRequestUrl().queryParameter("accountId"));
        // The add request tags where it came from; from the profile the source is "3".
        assertEquals("3", add.getRequestUrl().queryParameter("source"));
        TestApp.waitFor(() -> screen.getString(R.string.adding_friend).equals(relation.getText().toString()));
        assertEquals(R.drawable.bg_gray_corner_25, shadowOf(relation.getBackground()).getCreatedFromResId());

        // chat
        screen.findViewById(R.id.chat_layout).performClick();
        Intent chat = Screens.nextStarted();
        assertEquals("com.lanmera.message.chat.view.ChatActivity", chat.getComponent().getClassName());
        assertEquals(OTHER, chat.getStringExtra("otherId"));

        // my own profile comes from the account, and edit opens the personal details
        backend.reply("/user/playedGames", games());
        // No /user/detail reply is queued here, because the own profile is filled from the account
        // and only the played games are fetched.
        ProfileActivity mine = Screens.open("xgame://migo.com/profile", ProfileActivity.class);
        // With no userId in the URL, the played games are requested for the signed-in account, id
        // 7.
        assertEquals("7", backend.take("/user/playedGames").getRequestUrl().queryParameter("accountId"));
        assertEquals("Me", text(mine, R.id.nick_name_text_view));
        assertEquals("ID: 7", text(mine, R.id.tv_userId));
        assertEquals("30", text(mine, R.id.age_text_view));
        assertEquals("Leo", text(mine, R.id.star_text_view));
        // The relation and more-menu controls are hidden on the user's own profile, and the edit
        // button shown in their place starts the personal details screen.
        assertEquals(View.GONE, mine.findViewById(R.id.relation_layout).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.img_menu_more).getVisibility());
        mine.findViewById(R.id.edit_image_view).performClick();
        assertEquals("com.lanmera.ui.activity.personal.PersonalDetailActivity",
                Screens.nextStarted().getComponent().getClassName());
    }
}
