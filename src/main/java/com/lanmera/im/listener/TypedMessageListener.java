/*
 * A message filter that also reports the integer message types it handles.
 */
package com.lanmera.im.listener;

import com.lanmera.im.protocol.message.MessageFilter;

import java.util.List;

public interface TypedMessageListener extends MessageFilter {

    List<Integer> getMessageTypes();
}
