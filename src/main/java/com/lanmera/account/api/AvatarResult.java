package com.lanmera.account.api;

import com.lanmera.base.api.Pack;
import com.lanmera.usercenter.edit.UploadImageResult;

/**
 * The answer to a picture upload: the server's envelope around the picture's URL.
 */
public class AvatarResult extends Pack<UploadImageResult> {

    /**
     * The URL of the uploaded picture, or null when the answer holds none.
     */
    public String getImageUrl() {
        return data == null ? null : data.getImageUrl();
    }
}
