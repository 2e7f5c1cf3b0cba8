/*
 * Holds one leaderboard entry, filled by Gson from JSON and passed between Android components as a
 * Parcelable. The JSON keys headimgUrl, userNickName and rank map to avatarUrl, nickName and rank;
 * gameId, userId and gameScore use their field names as keys.
 */
package com.lanmera.globalrank.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lanmera.base.api.DataProtocol;

public class RankInfo implements Parcelable, DataProtocol {
  public static final Parcelable.Creator<RankInfo> CREATOR = new Parcelable.Creator<RankInfo>() {
    @Override public RankInfo createFromParcel(Parcel source) {
      return new RankInfo(source);
    }

    @Override public RankInfo[] newArray(int size) {
      return new RankInfo[size];
    }
  };
  private int gameId;
  private long userId;


  @SerializedName("headimgUrl") private String avatarUrl;
  @SerializedName("userNickName") private String nickName;
  @SerializedName("rank") private int rank;
  private int gameScore;


  /**
   * No-argument constructor for Gson and for callers that fill the entry through setters.
   */
  public RankInfo() {

  }

  public int getGameId() {
    return gameId;
  }

  public void setGameId(int gameId) {
    this.gameId = gameId;
  }

  public long getUserId() {
    return userId;
  }

  public void setUserId(long userId) {
    this.userId = userId;
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }

  public void setAvatarUrl(String avatarurl) {
    this.avatarUrl = avatarurl;
  }



  public String getNickName() {
    return nickName;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public int getGameScore() {
    return gameScore;
  }

  public void setGameScore(int score) {
    this.gameScore = score;
  }

  public int getRank() {
    return rank;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them: gameId, userId, rank, avatarUrl,
   * nickName, gameScore. Changing one order without the other shifts every later value into the
   * wrong field.
   */
  private RankInfo(Parcel in) {
    this.gameId = in.readInt();
    this.userId = in.readLong();
    this.rank = in.readInt();
    this.avatarUrl = in.readString();
    this.nickName = in.readString();
    this.gameScore = in.readInt();
  }

  /**
   * Returns zero because no file descriptors are written into the parcel.
   */
  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.gameId);
    dest.writeLong(this.userId);
    dest.writeInt(this.rank);
    dest.writeString(this.avatarUrl);
    dest.writeString(this.nickName);
    dest.writeInt(this.gameScore);
  }
}
