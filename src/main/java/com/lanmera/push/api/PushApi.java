package com.lanmera.push.api;

import c.b.c_2;
import c.b.e;
import c.b.i;
import c.b.o;
import c.b_2;

import com.lanmera.common.api.ApiCall;

/**
 * register and unRegister post to the same path; only unRegister sends an Authorization header.
 */
public interface PushApi {

    /**
     * POST register/push
     */
    @e
    @o(a = "register/push")
    ApiCall<String>
    register(@c_2(a = "regid") String registrationToken,
             @c_2(a = "userId") String pushToken);


    @e
    @o(a = "register/push")
    b_2<String>
    unRegister(@i(a = "Authorization") String token,
               @c_2(a = "regid") String registrationToken,
               @c_2(a = "userId") String pushToken);
}
