package com.mi.mimsgsdk.video;

/**
 * Stand-in for the MiMsg SDK's video body (not served on Maven Central): the uploaded video's
 * URL, length, size in kilobytes, thumbnail URL and an extra content tag.
 */
public class VideoBody {

    public String url;

    public int length;

    public int size;

    public String thumbnailUrl;

    public byte[] content;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
