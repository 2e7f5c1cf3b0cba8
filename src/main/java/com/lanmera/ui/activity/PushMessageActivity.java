package com.lanmera.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lanmera.im.protocol.message.type.PassThroughMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.lanmera.message.dispatch.ImMessageDispatcher;

public abstract class PushMessageActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Forwards the push message of the "key_message" extra (its c() payload, with its a() id, which
   * stored messages keep) to the dispatcher. It does nothing when the extra is missing, and
   * subclasses must call it themselves.
   */
  protected void handlePushMessage() {
    Intent intent = getIntent();
    MiPushMessage pushMessage = (MiPushMessage) intent
        .getSerializableExtra("key_message");
    if (pushMessage != null) {
      PassThroughMessage message = new PassThroughMessage();
      message.setPayload(pushMessage.c());
      message.setId(pushMessage.a());
      ImMessageDispatcher.getInstance().accept(message);
    }
  }
}
