/*
 * Holds the result of a solo battle for ranking display: rank entries for the current, next and
 * last users, plus a best-score flag. Gson fills the rank fields from the JSON keys currentUser,
 * nextUser and lastUser given by SerializedName.
 */
package com.lanmera.game.model;

import com.google.gson.annotations.SerializedName;
import com.lanmera.base.api.DataProtocol;
import com.lanmera.globalrank.entity.RankInfo;

public class SoloBattleResult implements DataProtocol {

    @SerializedName("currentUser")
    private RankInfo currentRankInfo;

    @SerializedName("nextUser")
    private RankInfo nextRankInfo;

    @SerializedName("lastUser")
    private RankInfo lastRankInfo;

    /**
     * isBestScore has no SerializedName tag, unlike the three rank fields.
     */
    private boolean isBestScore;

    public boolean isBestScore() {
        return isBestScore;
    }

    /**
     * Writes isBestScore; the field keeps the is prefix while the setter drops it.
     */
    public void setBestScore(boolean bestScore) {
        isBestScore = bestScore;
    }

    public RankInfo getLastRankInfo() {
        return lastRankInfo;
    }

    public void setLastRankInfo(RankInfo lastRankInfo) {
        this.lastRankInfo = lastRankInfo;
    }

    public RankInfo getCurrentRankInfo() {
        return currentRankInfo;
    }

    public void setCurrentRankInfo(RankInfo currentRankInfo) {
        this.currentRankInfo = currentRankInfo;
    }

    public RankInfo getNextRankInfo() {
        return nextRankInfo;
    }

    public void setNextRankInfo(RankInfo nextRankInfo) {
        this.nextRankInfo = nextRankInfo;
    }
}
