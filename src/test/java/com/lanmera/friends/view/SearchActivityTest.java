/*
 * Checks the friend search screen. The header shows the signed-in name and ID. Enter on the
 * keyword field searches with the trimmed keyword, and results arrive in pages of ten, fetched as
 * the list scrolls to its end. Each row shows its relation as an add or accept button or as a
 * status text. Adding and accepting send their requests and update the row, and the avatar opens a
 * chat. Replies are queued per path before the action that triggers them, then read back with take
 * and count.
 */
package com.lanmera.friends.view;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * A page of users 100+from.. with the given relations: 0 stranger, 1 asked, 2 asked me, 3 friend.
     */
    private static String page(int from, int... relatives) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < relatives.length; i++) {
            // Example: page(10, 0, 0) gives accounts 110 and 111, nicknames bob10 and bob11, both
            // with relative 0.
            rows.add("{\"accountId\":\"" + (100 + from + i) + "\",\"nickname\":\"bob" + (from + i)
                    + "\",\"relative\":" + relatives[i] + "}");
        }
        return "{\"code\":200,\"data\":{\"list\":[" + String.join(",", rows) + "]}}";
    }

    private static void enter(EditText editor) {
        // Sends only the key-down event of Enter, which these tests use to start a search.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void enterSearchesInPagesOfTenAndRowsAddOrAcceptFriends() throws Exception {
        backend = TestApp.startBackend();
        FriendsTestSupport.signIn(backend, 7, "Me");
        SearchActivity screen = Screens.open("xgame://migo.com/search", SearchActivity.class);
        EditText editor = (EditText) screen.findViewById(R.id.ev_search_editor);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_search_results);
        assertEquals("Me", ((TextView) screen.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("7", ((TextView) screen.findViewById(R.id.tv_id)).getText().toString());

        // an empty keyword sends nothing (the first request below is the keyword's)
        editor.setText("  ");
        // The later count of 2 confirms that this blank keyword sent no request.
        enter(editor);

        // Both pages are queued up front: ten rows, a full page, then two rows, a short page. The
        // first page's relations make 100 a stranger, 101 asked me, 102 a friend and 103 asked.
        backend.reply("/user/searchByIdOrNickname", page(0, 0, 2, 3, 1, 0, 0, 0, 0, 0, 0));
        backend.reply("/user/searchByIdOrNickname", page(10, 0, 0));
        editor.setText(" bob ");
        enter(editor);
        RecordedRequest first = backend.take("/user/searchByIdOrNickname");
        // The keyword arrives trimmed from " bob ", and the first page starts at 0.
        assertEquals("bob", first.getRequestUrl().queryParameter("keyword"));
        assertEquals("0", first.getRequestUrl().queryParameter("startNum"));
        TestApp.waitFor(() -> FriendsTestSupport.row(list, R.id.tv_id, "100") != null);

        // a full page asks for the next one once the list is scrolled to its end
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestApp.waitFor(() -> backend.count("/user/searchByIdOrNickname") == 2);
        // The second page starts at 10, right after the ten rows already shown.
        assertEquals("10", backend.take("/user/searchByIdOrNickname").getRequestUrl().queryParameter("startNum"));
        // Twelve users plus one extra adapter item beyond the rows.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 12 + 1);
        list.scrollToPosition(0);
        // Scrolls back so rows 100 to 103 are on screen again for the checks below.
        TestApp.waitFor(() -> FriendsTestSupport.row(list, R.id.tv_id, "100") != null);
        // a short page ends the list: no third request, and none for the empty keyword
        assertEquals(2, backend.count("/user/searchByIdOrNickname"));

        // each row shows its relation
        assertEquals(View.VISIBLE, button(list, "100", R.id.add_layout));
        assertEquals(View.VISIBLE, button(list, "101", R.id.accept_layout));
        assertEquals(screen.getString(R.string.already_friend), status(list, "102"));
        assertEquals(screen.getString(R.string.adding_friend), status(list, "103"));

        // add: friend/add from search, then the row waits for the answer of the other side
        backend.reply("/friend/add", "{\"userId\":7,\"friendId\":100,\"status\":1}");
        FriendsTestSupport.row(list, R.id.tv_id, "100").findViewById(R.id.add_layout).performClick();
        RecordedRequest add = backend.take("/friend/add");
        assertEquals("POST", add.getMethod());
        assertEquals("100", add.getRequestUrl().queryParameter("accountId"));
        // source 1 marks the add as coming from search.
        assertEquals("1", add.getRequestUrl().queryParameter("source"));
        TestApp.waitFor(() -> screen.getString(R.string.adding_friend).equals(status(list, "100")));
        assertEquals(View.INVISIBLE, button(list, "100", R.id.add_layout));

        // accept: friend/accept, then the row shows a friend
        backend.reply("/friend/accept", "{\"userId\":7,\"friendId\":101,\"status\":3,\"updateTime\":1700000000000}");
        FriendsTestSupport.row(list, R.id.tv_id, "101").findViewById(R.id.accept_layout).performClick();
        assertEquals("101", backend.take("/friend/accept").getRequestUrl().queryParameter("accountId"));
        TestApp.waitFor(() -> screen.getString(R.string.already_friend).equals(status(list, "101")));
        assertEquals(View.INVISIBLE, button(list, "101", R.id.accept_layout));

        // the avatar opens the chat
        FriendsTestSupport.row(list, R.id.tv_id, "102").findViewById(R.id.iv_avatar).performClick();
        Intent chat = Screens.nextStarted();
        assertEquals("com.lanmera.message.chat.view.ChatActivity", chat.getComponent().getClassName());
        assertEquals("102", chat.getStringExtra("otherId"));
    }

    /**
     * Returns the visibility of the given button in the row whose ID text matches.
     */
    private static int button(RecyclerView list, String id, int button) {
        return FriendsTestSupport.row(list, R.id.tv_id, id).findViewById(button).getVisibility();
    }

    /**
     * Returns the status text, or null when the status view is not visible, so a hidden status can
     * be told apart from an empty one.
     */
    private static String status(RecyclerView list, String id) {
        TextView status = (TextView) FriendsTestSupport.row(list, R.id.tv_id, id).findViewById(R.id.tv_status);
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : null;
    }
}
