/*
 * Plain holder for the link, quote and description that ShareManager passes to every share
 * channel; the fields are public and mutable.
 */
package com.lanmera.championship.share;

public class ShareContent {
  public String link;
  public String quote;
  public String description;

  public ShareContent(String link, String quote, String description) {
    this.link = link;
    this.quote = quote;
    this.description = description;
  }
}
