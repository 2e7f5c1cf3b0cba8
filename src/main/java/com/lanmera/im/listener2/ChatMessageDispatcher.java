/*
 * Adds nothing to MessageDispatcher and inherits all listener registration and dispatch.
 */
package com.lanmera.im.listener2;

public class ChatMessageDispatcher extends MessageDispatcher {

}
