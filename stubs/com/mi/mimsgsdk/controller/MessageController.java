package com.mi.mimsgsdk.controller;

import android.content.Context;

import com.mi.mimsgsdk.IMXMsgCallback;
import com.mi.mimsgsdk.service.aidl.MiMessage;
import com.mi.mimsgsdk.service.aidl.RetValue;
import com.mi.mimsgsdk.video.VideoBody;

/**
 * Stand-in for the MiMsg SDK's message controller (not served on Maven Central): the context the
 * upload tasks use and the report of a video upload to the client's callback.
 */
public class MessageController {

    static final String TAG = "MessageController";

    final Context mContext;

    private final IMXMsgCallback callback;

    public MessageController(Context context, IMXMsgCallback callback) {
        this.mContext = context;
        this.callback = callback;
    }

    /**
     * Status 0 carries the uploaded video's body; any other status is a failure.
     */
    void onUploadVideoResponse(int status, String msg, MiMessage message) {
        VideoBody body = message.body instanceof VideoBody ? (VideoBody) message.body : null;
        callback.onUploadVideoResponse(new RetValue(status, msg), body);
    }
}
