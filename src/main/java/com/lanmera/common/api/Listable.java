package com.lanmera.common.api;

/**
 * Marker for a response body that carries a list.
 */
public interface Listable {
}
