/*
 * Runs one H5 battle under Robolectric and follows voice chat through it. It checks the conference
 * request made on entering, a refused microphone permission when the game starts, and joining the
 * room by tapping the mic. It then checks the volume panel that a volume key opens, leaving the
 * room, and a tap that the microphone switch blocks. The test keeps state across its steps: the
 * backend, the singleton voice manager and the app's permissions and audio volumes. The helpers
 * tap, permissionRequest, shownIcon and lastMicState read that state back after each step, so the
 * steps must run in this order.
 */
package com.lanmera.lianmai.gme;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.lanmera.app.TestApp;
import com.lanmera.game.BattleTestSupport;
import com.lanmera.game.RecordingWebView;
import com.lanmera.game.battle.match.MatchActivity;
import com.lanmera.game.session.BattleSession;
import com.lanmera.lianmai.utils.LianMaiUtils;
import com.lanmera.migo.R;
import com.lanmera.setting.SwitchSettings;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static com.lanmera.game.BattleTestSupport.callNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class VoiceChatInBattleTest {

    /**
     * Canned answer for the conference lookup: ret 0, conference id conf-1, one turn server and
     * two signaling servers. It is registered before the battle is entered, because entering is
     * what sends the request.
     */
    private static final String CONFERENCE = "{\"code\":200,\"data\":{\"ret\":0,\"conferenceid\":\"conf-1\","
            + "\"turnserver\":[\"turn:a\"],\"signalingserver\":[\"sig:a\",\"sig:b\"]}}";

    /**
     * Set by the test and closed after it, so no reply registered here leaks into another test.
     */
    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Taps the mic button; taps within a second of each other count as one.
     */
    private static void tap(ImageView mic) throws InterruptedException {
        // Waits 1.1 s, longer than the one-second window, so that each call counts as its own tap
        // even when the previous tap was just before.
        Thread.sleep(1100);
        mic.performClick();
        // Runs the work the click posted to the main looper, so the asserts that follow see the
        // new icon and state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The permission screen that asks the system (AndPermission first starts one that checks the
     * rationale).
     */
    private static PermissionActivity permissionRequest() {
        // Walks the queue of started activities in order. The first permission screen only checks
        // the rationale and asks the system for nothing, so it is built, found to have no
        // requested permission, and skipped. The loop returns the first screen that really asked.
        while (true) {
            Intent ask = shadowOf(TestApp.app()).getNextStartedActivity();
            if (ask.getComponent().getClassName().equals(PermissionActivity.class.getName())) {
                PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
                if (shadowOf(screen).getLastRequestedPermission() != null) {
                    return screen;
                }
            }
        }
    }

    private static int shownIcon(ImageView view) {
        // Robolectric records the resource id each drawable was inflated from, which tells the on
        // and off icons apart without comparing bitmaps.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String lastMicState(RecordingWebView page) {
        // Each entry is the recorded JavaScript call to updateConnectMicState; the last one is the
        // state the page was told most recently. With no call recorded, get(-1) throws.
        List<String> calls = page.callsWith("updateConnectMicState");
        return calls.get(calls.size() - 1);
    }

    @Test
    public void theMicJoinsTheConferenceOfTheBattleWithPermissionAndAgreementAndTheVolumeKeysShowThePanel()
            throws Exception {
        backend = TestApp.startBackend();
        final LianMaiManager voice = LianMaiManager.getInstance();
        // the implementation named in the manifest, set up at the app's start
        TestApp.waitFor(voice::isIdle);

        backend.reply("/voiceonline/mixun/conference/getConference", CONFERENCE);
        MatchActivity match = BattleTestSupport.enterH5Battle(backend);
        // The conference is asked for both players of the battle at once, their ids joined by a
        // comma.
        assertEquals("31,42", backend.take("/voiceonline/mixun/conference/getConference")
                .getRequestUrl().queryParameter("guids"));
        WebView webView = BattleTestSupport.gameView(match);
        RecordingWebView page = BattleTestSupport.recorded(webView);
        ImageView mic = BattleTestSupport.battleFragment(match).getView().findViewById(R.id.btn_mic);

        // the game starts: voice chat opens by default, and the microphone permission is refused
        callNative(webView, "onGameStart");
        PermissionActivity request = permissionRequest();
        String[] asked = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        // Answers the request with a denial for each asked permission, the same three that are
        // granted further on.
        request.onRequestPermissionsResult(shadowOf(request).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(match.getString(R.string.lianmai_permission_needs), ShadowToast.getTextOfLatestToast());
        // With the permission refused, the room is not joined and the mic keeps its off icon.
        assertFalse(voice.isInRoom());
        assertEquals(R.drawable.ic_game_mic_off, shownIcon(mic));

        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AudioManager audio = TestApp.app().getSystemService(AudioManager.class);
        // Puts music at 10 before joining, so the drop that joining causes can be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        tap(mic);
        TestApp.waitFor(voice::isInRoom);
        assertEquals(BattleSession.LIANMAI_STATE_STARTED, BattleSession.getInstance().getLianMaiState());
        assertEquals(R.drawable.ic_game_mic_on, shownIcon(mic));
        // The page gets a map with key 0 and value 1 while in the room, and value 0 after leaving.
        assertTrue(lastMicState(page), lastMicState(page).contains("{\"0\":1}"));

        // Releasing a volume key during the battle shows the volume panel instead of only changing
        // the volume.
        match.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        PopupWindow panel = shadowOf(TestApp.app()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        // in the room the music is turned down to 30 % at most, and the speaker bar shows it
        int music = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int musicMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Music is cut to 30 % of its maximum, rounded down; a maximum of 15 gives (int) 4.5 = 4.
        // The voice-call stream is raised to its maximum.
        assertEquals((int) (musicMax * 0.3), music);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        SeekBar speaker = panel.getContentView().findViewById(R.id.seek_speaker);
        // The speaker bar shows music as a percentage of the maximum, rounded down by integer
        // division; 4 of 15 shows 26.
        assertEquals(music * 100 / musicMax, speaker.getProgress());
        speaker.setProgress(0);
        // setProgress alone applies nothing; the listener writes the volume only when a drag ends,
        // so the end of a drag is sent by hand.
        shadowOf(speaker).getOnSeekBarChangeListener().onStopTrackingTouch(speaker);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_lianmai_speaker_off,
                shownIcon((ImageView) panel.getContentView().findViewById(R.id.iv_speaker)));
        SeekBar peer = panel.getContentView().findViewById(R.id.seek_mic);
        // The peer bar starts at 50 and stands for half the peer volume, so 100 on the bar sets
        // 200. setPeerVolume keeps 150 but caps 250 at 200.
        assertEquals(50, peer.getProgress());
        peer.setProgress(100);
        shadowOf(peer).getOnSeekBarChangeListener().onStopTrackingTouch(peer);
        assertEquals(200, voice.getPeerVolume());
        voice.setPeerVolume(150);
        assertEquals(150, voice.getPeerVolume());
        voice.setPeerVolume(250);
        assertEquals(200, voice.getPeerVolume());
        // Three quiet seconds hide the panel by themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(panel.isShowing());

        tap(mic);
        TestApp.waitFor(voice::isIdle);
        assertEquals(R.drawable.ic_game_mic_off, shownIcon(mic));
        assertTrue(lastMicState(page).contains("{\"0\":0}"));
        // Leaving the room by hand also turns off opening voice chat by default in later battles.
        assertFalse(LianMaiUtils.defaultOpenLianMai(match));

        SwitchSettings.setMicrophoneSwitch(match, false);
        tap(mic);
        // With the microphone switch off, a tap only asks for the user agreement.
        assertEquals(match.getString(R.string.lianmai_user_agreement_needs), ShadowToast.getTextOfLatestToast());
        // Gives a join 300 ms to start, if one were going to, before checking that the manager
        // stayed idle.
        Thread.sleep(300);
        assertTrue(voice.isIdle());
    }
}
