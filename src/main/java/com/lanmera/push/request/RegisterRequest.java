/*
 * Push request that hands both tokens straight to PushRequest and adds nothing.
 */
package com.lanmera.push.request;

public class RegisterRequest extends PushRequest {

    public RegisterRequest(String registrationToken, String pushToken) {
        super(registrationToken, pushToken);
    }

}
