package com.mi.mimsgsdk.service.aidl;

/**
 * Stand-in for the MiMsg SDK's result of a call (not served on Maven Central): a code, 0 for
 * success, and a message.
 */
public class RetValue {

    public int retCode;

    public String retMsg;

    public RetValue(int retCode, String retMsg) {
        this.retCode = retCode;
        this.retMsg = retMsg;
    }
}
