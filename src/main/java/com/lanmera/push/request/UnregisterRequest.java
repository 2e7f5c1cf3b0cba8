/*
 * Push request with an extra user id; the constructor passes null as PushRequest's second
 * argument, then applies the token through setPushToken.
 */
package com.lanmera.push.request;

public class UnregisterRequest extends PushRequest {
    private String userId;

    public UnregisterRequest(String registration, String userId, String token) {
        super(registration, null);
        this.userId = userId;
        setPushToken(token);
    }

    public String getUserId() {
        return userId;
    }
}
