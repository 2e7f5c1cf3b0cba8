/*
 * Receives a download result; T narrows which DownloadResult it accepts.
 */
package com.lanmera.common.download;

public interface DownloadCallback<T extends DownloadResult> {
    void onResult(T result);
}
