/*
 * Contract for an IM transport: connect, reset and disconnect, a settable status code, inbound
 * byte handling and packet sending.
 */
package com.lanmera.imconn;

import com.lanmera.net.Packet;

import okio.ByteString;

public interface ImConnection {

    void connect();

    void reset();

    void disconnect();

    int getStatus();

    void setStatus(int status);

    boolean handleData(ByteString byteString);

    void send(Packet packet, boolean isHandHeartbeat);
}
