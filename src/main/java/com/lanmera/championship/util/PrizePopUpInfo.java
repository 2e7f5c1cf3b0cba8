/*
 * Gson model of the prize popup response, mapping the JSON keys isShown, background and schema
 * onto these fields.
 */
package com.lanmera.championship.util;

import com.google.gson.annotations.SerializedName;

public class PrizePopUpInfo {
  @SerializedName("isShown")
  public boolean shown;
  @SerializedName("background")
  public String backgroundUrl;
  @SerializedName("schema")
  public String schema;
}
