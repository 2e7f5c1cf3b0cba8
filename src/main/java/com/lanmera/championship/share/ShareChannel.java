/*
 * Share targets that ShareManager.share switches on; OTHERS takes its default branch.
 */
package com.lanmera.championship.share;

/**
 * 分享方式
 */
public enum ShareChannel {
  FACEBOOK,
  WHATSAPP,
  SMS,
  OTHERS
}
