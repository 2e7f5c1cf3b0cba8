package com.lanmera.globalrank.entity;

import com.lanmera.base.api.DataProtocol;

import java.util.List;

/**
 * The "pagination" part of a rank page: the page number and the entries on that page.
 */
public class RankPageInfo implements DataProtocol {
  private int pageNo;
  private List<RankInfo> data;

  public int getPageNo() {
    return pageNo;
  }

  public List<RankInfo> getData() {
    return data;
  }
}
