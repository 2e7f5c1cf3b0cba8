package com.mi.mimsgsdk.controller;

import com.ksyun.ks3.exception.Ks3Error;
import com.mi.milinkforgame.sdk.client.ClientLog;
import com.mi.mimsgsdk.upload.Attachment;
import com.mi.mimsgsdk.upload.UploadCallBack;

import org.apache.http.Header;

/**
 * Callback for the thumbnail upload, the first step. Success moves on to the video upload, and
 * failure ends the chain.
 */
class MessageController$3$2 extends UploadCallBack {
    final MessageController$3 this$1;

    MessageController$3$2(MessageController$3 task, Attachment attachment) {
        super(attachment);
        this.this$1 = task;
    }

    @Override
    public void onTaskSuccess(int statusCode, Header[] headers) {
        ClientLog.d(MessageController.TAG, "uploadthumbnail success");
        // the video itself is uploaded once the thumbnail is done
        Void[] params = new Void[0];
        (new MessageController$3$2$1(this)).execute(params);
    }

    @Override
    public void onTaskFailure(int statusCode, Ks3Error error, Header[] headers, String response, Throwable throwable) {
        MessageController controller = this.this$1.this$0;
        String tag = MessageController.TAG;
        StringBuilder builder = (new StringBuilder()).append("uploadthumbnail failed, i=").append(statusCode).append(" Ks3Error=");
        builder = builder.append(error.toString()).append(" s=");
        builder = builder.append(response);
        ClientLog.e(tag, builder.toString(), throwable);
        // When the thumbnail fails, -1 is reported with the original message and the video upload
        // is never started.
        controller.onUploadVideoResponse(-1, "upload thumbnail task faied", this.this$1.val$miMessage);
    }
}
