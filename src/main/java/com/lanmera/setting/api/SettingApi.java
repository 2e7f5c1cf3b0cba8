package com.lanmera.setting.api;

import c.b.c_2;
import c.b.d_2;
import c.b.e;
import c.b.f;
import c.b.t;

import com.google.b.o;
import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCall;
import com.lanmera.setting.bean.BlackInfo;
import com.lanmera.setting.bean.ReplyInfo;
import com.lanmera.setting.bean.ReportInfo;

import java.util.List;
import java.util.Map;

/**
 * Endpoints behind the blacklist, report and feedback-reply screens. User ids are sent as long in
 * report and reply bodies but as String in getReportList.
 */
public interface SettingApi {
    /**
     * 黑名单列表
     */
    @f(a = "user/black/list")
    ApiCall<Pack<List<BlackInfo>>> getBlackList(@t(a = "isActive") int isActive);

    /**
     * 添加黑名单
     */
    @f(a = "user/black/add")
    ApiCall<Pack<o>> addBlack(@t(a = "targetUserId") String targetUserId, @t(a = "source") int source);


    /**
     * 将目标用户移除出黑名单
     */
    @f(a = "user/black/remove")
    ApiCall<Pack<o>> removeBlack(@t(a = "targetUserId") String targetUserId);

    /**
     * 举报目标用户
     */
    @e
    @c.b.o(a = "user/report/info")
    ApiCall<Pack<o>> report(@c_2(a = "userId") long userId,
                            @c_2(a = "targetUserId") long targetUserId,
                            @c_2(a = "reportReason") String reportReason,
                            @c_2(a = "reportDetail") String reportDetail,
                            @c_2(a = "imageUrl") String imageUrl);

    /**
     * 上传图片
     */
    @e
    @c.b.o(a = "user/report/uploadImages")
    ApiCall<Pack<o>> uploadImages(@d_2 Map<String,String>params);

    /**
     * 反馈列表
     */
    @f(a = "user/report/list")
    ApiCall<Pack<List<ReportInfo>>> getReportList(@t(a = "userId") String userId);

    /**
     * 反馈回复列表
     */
    @f(a = "user/reply/details")
    ApiCall<Pack<List<ReplyInfo>>> getReportDetailList(@t(a = "reportId") long reportId);

    /**
     * 用户回复
     */
    @e
    @c.b.o(a = "user/reply/info")
    ApiCall<Pack<o>> replyReport(@c_2(a = "reportId") long reportId,
                                 @c_2(a = "userId") long userId,
                                 @c_2(a = "targetUserId") long targetUserId,
                                 @c_2(a = "replyId") long replyId,
                                 @c_2(a = "replyContent") String replyContent,
                                 @c_2(a = "imageUrl") String imageUrl);
}
