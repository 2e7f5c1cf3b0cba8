/*
 * Covers the solo result screen's less common paths. When the score report fails, a network error
 * toast is shown and no rank rows appear. A replay tapped while the report is still in flight
 * waits and starts the game only after the answer comes. A screen rebuilt from a parcelled copy of
 * its launch intent and its saved state keeps the rank the server returned.
 */
package com.lanmera.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SingleBattleResultStateTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aFailureSaysSoReplayWaitsForTheResultAndARecreatedScreenKeepsItsState() throws Exception {
        backend = TestApp.startBackend();
        // A server error with a body, so the failure comes from the status code and not from an
        // empty response.
        backend.reply("/migo/singleGame/result", new MockResponse().setResponseCode(500).setBody("{}"));
        SingleBattleResultActivity failed = SoloResults.open(420).get();
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(failed.getString(R.string.net_error_text), ShadowToast.getTextOfLatestToast());
        // The rank rows stay hidden when no result came back.
        assertEquals(View.GONE, failed.findViewById(R.id.rank1_layout).getVisibility());

        // a replay tapped while the score is still being sent waits for its answer
        backend.reply("/migo/singleGame/result", new MockResponse().setBody(SoloResults.RESULT).setHeadersDelay(2, TimeUnit.SECONDS));
        SingleBattleResultActivity waiting = SoloResults.open(420).get();
        waiting.findViewById(R.id.play_again).performClick();
        // Nothing has started yet and the screen stays open, so the tap is held until the result
        // arrives.
        assertNull(Screens.nextStarted());
        assertFalse(waiting.isFinishing());
        TestApp.waitFor(waiting::isFinishing);
        assertEquals("xgame://migo.com/battle/single/6", Screens.nextStarted().getDataString());

        // a screen the system makes again from its launch and saved state keeps the rank the server gave
        backend.reply("/migo/singleGame/result", SoloResults.RESULT);
        Intent launch = SoloResults.launch(420);
        // A copy passed through a Parcel, as the system delivers intents, so only extras that
        // survive parcelling reach the rebuilt screen. It is taken before the first screen runs.
        Intent delivered = parcelled(launch);
        ActivityController<SingleBattleResultActivity> shown = Robolectric.buildActivity(SingleBattleResultActivity.class, launch).setup();
        TestApp.waitFor(() -> shown.get().findViewById(R.id.rank1_layout).getVisibility() == View.VISIBLE);
        Bundle saved = new Bundle();
        // Follows the system's order: the state is saved after pause and before stop and destroy.
        shown.pause().saveInstanceState(saved).stop().destroy();
        // No second reply is queued, so the rank of 5 checked below can only come from the saved
        // state.
        SingleBattleResultActivity again = Robolectric.buildActivity(SingleBattleResultActivity.class, delivered).setup(saved).get();
        again.findViewById(R.id.all_ranking).performClick();
        Intent ranks = Screens.nextStarted();
        assertEquals(5, ((SoloBattleGameDetail) ranks.getParcelableExtra("gameDetail")).getCurrentRank());
    }

    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The position is reset to 0 so reading starts where writing began; the parcel is recycled
        // once the copy exists.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
