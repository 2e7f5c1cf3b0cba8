/*
 * Drives the contacts screen from the friend list to the actions a user can take. Rows are grouped
 * under letter headers, and names that do not start with a letter fall under "#", which comes
 * last. Each row shows an online dot, a drag on the alphabet bar shows the letter under the
 * finger, and tapping a row opens the chat. The header leads through the add-friends page to
 * search, pull-to-refresh reloads the list, and blacklisting a friend removes their row. The
 * helpers at the end read a row's dot, fake a touch on one bar entry and reach the refresh
 * listener.
 */
package com.lanmera.friends.view;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.setting.listener.BlacklistManager;
import com.lanmera.ui.view.AlphabetNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Builds a 200 friend-list body from already-formatted row objects.
     */
    private static String friends(String... rows) {
        return "{\"code\":200,\"data\":{\"list\":[" + String.join(",", rows) + "]}}";
    }

    private static String friend(String id, String nickname) {
        return "{\"accountId\":\"" + id + "\",\"nickname\":\"" + nickname + "\",\"relative\":3}";
    }

    @Test
    public void friendsShowInLetterSectionsWithOnlineDotsAndOpenTheirChat() throws Exception {
        backend = TestApp.startBackend();
        FriendsTestSupport.signIn(backend, 7, "Me");
        // Only user 34 is put online, so Amy must get the online dot and bob the offline one.
        FriendsTestSupport.online("34");
        // The rows arrive unsorted and in mixed case, so the sorting and grouping come from the
        // screen, not from the reply.
        backend.reply("/user/realFriends", friends(friend("12", "bob"), friend("34", "Amy"), friend("78", "9lives")));

        ContactsActivity screen = Screens.open("xgame://migo.com/contacts", ContactsActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_contacts);
        TestApp.waitFor(() -> FriendsTestSupport.texts(list, R.id.tv_name).size() == 3);
        // For example, "bob" goes under "B", and "9lives" starts with a digit, so it goes under
        // "#" after the letter sections.
        assertEquals(Arrays.asList("A", "B", "#"), FriendsTestSupport.texts(list, R.id.tv_letter));
        assertEquals(Arrays.asList("Amy", "bob", "9lives"), FriendsTestSupport.texts(list, R.id.tv_name));

        // online dots: Amy is signed in to IM, bob is not
        TestApp.waitFor(() -> dot(list, "Amy") == R.drawable.online_state);
        assertEquals(R.drawable.unonline_state, dot(list, "bob"));

        // dragging onto a letter of the bar shows it over the list until the finger lifts
        AlphabetNavigationView letters = (AlphabetNavigationView) screen.findViewById(R.id.alphabet_navigation);
        // The hint is taken as the third child of the bar's parent.
        TextView hint = (TextView) ((ViewGroup) letters.getParent()).getChildAt(2);
        // One down and two moves on the same entry make a full drag, and the test expects the
        // second bar entry to show "B".
        touch(letters, MotionEvent.ACTION_DOWN, 1);
        touch(letters, MotionEvent.ACTION_MOVE, 1);
        touch(letters, MotionEvent.ACTION_MOVE, 1);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("B", hint.getText().toString());
        // Lifting the finger hides the hint again.
        touch(letters, MotionEvent.ACTION_UP, 1);
        assertEquals(View.GONE, hint.getVisibility());

        // tapping a friend opens the chat with them
        FriendsTestSupport.row(list, R.id.tv_name, "bob").performClick();
        Intent chat = Screens.nextStarted();
        assertEquals("com.lanmera.message.chat.view.ChatActivity", chat.getComponent().getClassName());
        assertEquals("12", chat.getStringExtra("otherId"));

        // the header opens the add-friends page, whose search bar opens the search
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        Intent add = Screens.nextStarted();
        assertEquals(InviteActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("search", add.getStringExtra("uri_param_fragment"));
        // The recorded intent is started by hand, so the add-friends page opens in the state that
        // intent describes.
        InviteActivity addFriends = Screens.start(add, InviteActivity.class);
        addFriends.findViewById(R.id.tv_search_editor).performClick();
        assertEquals(SearchActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

        // pull-to-refresh loads the list again
        backend.reply("/user/realFriends", friends(friend("12", "bob"), friend("34", "Amy"),
                friend("56", "cleo"), friend("78", "9lives")));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh_layout);
        refresh.setRefreshing(true);
        refreshListener(refresh).onRefresh();
        TestApp.waitFor(() -> FriendsTestSupport.texts(list, R.id.tv_name).size() == 4);
        // The added friend cleo brings a new "C" section between "B" and "#".
        assertEquals(Arrays.asList("A", "B", "C", "#"), FriendsTestSupport.texts(list, R.id.tv_letter));
        assertFalse(refresh.isRefreshing());

        // a friend put on the black list drops out
        backend.reply("/user/black/add", "{\"code\":200,\"data\":{}}");
        // bob's row must drop out after the blacklist call succeeds on the server.
        BlacklistManager.getInstance().addBlack("12", 0, null);
        TestApp.waitFor(() -> FriendsTestSupport.texts(list, R.id.tv_name).size() == 3);
        assertEquals(Arrays.asList("Amy", "cleo", "9lives"), FriendsTestSupport.texts(list, R.id.tv_name));
        assertTrue(BlacklistManager.getInstance().isBlack("12"));
    }

    /**
     * Returns the drawable resource the dot was created from, or 0 when the dot has no drawable.
     */
    private static int dot(RecyclerView list, String name) {
        ImageView dot = (ImageView) FriendsTestSupport.row(list, R.id.tv_name, name).findViewById(R.id.img_user_online_state);
        return dot.getDrawable() == null ? 0 : shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    private static void touch(View bar, int action, int row) {
        View letter = ((ViewGroup) bar).getChildAt(row);
        // The event's coordinates are the centre of the child, measured in the bar's own
        // coordinates, which is what the bar's dispatchTouchEvent receives.
        MotionEvent event = MotionEvent.obtain(0, 0, action, letter.getLeft() + letter.getWidth() / 2f,
                letter.getTop() + letter.getHeight() / 2f, 0);
        bar.dispatchTouchEvent(event);
        // The event comes from the MotionEvent pool, so it is given back after dispatch.
        event.recycle();
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener, read by reflection
        // because the class has no getter for it.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
    }
}
