/*
 * Checks how the home screen handles routes that carry a page in the URL fragment. A home route
 * with a chat fragment starts home first, and setting up home then starts the chat screen, with
 * the fragment turned into its own route. Later routes reach the running home through newIntent: a
 * message page opens its screen, and the menu fragment opens the drawer, which back then closes.
 */
package com.lanmera.home.ui.act;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.home.HomeTestSupport;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeIntentTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aPageInTheFragmentOpensOverHomeAndTheMenuFragmentOpensTheMenuOfARunningHome() throws Exception {
        backend = TestApp.startBackend();
        HomeTestSupport.signIn("{\"id\":7,\"nickname\":\"Asha\"}");

        // a chat notification's URL: home first, then the chat over it
        Router.open("xgame://app.example/home#/chat?otherIdFromPush=51");
        Intent toHome = Screens.nextStarted();
        // setup takes home through its start-up lifecycle, and the chat intent is started during
        // it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, toHome).setup();
        Intent chat = Screens.nextStarted();
        assertEquals("com.lanmera.message.chat.view.ChatActivity", chat.getComponent().getClassName());
        assertEquals("xgame://migo.com/chat?otherIdFromPush=51", chat.getDataString());

        // the running home screen gets the next ones as new intents
        Router.open("xgame://migo.com/home#/message/official");
        // Each routed intent is handed to the running activity as a new intent, so no second home
        // is built.
        home.newIntent(Screens.nextStarted());
        assertEquals("com.lanmera.message.official.view.OfficialMessageActivity",
                Screens.nextStarted().getComponent().getClassName());
        DrawerLayout drawer = home.get().findViewById(R.id.wrapper_layout);
        View menu = home.get().findViewById(R.id.root_view);
        Router.open("xgame://migo.com/home#menu");
        home.newIntent(Screens.nextStarted());
        assertTrue(drawer.isDrawerOpen(menu));
        // Back closes the open drawer first.
        home.get().onBackPressed();
        assertFalse(drawer.isDrawerOpen(menu));
    }
}
