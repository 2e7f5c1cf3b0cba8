package com.mi.mimsgsdk.upload;

import com.ksyun.ks3.exception.Ks3Error;

import org.apache.http.Header;

/**
 * Stand-in for the MiMsg SDK's upload answer (not served on Maven Central) for one attachment.
 * A failure reported by the HTTP layer is handed on as a Ks3Error with the server's answer.
 */
public abstract class UploadCallBack {

    protected final Attachment attachment;

    public UploadCallBack(Attachment attachment) {
        this.attachment = attachment;
    }

    public abstract void onTaskSuccess(int statusCode, Header[] headers);

    public abstract void onTaskFailure(int statusCode, Ks3Error error, Header[] headers, String response,
                                       Throwable throwable);

    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
        String text = response == null ? null : new String(response);
        onTaskFailure(statusCode, new Ks3Error(statusCode, text), headers, text, throwable);
    }
}
