/*
 * Uploads one local attachment file to a given URL as the raw body of an HTTP POST on a background
 * task, and reports the outcome to an optional callback. Start checks the attachment and the file
 * first, then queues the work on GlobalData's executor. The async client's JSON response handler
 * later forwards success or failure to the callback through GlobalData's UI handler and logs each
 * result.
 */
package com.mi.mimsgsdk.upload;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mi.milinkforgame.sdk.client.ClientLog;
import com.mi.mimsgsdk.utils.GlobalData;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.json.JSONObject;

public class FDSFileUploader {

    private static final String TAG = FDSFileUploader.class.getName();
    private Context context;
    private Attachment attachment;
    private UploadCallBack callback;
    /**
     * Destination for the POST, passed to the client unchanged.
     */
    private String uploadUrl;

    /**
     * @param attachment 需要上传的文件对象
     * @param c          context上下文
     * @param cb         上传的回调接口
     * @param uploadUrl  上传文件对应的url
     */
    public FDSFileUploader(Attachment attachment, Context c, String uploadUrl, UploadCallBack cb) {
        this.attachment = attachment;
        this.context = c;
        this.callback = cb;
        this.uploadUrl = uploadUrl;
    }

    /**
     * 开始上传文件所对应的任务
     *
     * @return 成功创建上传任务或者失败
     */
    public Boolean Start() {
        // A null attachment, or a missing or unreadable file, makes Start return false without
        // queuing anything.
        if (attachment == null) {
            ClientLog.d(TAG, "Attachment attr_  == null ");
            return false;
        }
        File file = new File(attachment.getLocalPath());
        if (!file.exists() || !file.canRead()) {
            return false;
        }

        // Returning true only means the upload was queued; the actual result arrives later through
        // the callback.
        GlobalData.execute(new Runnable() {
            @Override
            public void run() {
                AsyncHttpClient client = new AsyncHttpClient();
                // The whole file is the request entity, labeled with the attachment's MIME type,
                // so no multipart form is built.
                FileEntity fileBody = new FileEntity(file, attachment.getMimeType());
                client.post(context, uploadUrl, fileBody, attachment.getMimeType(), new JsonHttpResponseHandler() {
                    // 成功的回调
                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, JSONObject response) {
                        if (callback != null) {
                            // Callbacks are posted to the global UI handler so the caller's code
                            // runs on that handler's thread, not the HTTP client's.
                            GlobalData.globalUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onTaskSuccess(statusCode, headers);
                                }
                            });
                        }
                        ClientLog.d(TAG, "upload file path = " + attachment.getLocalPath() + " upload uri = " + uploadUrl + " success response" + response.toString());
                    }

                    // 失败的回调
                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final String responseBody, final Throwable error) {

                        // This overload receives a non-JSON body as a String, which is converted
                        // to bytes for the callback.
                        GlobalData.globalUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onFailure(statusCode, headers, responseBody.getBytes(), error);
                            }
                        });
                        ClientLog.d(TAG, "upload file path = " + attachment.getLocalPath() + " upload uri = " + uploadUrl + " failederror msg = " + responseBody);
                    }

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final Throwable error, final JSONObject errorResponse) {
                        // This overload covers failures whose body parsed as JSON; a null
                        // errorResponse is passed on as null bytes.
                        GlobalData.globalUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString().getBytes(), error);
                            }
                        });
                        ClientLog.d(TAG, "upload file path = " + attachment.getLocalPath() + " upload uri = " + uploadUrl + " failederror msg = " + errorResponse);
                    }

                    // 进度回调
                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        // Multiplying by 1.0d forces floating-point division: 512 of 2048 bytes
                        // gives 0.25, and times 100 that is 25, while int division would give 0.
                        int curProgress = (int) ((bytesWritten * 1.0d / totalSize) * 100);
                        ClientLog.d(TAG, "upload progress, byteswritten = " + bytesWritten + " totalsize = " + totalSize + "file path = " + attachment.getLocalPath() + " upload url = " + uploadUrl);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // Retries only call the base handler; no extra logic is attached.
                        super.onRetry(retryNo);
                    }
                });
            }
        });
        return true;
    }
}
