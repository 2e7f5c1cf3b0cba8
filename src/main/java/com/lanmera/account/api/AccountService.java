package com.lanmera.account.api;

import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCall;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Profile and picture calls of the account; the fields come as maps.
 */
public interface AccountService {

    @FormUrlEncoded
    @POST("login/complete_user_info")
    ApiCall<Pack<ServerLoginResult>> completeUserInfo(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("login/modify_user_info")
    ApiCall<Pack<ServerLoginResult>> modifyUserInfo(@FieldMap Map<String, String> fields);

    /**
     * The picture goes as the Base64 text in the "file" field.
     */
    @FormUrlEncoded
    @POST("user/upload_img")
    ApiCall<AvatarResult> uploadAvatar(@FieldMap Map<String, String> fields);
}
