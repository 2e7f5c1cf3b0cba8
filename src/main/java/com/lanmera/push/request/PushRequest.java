package com.lanmera.push.request;

/**
 * A request to the push registration endpoint: the device's registration token and the push
 * token sent with it.
 */
public class PushRequest {

    private String registrationToken;
    private String pushToken;

    public PushRequest(String registrationToken, String pushToken) {
        this.registrationToken = registrationToken;
        this.pushToken = pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
