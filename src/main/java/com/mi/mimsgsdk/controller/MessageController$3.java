package com.mi.mimsgsdk.controller;

import android.os.AsyncTask;

import com.mi.mimsgsdk.service.aidl.MiMessage;
import com.mi.mimsgsdk.upload.Attachment;
import com.mi.mimsgsdk.upload.UploadFileLoader;

/**
 * Uploads a video message in two steps, thumbnail first and then the video, each started from an
 * AsyncTask. Every failure ends in onUploadVideoResponse with -1 and the original message.
 */
class MessageController$3 extends AsyncTask<Void, Void, Void> {
    final MessageController this$0;
    final byte[] val$content;
    final MiMessage val$miMessage;
    final Attachment val$thumbnailAttachment;
    final Attachment val$videoAttachment;

    MessageController$3(MessageController controller, Attachment videoAttachment, byte[] content,
            Attachment thumbnailAttachment, MiMessage miMessage) {
        this.this$0 = controller;
        this.val$videoAttachment = videoAttachment;
        this.val$content = content;
        this.val$thumbnailAttachment = thumbnailAttachment;
        this.val$miMessage = miMessage;
    }

    /**
     * Lets the nested task reach the private uploadVideo.
     */
    static void access$3800(MessageController$3 task) {
        task.uploadVideo();
    }

    protected Void backgroundUploadThumbnail(Void... params) {
        this.uploadThumbnail();
        return null;
    }

    private void uploadThumbnail() {
        UploadFileLoader loader = UploadFileLoader.getInstance();
        MessageController controller = this.this$0;
        Attachment attachment = this.val$thumbnailAttachment;
        MessageController$3$2 callback = new MessageController$3$2(this, attachment);
        // When the upload is not started, the failure is reported here instead of through the
        // callback.
        boolean started = loader.startUploadFile(controller.mContext, attachment, callback, 2);
        if (!started) {
            controller.onUploadVideoResponse(-1, "uploadThumbnail occur unknown error", this.val$miMessage);
        }
    }

    private void uploadVideo() {
        UploadFileLoader loader = UploadFileLoader.getInstance();
        MessageController controller = this.this$0;
        Attachment attachment = this.val$videoAttachment;
        MessageController$3$1 callback = new MessageController$3$1(this, attachment);
        boolean started = loader.startUploadFile(controller.mContext, attachment, callback, 4);
        if (!started) {
            controller.onUploadVideoResponse(-1, "uploadVideo occur unkown error", this.val$miMessage);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return this.backgroundUploadThumbnail(params);
    }
}
