/*
 * Marker type for values passed to DownloadCallback; declares no methods.
 */
package com.lanmera.common.download;

public interface DownloadResult {
}
