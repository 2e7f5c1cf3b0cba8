package com.lanmera.game.battle;

/**
 * The rules games are played by. Rule 0 is the standard rule, the one the 1:1 battle screen sends
 * too (BattleFragment); no other rule is offered yet.
 */
public class BattleRules {

    private static final BattleRules instance = new BattleRules();

    private final int ruleId = 0;

    public static BattleRules getInstance() {
        return instance;
    }

    public int getRuleId() {
        return ruleId;
    }
}
