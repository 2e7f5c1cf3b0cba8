/*
 * Empty marker type under which ServiceLocator stores its services.
 */
package com.lanmera.download;

public interface Service {
}
