/*
 * Server response contract: data payload, settable HTTP code, server timestamp.
 */
package com.lanmera.common.api;

/**
 * Api服务器响应信息
 */
public interface ApiResponse<T> {

    // 获取服务器数据
    T data();

    void setHttpCode(int httpCode);

    // 服务器时间戳
    long getTimestamp();
}
