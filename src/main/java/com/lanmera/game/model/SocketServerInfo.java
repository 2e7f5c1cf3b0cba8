package com.lanmera.game.model;

import com.google.gson.annotations.SerializedName;
import com.lanmera.base.api.DataProtocol;

/**
 * Each field is tagged through SerializedName with a lowercase name that differs from its Java field name.
 * mPort stays 0 when it is never set.
 */
public class SocketServerInfo implements DataProtocol {

    @SerializedName("host")
    private String mHost;

    @SerializedName("protocol")
    private String mProtocol;

    @SerializedName("port")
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
