package com.mi.mimsgsdk.message;

/**
 * Stand-in for the MiMsg SDK's custom body (not served on Maven Central): raw bytes.
 */
public class CustomBody {

    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
