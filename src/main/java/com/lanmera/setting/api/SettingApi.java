/*
 * Declares the Retrofit endpoints for the blacklist and report features: listing, adding and
 * removing blacklisted users, filing a report, uploading report images, and reading and sending
 * replies. GET calls send their arguments as query parameters, and the @FormUrlEncoded POST calls
 * send them as form fields. Every call returns an ApiCall wrapping a Pack of the parsed body.
 */
package com.lanmera.setting.api;

import retrofit2.http.POST;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Query;

import com.google.gson.JsonObject;
import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCall;
import com.lanmera.setting.bean.BlackInfo;
import com.lanmera.setting.bean.ReplyInfo;
import com.lanmera.setting.bean.ReportInfo;

import java.util.List;
import java.util.Map;

/**
 * Blacklist calls send the target id as a String, while report and reply calls send ids as longs.
 * uploadImages takes an open field map, which UploadImagesTask fills with a single "file" entry
 * holding one base64 image. Report and replyReport carry their image URLs in one imageUrl string.
 */
public interface SettingApi {
    /**
     * 黑名单列表
     */
    @GET("user/black/list")
    ApiCall<Pack<List<BlackInfo>>> getBlackList(@Query("isActive") int isActive);

    /**
     * 添加黑名单
     */
    @GET("user/black/add")
    ApiCall<Pack<JsonObject>> addBlack(@Query("targetUserId") String targetUserId, @Query("source") int source);


    /**
     * 将目标用户移除出黑名单
     */
    @GET("user/black/remove")
    ApiCall<Pack<JsonObject>> removeBlack(@Query("targetUserId") String targetUserId);

    /**
     * 举报目标用户
     */
    @FormUrlEncoded
    @POST("user/report/info")
    ApiCall<Pack<JsonObject>> report(@Field("userId") long userId,
                            @Field("targetUserId") long targetUserId,
                            @Field("reportReason") String reportReason,
                            @Field("reportDetail") String reportDetail,
                            @Field("imageUrl") String imageUrl);

    /**
     * 上传图片
     */
    @FormUrlEncoded
    @POST("user/report/uploadImages")
    ApiCall<Pack<JsonObject>> uploadImages(@FieldMap Map<String,String>params);

    /**
     * 反馈列表
     */
    @GET("user/report/list")
    ApiCall<Pack<List<ReportInfo>>> getReportList(@Query("userId") String userId);

    /**
     * 反馈回复列表
     */
    @GET("user/reply/details")
    ApiCall<Pack<List<ReplyInfo>>> getReportDetailList(@Query("reportId") long reportId);

    /**
     * 用户回复
     */
    @FormUrlEncoded
    @POST("user/reply/info")
    ApiCall<Pack<JsonObject>> replyReport(@Field("reportId") long reportId,
                                 @Field("userId") long userId,
                                 @Field("targetUserId") long targetUserId,
                                 @Field("replyId") long replyId,
                                 @Field("replyContent") String replyContent,
                                 @Field("imageUrl") String imageUrl);
}
