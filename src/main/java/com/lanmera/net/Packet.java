package com.lanmera.net;

/**
 * One unit of data sent over an IM connection (ImConnection.send).
 */
public class Packet {
}
