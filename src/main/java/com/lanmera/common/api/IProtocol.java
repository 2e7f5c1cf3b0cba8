package com.lanmera.common.api;

/**
 * Marker for a type that the server sends as a response body.
 */
public interface IProtocol {
}
