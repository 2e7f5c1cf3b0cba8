/*
 * Files a report from the report screen. The target's id and name come from the route's query, and
 * a reason button, detail text and two picked pictures are set. On submit each picture is uploaded
 * before the report is sent. The test waits for the screen to finish, which marks the send as
 * complete, and then checks the upload body and the report form.
 */
package com.lanmera.setting;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void reportWithReasonDetailAndPicturesUploadsThemThenSendsTheReport() throws Exception {
        backend = TestApp.startBackend();
        SettingTestSupport.logIn(7);
        // userHead is present but empty; the screen still opens and shows the name from userName.
        ReportActivity screen = Screens.open("xgame://migo.com/report?userId=31&userName=Kiran&userHead=",
                ReportActivity.class);
        assertEquals("Kiran", ((TextView) screen.findViewById(R.id.tv_user_name)).getText().toString());

        // This reason is sent as its display text, Insults or harassment.
        SettingTestSupport.click(screen.findViewById(R.id.rb_attack));
        ((EditText) screen.findViewById(R.id.et_report_content)).setText("Rude words in chat");
        SettingTestSupport.click(screen.findViewById(R.id.iv_add_photos));
        SettingTestSupport.pickInGallery(screen, SettingTestSupport.pictures(2));
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.ll_selected_photos)).getChildCount());

        backend.reply("/user/report/uploadImages", "{\"code\":200,\"data\":{\"imageUrl\":\"http://127.0.0.1/r1.jpg\"}}");
        backend.reply("/user/report/uploadImages", "{\"code\":200,\"data\":{\"imageUrl\":\"http://127.0.0.1/r2.jpg\"}}");
        backend.reply("/user/report/info", "{\"code\":200,\"data\":{}}");
        // tv_allow is the submit control on this screen.
        SettingTestSupport.click(screen.findViewById(R.id.tv_allow));
        TestApp.waitFor(screen::isFinishing);

        assertTrue(backend.take("/user/report/uploadImages").getBody().readUtf8().startsWith("file="));
        // userId is the logged-in user and targetUserId comes from the route. imageUrl joins the
        // uploaded URLs with | (%7C) in order.
        assertEquals("userId=7&targetUserId=31&reportReason=Insults%20or%20harassment"
                        + "&reportDetail=Rude%20words%20in%20chat"
                        + "&imageUrl=http%3A%2F%2F127.0.0.1%2Fr1.jpg%7Chttp%3A%2F%2F127.0.0.1%2Fr2.jpg",
                backend.take("/user/report/info").getBody().readUtf8());
    }
}
