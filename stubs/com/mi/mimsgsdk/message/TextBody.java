package com.mi.mimsgsdk.message;

/**
 * Stand-in for the MiMsg SDK's text body (not served on Maven Central): the text and a content
 * tag.
 */
public class TextBody {

    public String text;

    public byte[] content;

    public void setText(String text) {
        this.text = text;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
