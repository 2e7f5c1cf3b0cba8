/*
 * Checks that a failed load tells the user, on both the contacts screen and the search screen. A
 * 500 on the friend list shows the network-error toast and stops the refresh indicator. A 500 on a
 * search shows the same toast and swaps the loading view for the no-result view. The toast is
 * reset between the two parts so each wait sees only its own toast.
 */
package com.lanmera.friends.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FriendListsLoadErrorsTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aFailedLoadOfContactsOrSearchResultsTellsTheUser() throws Exception {
        backend = TestApp.startBackend();
        FriendsTestSupport.signIn(backend, 7, "Me");

        // contacts
        backend.reply("/user/realFriends", new MockResponse().setResponseCode(500));
        ContactsActivity contacts = Screens.open("xgame://migo.com/contacts", ContactsActivity.class);
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is the app's network-error string, checked in the screen's own locale.
        assertEquals(contacts.getString(R.string.net_error_text), ShadowToast.getTextOfLatestToast());
        // The refresh indicator must be off after a failure as well as after a success.
        assertFalse(((SwipeRefreshLayout) contacts.findViewById(R.id.swipe_refresh_layout)).isRefreshing());

        // search: the toast, and the no-result view in place of the loading one
        ShadowToast.reset();
        backend.reply("/user/searchByIdOrNickname", new MockResponse().setResponseCode(500));
        SearchActivity search = Screens.open("xgame://migo.com/search", SearchActivity.class);
        EditText editor = (EditText) search.findViewById(R.id.ev_search_editor);
        editor.setText("bob");
        // Only the key-down event is sent, and that is enough to start the search.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The loading view is checked right after the key event, before the reply has been
        // handled.
        assertEquals(View.VISIBLE, search.findViewById(R.id.loading_layout).getVisibility());
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(search.getString(R.string.net_error_text), ShadowToast.getTextOfLatestToast());
        // After the failure the no-result view takes the place of the loading view.
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_result_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.loading_layout).getVisibility());
    }
}
