package com.mi.mimsgsdk.upload;

/**
 * Stand-in for the MiMsg SDK's upload attachment (not served on Maven Central): a local file with
 * its MIME type, size and play length, and the URL it has once uploaded.
 */
public class Attachment {

    private String localPath;
    private String mimeType;
    private long fileSize;
    private int duration;
    private String url;

    public Attachment(String localPath, String mimeType, int duration) {
        this.localPath = localPath;
        this.mimeType = mimeType;
        this.duration = duration;
        this.fileSize = new java.io.File(localPath).length();
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }
}
