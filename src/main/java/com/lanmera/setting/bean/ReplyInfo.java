/*
 * Official reply to a report, linking the reply to its report id and embedding a UserInfo for the
 * replying user and for the target user; it is Serializable along with those nested fields.
 */
package com.lanmera.setting.bean;

import com.lanmera.base.api.DataProtocol;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 官方回复
 *
 */
public class ReplyInfo implements DataProtocol, Serializable {
    public long replyId;//回复id
    public long userId;//用户id
    public long targetUserId;//目标用户id
    public String operator;// 操作员
    public String replyContent;//回复内容
    public String imageUrl;//图片url
    public long reportId;//举报ID
    public String createTime;//本身创建时间
    public long replyTime;//回复时间
    /**
     * 回复用户信息
     */
    public UserInfo userInfo;
    /**
     * 目标用户信息
     */
    public UserInfo targetUserInfo;
    public String formateTime(long time){
        // Formats the millisecond argument as MM/dd/yyyy with English locale and the default time
        // zone; the object's own fields are not read.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        return format.format(time);
    }
}
