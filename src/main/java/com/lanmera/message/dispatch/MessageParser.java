/*
 * Converts a pass-through payload into a typed message. parseMessage switches on the payload's
 * "type": the five invitation types become an InviteBattleMessage, friend_state_pass and
 * friend_state_verify become a FriendMessage with detail type 1 or 2, and any other type or a
 * parse error yields null, in which case resolve returns the original pass-through message.
 */
package com.lanmera.message.dispatch;

import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.FriendMessage;
import com.lanmera.im.protocol.message.type.InviteBattleMessage;
import com.lanmera.im.protocol.message.type.PassThroughMessage;

import org.json.JSONObject;

public class MessageParser {
    public static BaseImMessage resolve(PassThroughMessage message) {
        BaseImMessage t = parseMessage(message.getPayload());
        return t != null ? t : message;
    }

    private static BaseImMessage parseMessage(String payload) {
        BaseImMessage message = null;
        try {
            JSONObject json = new JSONObject(payload);

            // getString throws when "type" or "content" is missing, and the empty catch turns that
            // into a null result.
            switch (json.getString("type")) {
                    case "game_invitation":
                    case "game_invitation_cancel":
                    case "game_invitation_handled":
                    case "game_invitation_reject":
                    case "game_invitation_success":
                        // The whole payload is passed on; its "content" string is parsed again
                        // inside.
                        message = parseInviteBattle(payload);
                        break;
                    case "friend_state_pass":
                        message = parseFriendMessage(payload, json.getString("content"), 1);
                        break;
                    case "friend_state_verify":
                        message = parseFriendMessage(payload, json.getString("content"), 2);
                        break;
            }

        } catch (Exception ignored) {
        }
        return message;
    }

    /**
     * The message is first filled from the full payload, then the nested content JSON overrides
     * sender, receiver, time and id; all four values are read before any setter runs, so a missing
     * field leaves every override unapplied rather than half done.
     */
    private static BaseImMessage parseInviteBattle(String payload) {
        InviteBattleMessage message = new InviteBattleMessage().parseCustomMessageFromJson(payload);
        try {
            JSONObject json = new JSONObject(payload);
            JSONObject parseFromJson = new JSONObject(json.getString("content"));
            String senderId = parseFromJson.getString("userId");
            String receiveId = parseFromJson.getString("otherUserId");
            String messageId = parseFromJson.getString("sessionId");
            long createTime = parseFromJson.getLong("createTime");
            // Sender and receiver are crossed: content's otherUserId becomes the sender and userId
            // the receiver, the same mapping parseFriendMessage uses.
            message.setSenderId(receiveId);
            message.setReceiverId(senderId);
            message.setCreateTime(createTime);
            message.setId(messageId);
        } catch (Exception ignored) {

        }
        return message;
    }

    private static BaseImMessage parseFriendMessage(String payload, String content, int status) {
        FriendMessage message = new FriendMessage();
        message.parseCustomMessageFromJson(payload);
        // The detail type is set before the content is parsed, so it survives a content parse
        // failure.
        message.setDetailType(status);
        try {
            JSONObject parseFromJson = new JSONObject(content);
            String senderId = parseFromJson.getString("userId");
            String receiveId = parseFromJson.getString("otherUserId");
            long createTime = parseFromJson.getLong("createTime");
            String messageId = parseFromJson.getString("sessionId");
            message.setSenderId(receiveId);
            message.setReceiverId(senderId);
            message.setCreateTime(createTime);
            message.setId(messageId);
            message.setSelf(false);
        } catch (Exception ignored) {
        }
        return message;
    }
}
