package com.ksyun.ks3.exception;

/**
 * Stand-in for the KS3 upload SDK's error (not served on Maven Central): the HTTP status and the
 * server's answer.
 */
public class Ks3Error {

    private final int statusCode;
    private final String message;

    public Ks3Error(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Ks3Error{statusCode=" + statusCode + ", message=" + message + "}";
    }
}
