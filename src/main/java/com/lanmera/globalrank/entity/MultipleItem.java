/*
 * Wraps either one entry or a list of entries, together with an item type that the adapter uses to
 * pick a row layout. Each constructor sets only one of data and dataList and leaves the other
 * null.
 */
package com.lanmera.globalrank.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lanmera.base.api.DataProtocol;

import java.util.List;

public class MultipleItem<T> implements MultiItemEntity, DataProtocol {
  public static final int RANK_HEADER = 1;
  public static final int RANK_NORMAL = 0;

  private int itemType;
  private T data;
  private List<T> dataList;

  public MultipleItem(int itemType, T data) {
    this.itemType = itemType;
    this.data = data;
  }

  public MultipleItem(int itemType, List<T> data) {
    this.itemType = itemType;
    this.dataList = data;
  }

  public T getData() {
    return data;
  }

  public List<T> getDataList() {
    return dataList;
  }

  @Override public int getItemType() {
    return itemType;
  }
}
