package com.lanmera.toppopup.model;

/**
 * A pushed event waiting to be shown as a top pop-up: its type (the payload's "type"), its JSON
 * content and the id of the message that carried it.
 */
public class PushEvent {

    private final String type;
    private final String content;
    private final String id;

    public PushEvent(String type, String content, String id) {
        this.type = type;
        this.content = content;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }
}
