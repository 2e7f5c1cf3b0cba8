package com.lanmera.usercenter;

import c.b.c_2;
import c.b.d_2;
import c.b.e;
import c.b.o;
import c.b_2;

import com.lanmera.account.api.ServerLoginResult;
import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCall;
import com.lanmera.usercenter.edit.UploadImageResult;

import java.util.Map;

/**
 * Login, profile and upload calls return ApiCall with a Pack wrapper; getVerificationCode returns
 * ServerLoginResult unwrapped, and updateLocation returns b_2<Void>.
 */
public interface UserCenterService {

    @e
    @o(a = "login/login")
    ApiCall<Pack<ServerLoginResult>> loginByThirdAccount(@c_2(a = "access_token") String accessToken,
                                                         @c_2(a = "openid") String openid,
                                                         @c_2(a = "type") String type,
                                                         @c_2(a = "userid") String userid);

    /**
     * Fields come as a map, so the caller chooses the keys here and in getVerificationCode.
     */
    @e
    @o(a = "login/phone")
    ApiCall<Pack<ServerLoginResult>> phoneLogin(@d_2 Map<String, String> fields);

    @e
    @o(a = "login/modify_user_info")
    ApiCall<Pack<ServerLoginResult>> modifyUserInfo(@c_2(a = "type") String type,
                                                    @c_2(a = "openid") String openid,
                                                    @c_2(a = "nickname") String nickname,
                                                    @c_2(a = "birthday") String birthday,
                                                    @c_2(a = "sex") String sex,
                                                    @c_2(a = "headimgurl") String headImgUrl);
    @e
    @o(a = "login/verification/push")
    ApiCall<ServerLoginResult> getVerificationCode(@d_2 Map<String, String> fields);

    @e
    @o(a = "user/saveCoordinate")
    b_2<Void> updateLocation(@c_2(a = "city") String city);

    /**
     * The file is passed as a String, not as binary content.
     */
    @e
    @o(a = "user/upload_img")
    ApiCall<Pack<UploadImageResult>> uploadImage(@c_2(a = "file") String file);
}
