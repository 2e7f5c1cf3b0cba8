/*
 * Describes one level of a solo battle by minimum score, cost, reward and description. It can be
 * parceled and is ordered by levelMinScore through compareTo, so a sorted array or list runs from
 * the lowest score threshold upward.
 */
package com.lanmera.game.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanmera.base.api.DataProtocol;

public class SoloBattleDetailLevel implements Parcelable, DataProtocol , Comparable<SoloBattleDetailLevel>{

    private String levelDesc;

    private int levelMinScore;

    private int levelCost;

    private int levelReward;

    public String getLevelDesc() {
        return levelDesc;
    }

    public void setLevelDesc(String levelDesc) {
        this.levelDesc = levelDesc;
    }

    public int getLevelReward() {
        return levelReward;
    }

    public void setLevelReward(int levelReward) {
        this.levelReward = levelReward;
    }

    public int getLevelCost() {
        return levelCost;
    }

    public void setLevelCost(int levelCost) {
        this.levelCost = levelCost;
    }

    public int getLevelMinScore() {
        return levelMinScore;
    }

    public void setLevelMinScore(int levelMinScore) {
        this.levelMinScore = levelMinScore;
    }

    /**
     * Private and used only by CREATOR; reads the three ints and then the description in the same
     * order writeToParcel writes them.
     */
    private SoloBattleDetailLevel(Parcel in) {
        levelMinScore = in. readInt();
        levelCost = in. readInt();
        levelReward = in. readInt();
        levelDesc = in. readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(levelMinScore);
        dest.writeInt(levelCost);
        dest.writeInt(levelReward);
        dest.writeString(levelDesc);
    }

    /**
     * Lets the parcel framework rebuild levels, including those inside the parcelable levels array
     * of SoloBattleGameDetail.
     */
    public static final Creator<SoloBattleDetailLevel> CREATOR = new Creator<SoloBattleDetailLevel>() {
        @Override
        public SoloBattleDetailLevel createFromParcel(Parcel in) {
            return new SoloBattleDetailLevel(in);
        }

        @Override
        public SoloBattleDetailLevel[] newArray(int size) {
            return new SoloBattleDetailLevel[size];
        }
    };

    /**
     * Compares only levelMinScore, so levels with equal thresholds but different cost or reward
     * compare as 0. For example, 100 against 50 returns 1 and 50 against 100 returns -1.
     */
    @Override
    public int compareTo(SoloBattleDetailLevel o1) {
        if (o1 != null) {
            if (this == o1) {
                return 0;
            }
            if (this.getLevelMinScore() > o1.getLevelMinScore()) {
                return 1;
            } else if (this.getLevelMinScore() == o1.getLevelMinScore()){
                return 0;
            } else {
                return -1;
            }
        }
        // A null argument returns 1, which places this level after null.
        return 1;
    }

    @Override
    public String toString() {
        return "SoloBattleDetailLevel{" +
                "levelMinScore='" + levelMinScore + '\'' +
                ", levelCost='" + levelCost + '\'' +
                ", levelReward='" + levelReward + '\'' +
                ", levelDesc='" + levelDesc + '\'' +
                '}';
    }
}
