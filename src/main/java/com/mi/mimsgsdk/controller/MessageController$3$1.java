package com.mi.mimsgsdk.controller;

import com.ksyun.ks3.exception.Ks3Error;
import com.mi.milinkforgame.sdk.client.ClientLog;
import com.mi.mimsgsdk.service.aidl.MiMessage;
import com.mi.mimsgsdk.upload.Attachment;
import com.mi.mimsgsdk.upload.UploadCallBack;
import com.mi.mimsgsdk.video.VideoBody;

import org.apache.http.Header;

/**
 * Callback for the video upload, the last step of the chain. It builds the outgoing video message
 * from both attachments.
 */
class MessageController$3$1 extends UploadCallBack {
    final MessageController$3 this$1;

    MessageController$3$1(MessageController$3 task, Attachment attachment) {
        super(attachment);
        this.this$1 = task;
    }

    @Override
    public void onTaskSuccess(int statusCode, Header[] headers) {
        ClientLog.d(MessageController.TAG, "uploadVideo success");
        MiMessage message = new MiMessage();
        message.bodyType = 3;
        VideoBody body = new VideoBody();
        Attachment attachment = this.this$1.val$videoAttachment;
        body.setUrl(attachment.getUrl());
        attachment = this.this$1.val$videoAttachment;
        body.setLength(attachment.getDuration());
        attachment = this.this$1.val$videoAttachment;
        // file size is reported in kilobytes
        body.setSize((int) (attachment.getFileSize() / 1024L));
        body.setContent(this.this$1.val$content);
        message.body = body;
        // The thumbnail URL is set here because the thumbnail upload succeeded before this video
        // upload was started.
        attachment = this.this$1.val$thumbnailAttachment;
        body.setThumbnailUrl(attachment.getUrl());
        String tag = MessageController.TAG;
        StringBuilder builder = (new StringBuilder()).append("uploadVideo success url = ");
        attachment = this.this$1.val$videoAttachment;
        builder = builder.append(attachment.getUrl());
        ClientLog.d(tag, builder.toString());
        MessageController controller = this.this$1.this$0;
        // On success, status 0 is reported with the newly built message rather than the original
        // val$miMessage.
        controller.onUploadVideoResponse(0, "success", message);
    }

    @Override
    public void onTaskFailure(int statusCode, Ks3Error error, Header[] headers, String response, Throwable throwable) {
        MessageController controller = this.this$1.this$0;
        String tag = MessageController.TAG;
        StringBuilder builder = (new StringBuilder()).append("uploadVideo failed, i=").append(statusCode).append(" Ks3Error=");
        builder = builder.append(error.toString()).append(" s=");
        builder = builder.append(response);
        ClientLog.e(tag, builder.toString(), throwable);
        // On failure, status -1 is reported with the message that was passed in, so the caller
        // gets back what it sent.
        controller.onUploadVideoResponse(-1, "upload video task failed", this.this$1.val$miMessage);
    }
}
