/*
 * Top-level payload of a rank page response as parsed by Gson. The JSON key pagination fills
 * rankPageInfo, whose getData list the callbacks read to choose between showing the page, the
 * empty view or no-more-data. It also carries a userRankInfo entry and two string arrays,
 * awardInfo and topAwardImage.
 */
package com.lanmera.globalrank.entity;

import com.google.gson.annotations.SerializedName;
import com.lanmera.base.api.DataProtocol;

public class RankPageWrapper implements DataProtocol {
  @SerializedName("pagination") private RankPageInfo rankPageInfo;
  private RankInfo userRankInfo;
  private String[] awardInfo;
  private String[] topAwardImage;

  public RankPageInfo getRankPageInfo() {
    return rankPageInfo;
  }

  public void setRankPageInfo(RankPageInfo rankPageInfo) {
    this.rankPageInfo = rankPageInfo;
  }

  public RankInfo getUserRankInfo() {
    return userRankInfo;
  }

  public void setUserRankInfo(RankInfo userRankInfo) {
    this.userRankInfo = userRankInfo;
  }

  public String[] getAwardInfo() {
    return awardInfo;
  }

  public void setAwardInfo(String[] awardInfo) {
    this.awardInfo = awardInfo;
  }

  public String[] getTopAwardImage() {
    return topAwardImage;
  }

  public void setTopAwardImage(String[] topAwardImage) {
    this.topAwardImage = topAwardImage;
  }

}
