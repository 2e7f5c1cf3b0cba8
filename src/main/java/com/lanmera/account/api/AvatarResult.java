package com.lanmera.account.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The URL of an uploaded picture.
 */
public class AvatarResult implements Serializable {

    @SerializedName("imageUrl")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return "AvatarResult{imageUrl=" + imageUrl + "}";
    }
}
