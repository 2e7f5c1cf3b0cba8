package com.mi.mimsgsdk.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.ksyun.ks3.exception.Ks3Error;
import com.mi.milinkforgame.sdk.client.ClientLog;
import com.mi.mimsgsdk.IMXMsgCallback;
import com.mi.mimsgsdk.service.aidl.MiMessage;
import com.mi.mimsgsdk.service.aidl.RetValue;
import com.mi.mimsgsdk.upload.Attachment;
import com.mi.mimsgsdk.upload.UploadCallBack;
import com.mi.mimsgsdk.upload.UploadFileLoader;
import com.mi.mimsgsdk.video.VideoBody;

import org.apache.http.Header;

/**
 * Stand-in for the MiMsg SDK's message controller (not served on Maven Central): the context the
 * upload tasks use and the report of a video upload to the client's callback. The video upload
 * task and its callbacks nested below are the SDK's own, as the project holds them.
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

    /**
     * Uploads a video message in two steps, thumbnail first and then the video, each started from an
     * AsyncTask. Every failure ends in onUploadVideoResponse with -1 and the original message.
     */
    static class VideoUploadTask extends AsyncTask<Void, Void, Void> {
        final MessageController controller;
        final byte[] content;
        final MiMessage miMessage;
        final Attachment thumbnailAttachment;
        final Attachment videoAttachment;

        VideoUploadTask(MessageController controller, Attachment videoAttachment, byte[] content,
                Attachment thumbnailAttachment, MiMessage miMessage) {
            this.controller = controller;
            this.videoAttachment = videoAttachment;
            this.content = content;
            this.thumbnailAttachment = thumbnailAttachment;
            this.miMessage = miMessage;
        }

        protected Void backgroundUploadThumbnail(Void... params) {
            this.uploadThumbnail();
            return null;
        }

        private void uploadThumbnail() {
            UploadFileLoader loader = UploadFileLoader.getInstance();
            MessageController controller = this.controller;
            Attachment attachment = this.thumbnailAttachment;
            ThumbnailUploadCallback callback = new ThumbnailUploadCallback(this, attachment);
            // When the upload is not started, the failure is reported here instead of through the
            // callback.
            boolean started = loader.startUploadFile(controller.mContext, attachment, callback, 2);
            if (!started) {
                controller.onUploadVideoResponse(-1, "uploadThumbnail occur unknown error", this.miMessage);
            }
        }

        private void uploadVideo() {
            UploadFileLoader loader = UploadFileLoader.getInstance();
            MessageController controller = this.controller;
            Attachment attachment = this.videoAttachment;
            VideoUploadCallback callback = new VideoUploadCallback(this, attachment);
            boolean started = loader.startUploadFile(controller.mContext, attachment, callback, 4);
            if (!started) {
                controller.onUploadVideoResponse(-1, "uploadVideo occur unkown error", this.miMessage);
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

    /**
     * Callback for the video upload, the last step of the chain. It builds the outgoing video message
     * from both attachments.
     */
    static class VideoUploadCallback extends UploadCallBack {
        final VideoUploadTask task;

        VideoUploadCallback(VideoUploadTask task, Attachment attachment) {
            super(attachment);
            this.task = task;
        }

        @Override
        public void onTaskSuccess(int statusCode, Header[] headers) {
            ClientLog.d(MessageController.TAG, "uploadVideo success");
            MiMessage message = new MiMessage();
            message.bodyType = 3;
            VideoBody body = new VideoBody();
            Attachment attachment = this.task.videoAttachment;
            body.setUrl(attachment.getUrl());
            attachment = this.task.videoAttachment;
            body.setLength(attachment.getDuration());
            attachment = this.task.videoAttachment;
            // file size is reported in kilobytes
            body.setSize((int) (attachment.getFileSize() / 1024L));
            body.setContent(this.task.content);
            message.body = body;
            // The thumbnail URL is set here because the thumbnail upload succeeded before this video
            // upload was started.
            attachment = this.task.thumbnailAttachment;
            body.setThumbnailUrl(attachment.getUrl());
            String tag = MessageController.TAG;
            StringBuilder builder = (new StringBuilder()).append("uploadVideo success url = ");
            attachment = this.task.videoAttachment;
            builder = builder.append(attachment.getUrl());
            ClientLog.d(tag, builder.toString());
            MessageController controller = this.task.controller;
            // On success, status 0 is reported with the newly built message rather than the original
            // miMessage.
            controller.onUploadVideoResponse(0, "success", message);
        }

        @Override
        public void onTaskFailure(int statusCode, Ks3Error error, Header[] headers, String response, Throwable throwable) {
            MessageController controller = this.task.controller;
            String tag = MessageController.TAG;
            StringBuilder builder = (new StringBuilder()).append("uploadVideo failed, i=").append(statusCode).append(" Ks3Error=");
            builder = builder.append(error.toString()).append(" s=");
            builder = builder.append(response);
            ClientLog.e(tag, builder.toString(), throwable);
            // On failure, status -1 is reported with the message that was passed in, so the caller
            // gets back what it sent.
            controller.onUploadVideoResponse(-1, "upload video task failed", this.task.miMessage);
        }
    }

    /**
     * Callback for the thumbnail upload, the first step. Success moves on to the video upload, and
     * failure ends the chain.
     */
    static class ThumbnailUploadCallback extends UploadCallBack {
        final VideoUploadTask task;

        ThumbnailUploadCallback(VideoUploadTask task, Attachment attachment) {
            super(attachment);
            this.task = task;
        }

        @Override
        public void onTaskSuccess(int statusCode, Header[] headers) {
            ClientLog.d(MessageController.TAG, "uploadthumbnail success");
            // the video itself is uploaded once the thumbnail is done
            Void[] params = new Void[0];
            (new VideoUploadStarter(this)).execute(params);
        }

        @Override
        public void onTaskFailure(int statusCode, Ks3Error error, Header[] headers, String response, Throwable throwable) {
            MessageController controller = this.task.controller;
            String tag = MessageController.TAG;
            StringBuilder builder = (new StringBuilder()).append("uploadthumbnail failed, i=").append(statusCode).append(" Ks3Error=");
            builder = builder.append(error.toString()).append(" s=");
            builder = builder.append(response);
            ClientLog.e(tag, builder.toString(), throwable);
            // When the thumbnail fails, -1 is reported with the original message and the video upload
            // is never started.
            controller.onUploadVideoResponse(-1, "upload thumbnail task faied", this.task.miMessage);
        }
    }

    /**
     * Starts the video upload from a background thread once the thumbnail upload has succeeded.
     */
    static class VideoUploadStarter extends AsyncTask<Void, Void, Void> {
        final ThumbnailUploadCallback callback;

        VideoUploadStarter(ThumbnailUploadCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return this.runVideoUploadInBackground(params);
        }

        protected Void runVideoUploadInBackground(Void... params) {
            this.callback.task.uploadVideo();
            return null;
        }
    }
}
