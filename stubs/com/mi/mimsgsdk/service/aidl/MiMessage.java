package com.mi.mimsgsdk.service.aidl;

/**
 * Stand-in for the MiMsg SDK's message (not served on Maven Central): sender, receiver, id,
 * send time in seconds, the body type and the body (a TextBody or a CustomBody).
 */
public class MiMessage {

    public String from;

    public String to;

    public long msgId;

    public int sendTime;

    public int bodyType;

    public Object body;
}
