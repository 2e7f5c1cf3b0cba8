/*
 * A generic envelope that the account and upload answers extend or wrap; isSuccess reads only the
 * body's code, not the HTTP status.
 */
package com.lanmera.base.api;

import com.lanmera.common.api.ApiResponse;

import java.io.Serializable;

/**
 * The server's envelope: a code (200 is success), a message, the payload and the server time.
 */
public class Pack<T> implements ApiResponse<T>, Serializable {

    public int code;

    public String msg;

    public T data;

    public long timestamp;

    /**
     * transient, so it is left out when a Pack is serialized; it appears only in toString.
     */
    private transient int httpCode;

    /**
     * Only exactly 200 counts; 201 returns false.
     */
    public boolean isSuccess() {
        return code == 200;
    }

    @Override
    public T data() {
        return data;
    }

    @Override
    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "Pack{code=" + code + ", msg=" + msg + ", httpCode=" + httpCode + ", data=" + data + "}";
    }
}
