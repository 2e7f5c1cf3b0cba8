/*
 * Official message as received in JSON, with fields bound by their serialized names. getViewType
 * picks a link layout only when content, button text and intent are all present. Among link
 * layouts, an operating image picks the image variant: with an image it returns 2, without one 1,
 * and if intent is missing it returns 0.
 */
package com.lanmera.message.official.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lanmera.base.api.DataProtocol;

import java.io.Serializable;

public class OfficialMessage extends OfficialMessageBase implements DataProtocol, Serializable {
    private static final long serialVersionUID = 5941806892786018092L;

    @SerializedName("title")
    public String title;

    @SerializedName("subTitle")
    public String subTitle;

    @SerializedName("headImgUrl")
    public String avatarUrl;

    @SerializedName("operatingImg")
    public String imageUrl;

    @SerializedName("content")
    public String content;

    @SerializedName("intent")
    public String intent;

    @SerializedName("btnContent")
    public String buttonText;

    @Override
    public int getViewType() {
        if (!TextUtils.isEmpty(content)
                && !TextUtils.isEmpty(buttonText)
                && !TextUtils.isEmpty(intent)) {

            if (TextUtils.isEmpty(imageUrl)) {
                return MESSAGE_VIEW_TYPE_TEXT_LINK;
            } else {
                return MESSAGE_VIEW_TYPE_IMAGE_TEXT_LINK;
            }
        } else {
            return MESSAGE_VIEW_TYPE_DEFAULT;
        }
    }

}
