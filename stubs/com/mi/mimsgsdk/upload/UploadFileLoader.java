package com.mi.mimsgsdk.upload;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the MiMsg SDK's file uploader (not served on Maven Central). The upload server is
 * this machine: a readable file is "uploaded" to its own file URL, which the attachment then
 * holds, and the callback answers on the calling thread.
 */
public class UploadFileLoader {

    private static final UploadFileLoader instance = new UploadFileLoader();

    public static UploadFileLoader getInstance() {
        return instance;
    }

    /**
     * Returns false, without calling back, when the file cannot be read.
     */
    public boolean startUploadFile(Context context, Attachment attachment, UploadCallBack callback, int type) {
        File file = new File(attachment.getLocalPath());
        if (!file.isFile() || !file.canRead()) {
            return false;
        }
        attachment.setUrl(file.toURI().toString());
        callback.onTaskSuccess(200, null);
        return true;
    }
}
