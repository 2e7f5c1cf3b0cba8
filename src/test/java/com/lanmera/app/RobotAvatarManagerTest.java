/*
 * Serves six robot profiles from the local backend before the app starts, then checks that
 * RobotAvatarManager fetched them. Six avatar URLs can be picked but seven cannot, the list is
 * stored in shared preferences, and picking four profiles at a female rate of 0.5 yields two with
 * gender 2. The backend is shut down after the class.
 */
package com.lanmera.app;

import com.lanmera.common.util.SharedPrefs;
import com.lanmera.home.model.UserSimpleProfile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RobotAvatarManagerTest {

    private static TestApp.Backend backend;

    /**
     * The backend runs before the app starts, so the start's request reaches it.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestApp.startBackend();
        StringBuilder robots = new StringBuilder("{\"robotInfos\":[");
        for (int i = 1; i <= 6; i++) {
            robots.append(i > 1 ? "," : "").append("{\"userId\":").append(i).append(",\"avatar\":\"http://img.test/")
                    .append(i).append(".png\",\"gender\":").append(i <= 3 ? 1 : 2).append("}");
        }
        backend.reply("/intl/home/robotInfos", robots.append("]}").toString());
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.close();
    }

    @Test
    public void robotAvatarsAreFetchedAtStartStoredAndPickedByGender() throws Exception {
        RobotAvatarManager robots = RobotAvatarManager.getInstance();
        // Runs the main looper until asking for four avatars no longer returns null.
        TestApp.waitFor(() -> robots.getAvatarUrls(4) != null);
        List<String> served = Arrays.asList("http://img.test/1.png", "http://img.test/2.png", "http://img.test/3.png",
                "http://img.test/4.png", "http://img.test/5.png", "http://img.test/6.png");
        // Compared as sets, so the order of the pick is not checked.
        Set<String> picked = new HashSet<>(Arrays.asList(robots.getAvatarUrls(6)));
        assertEquals(new HashSet<>(served), picked);
        // Asking for more avatars than the six served gives null.
        assertNull(robots.getAvatarUrls(7));
        // Waits until the value stored under this key holds the sixth avatar, which shows the
        // fetched list was written there.
        TestApp.waitFor(() -> SharedPrefs.getString(TestApp.app(), "robot_avatars_pref_key_new", "").contains("6.png"));

        // half of four are women (gender 2), the rest men (gender 1)
        int women = 0;
        for (UserSimpleProfile profile : robots.pickProfilesByFemaleRate(4, 0.5f)) {
            women += profile.gender == 2 ? 1 : 0;
        }
        assertEquals(2, women);
    }
}
