/*
 * Landscape battle screen that only logs its creation and otherwise inherits the portrait
 * activity's behaviour unchanged.
 */
package com.lanmera.game.battle.game;

import android.os.Bundle;

import com.lanmera.common.util.Logger;

/**
 * 横屏游戏
 */
public class BattleLandscapeModeActivity extends BattlePortraitModeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info("BattleLandscapeModeActivity", "onCreate() : the logic same as BattlePortraitModeActivity");
        super.onCreate(savedInstanceState);
    }
}
