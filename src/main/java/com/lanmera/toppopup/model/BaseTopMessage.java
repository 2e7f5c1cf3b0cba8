/*
 * Holds popup content parsed by Gson from a push event's JSON: title, subtitle, avatar URL, button
 * text, type and route. The message id is set by PopMessageManager after parsing. Clicks always
 * report first and then call openIntent. Subclasses change the click action by overriding
 * openIntent and getSenderId; they cannot replace the listener itself.
 */
package com.lanmera.toppopup.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.lanmera.app.GlideHelper;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.toppopup.PopMessageManager;
import com.lanmera.util.image.RoundedCornersTransform;
import com.lanmera.widgets.banner.BannerUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseTopMessage implements TopMessage, Serializable {
    @SerializedName(value = "nickName")
    public String nickName;

    @SerializedName(value = "subTitle")
    public String subTitle;

    @SerializedName(value = "headImgUrl")
    public String imageUrl;

    @SerializedName(value = "btnContent")
    public String buttonText;

    @SerializedName(value = "type")
    public String type;

    @SerializedName(value = "intent")
    public String intentUrl;

    private String msgId;

    @Override
    public String getTitle() {
        return nickName;
    }

    @Override
    public CharSequence getDescription() {
        return subTitle;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public void loadImage(final ImageView imgTopMessage) {
        // The avatar is drawn as a 40 dp square with a placeholder and rounded corners.
        final int size = (int) (BannerUtils.dpToPx(40f));
        GlideHelper.getXgameManager(imgTopMessage.getContext())
                .load(imageUrl)
                .placeholder(R.drawable.default_avatar)
                .override(size, size)
                .transform(new RoundedCornersTransform(20))
                .into(imgTopMessage);
    }

    @Override
    public String getButtonText() {
        return buttonText;
    }

    @Override
    public final View.OnClickListener getClickListener() {

        // A new listener object is created on every call.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClick();
                openIntent();
            }
        };
    }

    protected void openIntent() {
        // With no route URL, the click is only reported.
        if (!TextUtils.isEmpty(intentUrl)) {
            Router.open(intentUrl);
        }
    }

    @Override
    public String getSenderId() {
        // Null here makes reportClick send the default sender name.
        return null;
    }

    protected void reportClick() {
        String senderId = getSenderId();
        ReachReport.Builder builder = new ReachReport.Builder();
        builder.withExtra1("首页信息通知弹窗")
                .withEventType("CLICK")
                .withElementType("btn")
                .withPageName("首页信息通知弹窗查看按钮")
                .withExtra2("首页信息通知弹窗")
                .withTitle(intentUrl);

        Map<String, String> map = new HashMap<>();
        map.put("send_id", TextUtils.isEmpty(senderId) ? "Migo" : senderId);
        // Uses this message's own "type" field from the JSON, not the push event's type. If that
        // field is missing, getInfoType receives null.
        map.put("info_type", "" + PopMessageManager.getInstance().getInfoType(type));
        map.put("msg_id", msgId);
        map.put("remark", getButtonText());


        builder.withExtras(map);
        StatisticReporter.report(new ReachReport(builder));
    }
}
