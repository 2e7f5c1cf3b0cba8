/*
 * Base battle screen that keeps a single BattleFragment and lets it consume back presses and key
 * events first. It falls back to the default activity handling when no fragment is set or the
 * fragment declines. Subclasses hand the fragment over through setBattleFragment or startBattle,
 * then drive it with sendBattleEvent and resumeBattle.
 */
package com.lanmera.game.battle.game;

import android.view.KeyEvent;

import com.lanmera.base.mvp.base.BaseActivity;
import com.lanmera.game.model.Player;

public abstract class BattleBaseActivity extends BaseActivity {
  private BattleFragment battleFragment;

  public BattleBaseActivity() {
  }

  public void onBackPressed() {
    if (this.battleFragment != null && this.battleFragment.onBackPressed()) {
      return;
    }

    super.onBackPressed();
  }

  /**
   * Shows nothing itself. It returns true only when a fragment is set and its back-press handling
   * consumed the event, otherwise false.
   */
  protected boolean showLoadError() {
    if (this.battleFragment != null && this.battleFragment.onBackPressed()) {
      return true;
    }

    return false;
  }

  protected void setBattleFragment(BattleFragment battleFragment) {
    this.battleFragment = battleFragment;
  }

  protected BattleFragment getBattleFragment() {
    return this.battleFragment;
  }

  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return this.battleFragment != null && this.battleFragment.onKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return this.battleFragment != null && this.battleFragment.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
  }

  /**
   * Stores the fragment before starting it so that later key and back events reach it, and the
   * fragment must not be null. The game is marked stopped at once, and a subclass shows it later.
   */
  protected void startBattle(BattleFragment battleFragment, int gameId, String roomId, Player opponent) {
    this.battleFragment = battleFragment;
    this.battleFragment.startBattle(gameId, roomId, opponent);
    this.battleFragment.markGameStopped();
  }

  protected void sendBattleEvent(String roomId, Player opponent) {
    if (this.battleFragment != null) {
      this.battleFragment.onRoomChanged(roomId, opponent);
    }
  }

  protected void registerPresenters(BaseActivity.PresenterBinder binder) {
  }

  protected void resumeBattle() {
    // Skipped once the activity is finishing or destroyed.
    if (this.battleFragment != null && !this.isDestroyed() && !this.isFinishing()) {
      this.battleFragment.showGame();
    }
  }
}
