package com.lanmera.game.model;

import com.google.b.a.c_2;
import com.lanmera.base.api.DataProtocol;

/**
 * Each field is tagged through c_2 with a lowercase name that differs from its Java field name.
 * mPort stays 0 when it is never set.
 */
public class SocketServerInfo implements DataProtocol {

    @c_2(a = "host")
    private String mHost;

    @c_2(a = "protocol")
    private String mProtocol;

    @c_2(a = "port")
    private int mPort;

    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        this.mHost = host;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public void setProtocol(String protocol) {
        this.mProtocol = protocol;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        this.mPort = port;
    }
}
