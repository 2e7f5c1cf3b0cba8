package com.mi.mimsgsdk;

import com.mi.mimsgsdk.service.aidl.MiMessage;
import com.mi.mimsgsdk.service.aidl.RetValue;
import com.mi.mimsgsdk.video.VideoBody;

import java.util.List;

/**
 * Stand-in for the MiMsg SDK's event callback (not served on Maven Central), as the app
 * implements it. The type of a one-to-one message is 1.
 */
public interface IMXMsgCallback {

    void onInitResult(RetValue retValue);

    void onConnectionStateChanged(int state);

    boolean onReceiveMessage(int type, MiMessage message);

    boolean onReceiveOldUserMessage(List<MiMessage> list);

    boolean onReceiveOldGroupMessage(String groupId, List<MiMessage> list);

    void onDataSendResponse(int type, RetValue retValue, MiMessage message);

    void onUploadVideoResponse(RetValue retValue, VideoBody videoBody);

    void onDownloadMediaFileResponse(int status, RetValue retValue);

    void onUploadLogsResponse(RetValue retValue);

    void onInitParamEmpty(String param);

    void onInternalErrorInfo(int code);

    void onLoginFailedInfo(int code);

    void onEventGetServiceToken();

    void onEventServiceTokenExpired();

    void onEventShouldCheckUpdate();

    void onEventInvalidPacket();

    void onEventKickedByServer(int type, long time, String msg);

    void onEventInvalidKey(int code);
}
