/*
 * Gson-mapped reply from the image upload, holding the URL that ChooseUploadImageActivity returns
 * to its caller.
 */
package com.lanmera.usercenter.edit;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadImageResult implements Serializable {
    @SerializedName("imageUrl")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
