package com.lanmera.invite.model;

import java.io.Serializable;

/**
 * What the server gives for sharing an invite on one channel: the user's invite code, the text to
 * send and the link it points to.
 */
public class InviteInfo implements Serializable {

    /**
     * Shared empty instance, posted with the loading and error states.
     */
    public static final InviteInfo EMPTY = new InviteInfo();

    private String inviteCode;

    private String shareText;

    private String shareUrl;

    public String getInviteCode() {
        return inviteCode;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
