/*
 * Fluent holder of statistics fields, all stored as strings. The int setters convert with
 * String.valueOf; for example, setScore(120) stores "120". Every setter returns this so calls can
 * chain, and StatParamsMapper reads the getters into a report map.
 */
package com.lanmera.championship.stat;

public class StatParams {
  /**
   * Defaults to an empty string, so a field that is never set reaches the report as "" rather than
   * null.
   */
  private String bsId = "";
  private String score = "";
  private String rank = "";
  private String roomId = "";
  private String source = "";
  private String remark = "";
  private String rankDate = "";
  private String gameId = "";
  private String battleType = "";
  /**
   * Unlike the fields above, this field and expireTime start as null and stay null until set, so
   * StatParamsMapper puts null values for them.
   */
  private String remainChallenge;

  private String expireTime;

  public String getBsId() {
    return bsId;
  }

  public StatParams setBsId(int bsId) {
    this.bsId = String.valueOf(bsId);
    return this;
  }

  public String getScore() {
    return score;
  }

  public StatParams setScore(int score) {
    this.score = String.valueOf(score);
    return this;
  }

  public String getRank() {
    return rank;
  }

  /**
   * Stored as given, so a null argument replaces the empty default with null.
   */
  public StatParams setRank(String rank) {
    this.rank = rank;
    return this;
  }

  public String getRoomId() {
    return roomId;
  }

  public StatParams setRoomId(String roomId) {
    this.roomId = roomId;
    return this;
  }

  public String getSource() {
    return source;
  }

  public StatParams setSource(int source) {
    this.source = String.valueOf(source);
    return this;
  }

  public String getRemark() {
    return remark;
  }

  public StatParams setRemark(String remark) {
    this.remark = remark;
    return this;
  }

  public String getRankDate() {
    return rankDate;
  }

  public StatParams setRankDate(String rankDate) {
    this.rankDate = rankDate;
    return this;
  }

  public String getGameId() {
    return gameId;
  }

  public StatParams setGameId(String gameId) {
    this.gameId = gameId;
    return this;
  }

  public String getBattleType() {
    return battleType;
  }

  /**
   * Kept as the decimal text of the int; for example, 3 becomes "3".
   */
  public StatParams setBattleType(int battleType) {
    this.battleType = String.valueOf(battleType);
    return this;
  }

  public String getRemainChallenge() {
    return remainChallenge;
  }

  public StatParams setRemainChallenge(String remainChallenge) {
    this.remainChallenge = remainChallenge;
    return this;
  }

  public String getExpireTime() {
    return expireTime;
  }

  public StatParams setExpireTime(String expireTime) {
    this.expireTime = expireTime;
    return this;
  }
}
