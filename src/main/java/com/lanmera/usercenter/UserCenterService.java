/*
 * Declares Retrofit form-encoded POST endpoints for third-party and phone login, profile edits,
 * verification codes, location saving and image upload. Each call sends its arguments as form
 * fields to a path relative to the service's base URL.
 */
package com.lanmera.usercenter;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.Call;
import retrofit2.http.POST;

import com.lanmera.account.api.ServerLoginResult;
import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCall;
import com.lanmera.usercenter.edit.UploadImageResult;

import java.util.Map;

/**
 * Login, profile and upload calls return ApiCall with a Pack wrapper; getVerificationCode returns
 * ServerLoginResult unwrapped, and updateLocation returns a plain Retrofit Call<Void>.
 */
public interface UserCenterService {

    /**
     * Arguments go out under the form names access_token, openid, type and userid.
     */
    @FormUrlEncoded
    @POST("login/login")
    ApiCall<Pack<ServerLoginResult>> loginByThirdAccount(@Field("access_token") String accessToken,
                                                         @Field("openid") String openid,
                                                         @Field("type") String type,
                                                         @Field("userid") String userid);

    /**
     * Each map entry becomes one form field, so the caller picks the field names.
     */
    @FormUrlEncoded
    @POST("login/phone")
    ApiCall<Pack<ServerLoginResult>> phoneLogin(@FieldMap Map<String, String> fields);

    /**
     * Retrofit leaves out fields whose argument is null, so callers can send only the profile
     * values they change.
     */
    @FormUrlEncoded
    @POST("login/modify_user_info")
    ApiCall<Pack<ServerLoginResult>> modifyUserInfo(@Field("type") String type,
                                                    @Field("openid") String openid,
                                                    @Field("nickname") String nickname,
                                                    @Field("birthday") String birthday,
                                                    @Field("sex") String sex,
                                                    @Field("headimgurl") String headImgUrl);
    @FormUrlEncoded
    @POST("login/verification/push")
    ApiCall<ServerLoginResult> getVerificationCode(@FieldMap Map<String, String> fields);

    /**
     * The response body is ignored and only success or failure reaches the caller.
     */
    @FormUrlEncoded
    @POST("user/saveCoordinate")
    Call<Void> updateLocation(@Field("city") String city);

    /**
     * The file is sent as a text form field, not as a multipart part.
     */
    @FormUrlEncoded
    @POST("user/upload_img")
    ApiCall<Pack<UploadImageResult>> uploadImage(@Field("file") String file);
}
