/*
 * Holds a battle participant's user id, nickname and avatar URL in public fields set by the
 * constructor.
 */
package com.lanmera.game.battle.result;

public class BattleResultRecord {
    public long userId;
    public String nickname;
    public String avatarUrl;

    public BattleResultRecord(long userId, String nickname, String avatarUrl) {
        this.userId = userId;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }
}
