package com.lanmera.game.model;

import com.lanmera.base.api.DataProtocol;

/**
 * Key and IV the battle server's messages are encrypted with, from servers/getKey.
 */
public class SecretKey implements DataProtocol {

    private String encKey;
    private String encIV;

    public String getEncKey() {
        return encKey;
    }

    public String getEncIV() {
        return encIV;
    }
}
