/*
 * Opens home through a URL with the menu fragment and checks that the drawer starts open with the
 * user's name, id and gender icon. Menus from /user/menu are listed by menuIndex, not in the order
 * the server sent them, and each opens its target URL. The header avatar opens the profile.
 */
package com.lanmera.home.presenter;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Expects the menu to be laid out already, or findViewByPosition has no row to give.
     */
    private static String title(RecyclerView menu, int position) {
        View row = menu.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.slide_menu_title)).getText().toString();
    }

    /**
     * Measures and lays out again on every call, so rows that arrived after the last layout are
     * bound too.
     */
    private static RecyclerView laidOut(HomeActivity home) {
        RecyclerView menu = home.findViewById(R.id.menu_layout);
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 800, 2000);
        return menu;
    }

    @Test
    public void homeMenuUrlOpensTheSideMenuWithTheUserAndTheMenusThatOpenTheirPages() throws Exception {
        backend = TestApp.startBackend();
        // Gender 2 is what selects the female icon checked below.
        HomeTestSupport.signIn("{\"id\":7,\"nickname\":\"Asha\",\"gender\":2}");
        // Ranks comes first with menuIndex 2 and Quick match second with 1; the list puts Quick
        // match first.
        backend.reply("/user/menu", "{\"menus\":[{\"menuIndex\":2,\"menuContent\":\"Ranks\","
                + "\"targetUrl\":\"xgame://migo.com/rank/single\"},{\"menuIndex\":1,\"menuContent\":\"Quick match\","
                + "\"targetUrl\":\"xgame://migo.com/fast_fighting\"}]}");
        HomeActivity home = Screens.open("xgame://migo.com/home#menu", HomeActivity.class);

        DrawerLayout drawer = home.findViewById(R.id.wrapper_layout);
        assertTrue(drawer.isDrawerOpen(home.findViewById(R.id.root_view)));
        assertEquals("Asha", ((TextView) home.findViewById(R.id.header_name)).getText().toString());
        assertEquals("7", ((TextView) home.findViewById(R.id.tv_id)).getText().toString());
        assertEquals(R.drawable.icon_gender_female_bg, shadowOf(((ImageView) home.findViewById(R.id.header_gender))
                .getDrawable()).getCreatedFromResId());

        backend.take("/user/menu");
        // The count alone is not enough: the wait also needs the rows sorted, with Quick match at
        // position 0.
        TestApp.waitFor(() -> laidOut(home).getAdapter().getItemCount() == 2
                && "Quick match".equals(title(laidOut(home), 0)));
        RecyclerView menu = laidOut(home);
        assertEquals("Ranks", title(menu, 1));
        // Tapping the Ranks row routes to its targetUrl.
        menu.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals("xgame://migo.com/rank/single", Screens.nextStarted().getDataString());

        // The header avatar opens the profile screen.
        home.findViewById(R.id.header_avatar).performClick();
        assertEquals("com.lanmera.personal.profile.view.ProfileActivity", Screens.nextStarted().getComponent().getClassName());
    }
}
