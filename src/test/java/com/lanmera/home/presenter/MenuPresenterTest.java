/*
 * Checks the side menu when the user menu request fails with HTTP 500. After the avatar opens the
 * menu, it lists two built-in rows, invite friends then settings. Tapping them starts the invite
 * screen on its share fragment, and then the settings screen.
 */
package com.lanmera.home.presenter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.home.HomeTestSupport;
import com.lanmera.home.ui.act.HomeActivity;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MenuPresenterTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void withoutTheServersMenusTheSideMenuOffersInvitingFriendsAndTheSettings() throws Exception {
        backend = TestApp.startBackend();
        HomeTestSupport.signIn("{\"id\":7,\"nickname\":\"Asha\"}");
        backend.reply("/user/menu", new MockResponse().setResponseCode(500));
        HomeActivity home = HomeTestSupport.openHome();
        // Waits for the menu request, so the failure has been asked for before the menu is opened.
        backend.take("/user/menu");
        home.findViewById(R.id.iv_avatar).performClick();

        RecyclerView menu = home.findViewById(R.id.menu_layout);
        // Measured and laid out by hand at 800x2000, so findViewByPosition has rows to return.
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 800, 2000);
        assertEquals(2, menu.getAdapter().getItemCount());
        View invite = menu.getLayoutManager().findViewByPosition(0);
        View settings = menu.getLayoutManager().findViewByPosition(1);
        assertEquals(home.getString(R.string.invite_friend),
                ((TextView) invite.findViewById(R.id.slide_menu_title)).getText().toString());
        assertEquals(home.getString(R.string.setting),
                ((TextView) settings.findViewById(R.id.slide_menu_title)).getText().toString());

        invite.performClick();
        Intent share = Screens.nextStarted();
        assertEquals("com.lanmera.friends.view.InviteActivity", share.getComponent().getClassName());
        // The invite screen opens on the fragment named "share".
        assertEquals("share", share.getStringExtra("uri_param_fragment"));
        settings.performClick();
        assertEquals("com.lanmera.setting.SettingActivity", Screens.nextStarted().getComponent().getClassName());
    }
}
