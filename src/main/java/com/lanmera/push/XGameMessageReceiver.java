/*
 * Receives MiPush SDK callbacks and bridges them into the app. Pass-through messages and arrived
 * notifications are turned into PassThroughMessage objects for the IM dispatcher; a successful
 * register result stores the registration id through PushHelper and reports a statistics event;
 * and a permission request from the SDK launches PermissionActivity, which calls
 * PushHelper.registerPush once permissions are granted.
 */
package com.lanmera.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.lanmera.common.util.Logger;
import com.lanmera.im.protocol.message.type.PassThroughMessage;
import com.lanmera.message.dispatch.ImMessageDispatcher;
import com.lanmera.statistic.StatisticReporter;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XGameMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Logger.debug("PushManager", "onReceivePassThroughMessage message: " + miPushMessage);
        handlePushMessage(miPushMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        // Clicks are only logged; dispatching happens in onNotificationMessageArrived.
        Logger.debug("PushManager", "onNotificationMessageClicked message: " + miPushMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Logger.debug("PushManager", "onNotificationMessageArrived message: " + miPushMessage);
        handlePushMessage(miPushMessage);
    }

    private void handlePushMessage(MiPushMessage miPushMessage) {
        String payload = miPushMessage.c();
        // Messages with an empty c() value are dropped without dispatch.
        if (!TextUtils.isEmpty(payload)) {
            String id = miPushMessage.a();

            PassThroughMessage passThroughMessage = new PassThroughMessage();
            passThroughMessage.setPayload(payload);
            passThroughMessage.setId(id);

            ImMessageDispatcher.getInstance().accept(passThroughMessage);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Logger.debug("PushManager", "onCommandResult message: " + miPushCommandMessage);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.a();
        Logger.debug("PushManager", "onReceiveRegisterResult message: " + miPushCommandMessage.toString());
        List<String> arguments = miPushCommandMessage.b();

        // Only a register command whose c() value is 0 counts as success; any other result is only
        // logged.
        if ("register".equals(command)) {
            if (miPushCommandMessage.c() == 0L) {
                String regId = null;
                if (arguments != null && arguments.size() > 0) {
                    // The first argument is taken as the registration id; with no arguments null
                    // is stored.
                    regId = arguments.get(0);
                }

                Logger.debug("PushManager", "regId: " + regId);
                PushHelper.setRegId(regId);

                trackRegisterMiPushSuccessEvent();
            }
        }
    }

    private void trackRegisterMiPushSuccessEvent() {
        // Exceptions from reporting are caught so a failed event does not abort the register
        // callback.
        try {
            StatisticReporter.trackEvent(null, "小米push注册成功事件", "push事件", "小米push注册成功", null, null );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        Logger.error("PushManager", "onRequirePermissions is called. need permission" + TextUtils.join(" ",
                permissions));
        // Runtime permissions apply only when both the device and the app's target SDK are at
        // level 23 or above, so otherwise nothing is launched.
        if (Build.VERSION.SDK_INT < 23 || context.getApplicationInfo().targetSdkVersion < 23) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("permissions", permissions);
        intent.setComponent(new ComponentName(context.getPackageName(), PermissionActivity.class.getCanonicalName()));
        // NEW_TASK is required because a receiver context is not an Activity; EXCLUDE_FROM_RECENTS
        // keeps the permission screen out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.
                FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }
}
