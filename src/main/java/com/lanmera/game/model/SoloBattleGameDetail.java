/*
 * Holds everything shown for one game in a solo battle: display strings, task fields, score
 * limits, the game's levels and its rank list. Instances come either from the no-argument
 * constructor plus setters, or from a Parcel. writeToParcel flattens the scalars first and then
 * the two nested parcelable arrays. The private constructor reads in that exact write order, which
 * differs from the field declaration order, so any new field must be added at the same position on
 * both sides.
 */
package com.lanmera.game.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanmera.base.api.DataProtocol;
import com.lanmera.globalrank.entity.RankInfo;

import java.util.Arrays;

public class SoloBattleGameDetail implements Parcelable, DataProtocol {
    private String backgroundIcon;
    private String bonus;
    private String gameIcon;
    private String gameId;
    private String gameName;
    private int gameType;
    private String gameUrl;
    /**
     * requireScore, cost and bonus are kept as strings, unlike maxScore, which is an int.
     */
    private String requireScore;
    private String cost;
    private String taskContent;
    private String taskTitle;
    private String taskType;
    private int taskId;
    private int maxScore;
    private boolean lastTask;
    private int clientBattleType;
    /**
     * Both arrays may be null; they are parceled with the class loaders of their element types and
     * restored as typed arrays.
     */
    private SoloBattleDetailLevel[] levels;
    /**
     * RankInfo must be Parcelable for writeParcelableArray to accept this array.
     */
    private RankInfo[] rankList;
    public String dailyBoardUrl;
    public String preloadResource;
    /**
     * Parceled as an int between clientBattleType and preloadResource.
     */
    public int currentRank;
    public int gameOrient;

    public int getCurrentRank() {
        return currentRank;
    }

    public void setCurrentRank(int currentRank) {
        this.currentRank = currentRank;
    }

    public String getDailyBoardUrl() {
        return dailyBoardUrl;
    }

    /**
     * Returns the same lastTask value as getLastTask.
     */
    public boolean isLastTask() {
        return lastTask;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public void setBackgroundIcon(String backgroundUrl) {
        this.backgroundIcon = backgroundUrl;
    }

    public String getBackgroundIcon() {
        return backgroundIcon;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getCost() {
        return cost;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setLastTask(boolean lastTask) {
        this.lastTask = lastTask;
    }

    public boolean getLastTask() {
        return lastTask;
    }

    public void setRequireScore(String requireScore) {
        this.requireScore = requireScore;
    }

    public String getRequireScore() {
        return requireScore;
    }

    public void setTaskContent(String taskContent) {
        this.taskContent = taskContent;
    }

    public String getTaskContent() {
        return taskContent;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public SoloBattleDetailLevel[] getLevels() {
        return levels;
    }

    public RankInfo[] getRankList() {
        return rankList;
    }

    public void setRankList(RankInfo[] rankList) {
        this.rankList = rankList;
    }

    public void setLevels(SoloBattleDetailLevel[] levels) {
        this.levels = levels;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskType() {
        return taskType;
    }


    /**
     * Leaves out several public and icon fields; levels are printed element by element through
     * SoloBattleDetailLevel.toString, and rankList is not shown.
     */
    @Override
    public String toString() {
        return "SoloBattleGameDetail{" +
                "gameId='" + gameId + '\'' +
                ", gameName='" + gameName + '\'' +
                ", backgroundIcon='" + backgroundIcon + '\'' +
                ", bonus='" + bonus + '\'' +
                ", gameUrl='" + gameUrl + '\'' +
                ", cost='" + cost + '\'' +
                ", gameType='" + gameType + '\'' +
                ", lastTask='" + lastTask + '\'' +
                ", requireScore='" + requireScore + '\'' +
                ", taskContent='" + taskContent + '\'' +
                ", maxScore='" + maxScore + '\'' +
                ", taskId='" + taskId + '\'' +
                ", taskTitle='" + taskTitle + '\'' +
                ", taskType='" + taskType + '\'' +
                ", levels=" + Arrays.toString(levels) +
                '}';
    }

    public int getClientBattleType() {
        return clientBattleType;
    }

    public void setClientBattleType(int clientBattleType) {
        this.clientBattleType = clientBattleType;
    }

    public String getPreloadResource() {
        return preloadResource;
    }

    public void setPreloadResource(String preloadResource) {
        this.preloadResource = preloadResource;
    }

    /**
     * Public no-argument constructor for building an empty detail and filling it through setters;
     * without it, the private parcel constructor would be the only one.
     */
    public SoloBattleGameDetail() {}

    /**
     * Private and called only through CREATOR.
     */
    private SoloBattleGameDetail(Parcel in) {
        backgroundIcon = in.readString();
        bonus = in.readString();
        cost = in.readString();
        gameIcon = in.readString();
        gameId = in.readString();
        gameName = in.readString();
        gameType = in.readInt();
        gameUrl = in.readString();
        // lastTask arrives as a byte; any nonzero value means true, matching the 1 or 0 that
        // writeToParcel writes.
        lastTask = in.readByte() != 0;
        requireScore = in.readString();
        taskContent = in.readString();
        taskId = in.readInt();
        taskTitle = in.readString();
        taskType = in.readString();
        maxScore = in.readInt();
        clientBattleType = in.readInt();
        currentRank = in.readInt();
        preloadResource = in.readString();
        // readParcelableArray returns Parcelable[], so Arrays.copyOf with
        // SoloBattleDetailLevel[].class builds a correctly typed array, and a null read leaves
        // levels null. If the parcel held two levels, levels becomes a SoloBattleDetailLevel[2]
        // holding those objects.
        Parcelable[] leveArray = in.readParcelableArray(SoloBattleDetailLevel.class.getClassLoader());
        if (leveArray != null) {
            levels = Arrays.copyOf(leveArray, leveArray.length, SoloBattleDetailLevel[].class);
        }
        // The rank list is read after levels, mirroring the write order, and is converted to
        // RankInfo[] the same way.
        Parcelable[] rankArray = in.readParcelableArray(RankInfo.class.getClassLoader());
        if (rankArray != null) {
            rankList = Arrays.copyOf(rankArray, rankArray.length, RankInfo[].class);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(backgroundIcon);
        dest.writeString(bonus);
        dest.writeString(cost);
        dest.writeString(gameIcon);
        dest.writeString(gameId);
        dest.writeString(gameName);
        dest.writeInt(gameType);
        dest.writeString(gameUrl);
        dest.writeByte((byte) (lastTask ? 1 : 0));
        dest.writeString(requireScore);
        dest.writeString(taskContent);
        dest.writeInt(taskId);
        dest.writeString(taskTitle);
        dest.writeString(taskType);
        dest.writeInt(maxScore);
        dest.writeInt(clientBattleType);
        dest.writeInt(currentRank);
        dest.writeString(preloadResource);
        // The nested arrays are written last and pass flags through, so each element writes itself
        // with the same flags. A null array is written as a negative length, which the reader
        // turns back into null.
        dest.writeParcelableArray(levels, flags);
        dest.writeParcelableArray(rankList, flags);
    }

    /**
     * Used by the Android framework to rebuild details from a Parcel, including when a detail is
     * nested inside another parcel.
     */
    public static final Creator<SoloBattleGameDetail> CREATOR = new Creator<SoloBattleGameDetail>() {
        @Override
        public SoloBattleGameDetail createFromParcel(Parcel in) {
            return new SoloBattleGameDetail(in);
        }

        @Override
        public SoloBattleGameDetail[] newArray(int size) {
            return new SoloBattleGameDetail[size];
        }
    };
}
