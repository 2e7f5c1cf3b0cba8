/*
 * Checks that the personal detail screen fills its rows from the signed-in profile. It also checks
 * that tapping the avatar or the age row starts the expected editor screen. The profile is stored
 * by AccountTestSupport.signIn before Screens.open, and the rows are asserted right after opening
 * with no wait.
 */
package com.lanmera.ui.activity.personal;

import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.migo.R;
import com.lanmera.usercenter.edit.AccountTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PersonalDetailActivityTest {

    /**
     * Each row is its own layout holding an R.id.info text view, so the row is found first and its
     * value is read inside it.
     */
    private static String info(PersonalDetailActivity detail, int row) {
        return ((TextView) detail.findViewById(row).findViewById(R.id.info)).getText().toString();
    }

    @Test
    public void showsTheStoredProfileAndOpensItsEditors() {
        AccountTestSupport.signIn("{\"id\":9,\"nickname\":\"Asha\",\"age\":23,\"gender\":2}");
        PersonalDetailActivity detail = Screens.open("xgame://migo.com/personal/detail", PersonalDetailActivity.class);

        assertEquals("Asha", info(detail, R.id.item_nickname));
        assertEquals("23", info(detail, R.id.item_age));
        // The stored gender 2 is expected to show as the localized female string rather than as
        // the number.
        assertEquals(detail.getString(R.string.female), info(detail, R.id.item_gender));

        detail.findViewById(R.id.avatar_layout).performClick();
        // Screens.nextStarted is read once after each click, so each check sees the intent that
        // click started.
        assertEquals(EditAvatarActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        detail.findViewById(R.id.item_age).performClick();
        assertEquals("com.lanmera.usercenter.edit.EditProfileActivity", Screens.nextStarted().getComponent().getClassName());
    }
}
