/*
 * Checks two things about adding a user on the signed-in user's black list: the add first asks for
 * confirmation, and a refusal from the server is shown in its own dialog. The black list is queued
 * before sign-in, so it loads at login. The search then shows user 100 as a stranger with the add
 * button. Cancelling sends no request; confirming sends one /friend/add, whose 403 reply is shown
 * as the refuse dialog, and the request count stays at one.
 */
package com.lanmera.friends.view;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.setting.listener.BlacklistManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SearchAddFriendRulesTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Reads the title text through R.id.tv_title, which the confirm and refuse dialogs below both
     * carry.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void addingSomeoneIBlockedAsksFirstAndARefusalIsShown() throws Exception {
        backend = TestApp.startBackend();
        // my black list, loaded at login, holds 100
        backend.reply("/user/black/list", "{\"code\":200,\"data\":[{\"accountId\":\"100\"}]}");
        FriendsTestSupport.signIn(backend, 7, "Me");
        // Waits until the manager reports 100 as blocked, so the add click below meets a loaded
        // list.
        TestApp.waitFor(() -> BlacklistManager.getInstance().isBlack("100"));
        backend.reply("/user/searchByIdOrNickname", "{\"code\":200,\"data\":{\"list\":["
                + "{\"accountId\":\"100\",\"nickname\":\"bob\",\"relative\":0}]}}");
        SearchActivity screen = Screens.open("xgame://migo.com/search", SearchActivity.class);
        EditText editor = (EditText) screen.findViewById(R.id.ev_search_editor);
        editor.setText("bob");
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_search_results);
        TestApp.waitFor(() -> FriendsTestSupport.row(list, R.id.tv_id, "100") != null);
        View add = FriendsTestSupport.row(list, R.id.tv_id, "100").findViewById(R.id.add_layout);

        // cancelled: no request
        add.performClick();
        // The click opens the confirm dialog instead of sending the add.
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.title_add_friend_again), title(again));
        again.findViewById(R.id.btn_negative).performClick();
        assertFalse(again.isShowing());

        // confirmed: the request goes out; the other side refuses us, which is shown
        add.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.title_add_friend_again), title(confirm));
        // The refusal comes as a 403 with status 4 in the body. It is queued before confirming
        // because the positive button sends the request.
        backend.reply("/friend/add", new MockResponse().setResponseCode(403)
                .setBody("{\"userId\":7,\"friendId\":100,\"status\":4,\"orientation\":4}"));
        confirm.findViewById(R.id.btn_positive).performClick();
        assertFalse(confirm.isShowing());
        assertEquals("100", backend.take("/friend/add").getRequestUrl().queryParameter("accountId"));
        // The refuse dialog appears only after the reply, so wait for a dialog other than the
        // confirm one.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.title_add_friend_refuse), title(refused));
        refused.findViewById(R.id.btn_positive).performClick();
        assertFalse(refused.isShowing());
        // Only the confirmed click reached /friend/add; the cancelled one sent nothing.
        assertEquals(1, backend.count("/friend/add"));
    }
}
