/*
 * Checks what the home screen does with outside data: which home cards reach the list, and which
 * incoming IM messages light the red dot. Both banners in the answer lie outside their online
 * window, so the list holds only the header and the Ludo game. Messages are handed straight to
 * ImManager. A friend-online pass-through and a battle result leave the dot hidden, and a text
 * chat shows it.
 */
package com.lanmera.home.presenter;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanmera.app.TestApp;
import com.lanmera.home.HomeTestSupport;
import com.lanmera.home.ui.act.HomeActivity;
import com.lanmera.im.ImManager;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.BattleResultMessage;
import com.lanmera.im.protocol.message.type.PassThroughMessage;
import com.lanmera.im.protocol.message.type.TextMessage;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePresenterTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Fills in the id, sender 51, receiver 7 (the signed-in user) and the current time, and
     * returns the same message.
     */
    private static <T extends BaseImMessage> T from(T message, String id) {
        message.setId(id);
        message.setSenderId("51");
        message.setReceiverId("7");
        message.setCreateTime(System.currentTimeMillis());
        return message;
    }

    @Test
    public void listsOnlyBannersOnlineNowWithoutAGrandPrixAndOnlyChatsOrOfficialNewsLightTheDot() throws Exception {
        backend = TestApp.startBackend();
        HomeTestSupport.signIn("{\"id\":7,\"nickname\":\"Asha\"}");
        long now = System.currentTimeMillis();
        // Went offline 60000 ms (one minute) ago.
        String ended = "{\"id\":1,\"priority\":7,\"targetUrl\":\"xgame://migo.com/rank/single\",\"onlineTime\":0,"
                + "\"offlineTime\":" + (now - 60000) + "}";
        // Comes online in one hour and goes offline in two.
        String coming = "{\"id\":2,\"priority\":8,\"targetUrl\":\"xgame://migo.com/rank/single\",\"onlineTime\":"
                + (now + 3600000) + ",\"offlineTime\":" + (now + 7200000) + "}";
        backend.reply("/intl/home/maindata", HomeTestSupport.mainData(HomeTestSupport.GAME_LUDO, ended + "," + coming, ""));
        HomeActivity home = HomeTestSupport.openHome();
        TestApp.waitFor(() -> HomeTestSupport.row(home, 1) != null);
        // Two items: the header at position 0 and Ludo at 1.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.home_recycler_view)).getAdapter().getItemCount());
        assertEquals("Ludo", HomeTestSupport.gameTitle(home, 1));

        View redDot = home.findViewById(R.id.v_red_dot);
        PassThroughMessage notice = from(new PassThroughMessage(), "p1");
        notice.setPayload("{\"type\":\"friend_online\",\"content\":\"51\"}");
        ImManager.getInstance().accept(notice);
        BattleResultMessage result = from(new BattleResultMessage(), "b1");
        result.setGameId(11);
        ImManager.getInstance().accept(result);
        // Runs whatever the two messages posted to the main thread before checking that the dot
        // stays hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, redDot.getVisibility());

        TextMessage chat = from(new TextMessage(), "t1");
        chat.setText("hi");
        ImManager.getInstance().accept(chat);
        // The dot may be updated through a post, so the test waits for it rather than checking at
        // once.
        TestApp.waitFor(() -> redDot.getVisibility() == View.VISIBLE);
    }
}
