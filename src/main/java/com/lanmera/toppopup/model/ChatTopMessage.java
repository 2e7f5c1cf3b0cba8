/*
 * Chat popup model: the red-mark text is appended to the subtitle in pink, and the chat route gets
 * the requester's id added.
 */
package com.lanmera.toppopup.model;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.annotations.SerializedName;
import com.lanmera.message.chat.view.ChatActivity;
import com.lanmera.router.core.Router;

/**
 * 私聊切角标注信息
 */

public class ChatTopMessage extends BaseTopMessage {
    @SerializedName(value = "reqUserId")
    public String requesterId;
    @SerializedName(value = "redMark")
    public String redMark;

    @Override
    public CharSequence getDescription() {
        CharSequence subtitle = super.getDescription();
        if (subtitle == null) {
            subtitle = "";
        }
        // The span starts where the subtitle ends. For example, subtitle "hi" with redMark "[3]"
        // colours characters 2 to 5. A null redMark gives an empty span.
        int start = subtitle.length();
        SpannableString content = new SpannableString(subtitle + (redMark == null ? "" : redMark));
        content.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0066")),
                start, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return content;
    }

    @Override
    protected void openIntent() {
        if (!TextUtils.isEmpty(intentUrl)) {
            // The requester id is added to the route so the chat opens with that user.
            String url = ChatActivity.appendOtherIdParam(intentUrl, requesterId);
            Router.open(url);
        }
    }

    @Override
    public String getSenderId() {
        return requesterId;
    }
}
