package com.lanmera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.usercenter.edit.AccountTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app from its launcher under Robolectric, against the API
 * base URL setting, and prints each screen it reaches: first for a new user, then for a stored one.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        System.out.println("-- a new user");
        walk();
        System.out.println("-- a stored user");
        AccountTestSupport.signIn("{\"id\":1,\"nickname\":\"Ann\"}");
        walk();
    }

    private void walk() throws Exception {
        Application app = TestApp.app();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 0; intent != null && screen < 5; screen++) {
            String name = intent.getComponent().getClassName();
            Class<?> type;
            try {
                type = Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println("screen: " + name + " " + intent.getDataString() + " (not in the build)");
                return;
            }
            System.out.println("screen: " + name + (intent.getData() == null ? "" : " " + intent.getDataString()));
            Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
            // the screen stays when it starts no other within ten seconds
            final Intent[] next = new Intent[1];
            try {
                TestApp.waitFor(() -> (next[0] = Screens.nextStarted()) != null, 10000);
            } catch (AssertionError stays) {
                return;
            }
            intent = next[0];
        }
    }
}
