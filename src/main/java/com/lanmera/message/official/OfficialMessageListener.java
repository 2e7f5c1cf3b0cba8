/*
 * Callback for official messages that were parsed and queued for storage.
 */
package com.lanmera.message.official;

import com.lanmera.message.official.model.OfficialMessage;

public interface OfficialMessageListener {

    public void onMessageReceived(OfficialMessage message);
}
