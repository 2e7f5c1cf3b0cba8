package com.lanmera.common.net;

import com.lanmera.base.api.Pack;

/**
 * The server's envelope as the battle invitation calls name it; the same as Pack.
 */
public class Result<T> extends Pack<T> {
}
