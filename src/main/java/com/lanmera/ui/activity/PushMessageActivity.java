package com.lanmera.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.lanmera.message.dispatch.ImMessageDispatcher;

public abstract class PushMessageActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Forwards the c() value of the "key_message" extra to the dispatcher. It does nothing when the
   * extra is missing, and subclasses must call it themselves.
   */
  protected void handlePushMessage() {
    Intent intent = getIntent();
    MiPushMessage pushMessage = (MiPushMessage) intent
        .getSerializableExtra("key_message");
    if (pushMessage != null) {
      ImMessageDispatcher.getInstance()
          .sendPassThroughMessage(pushMessage.c());
    }
  }
}
