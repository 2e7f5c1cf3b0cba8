/*
 * Battle-invitation message of type 2 built on CustomMessage. Saving stores the raw JSON in
 * originData as the row content, unchanged. getDetailType and getDetailContent read the "type" and
 * "content" fields of that JSON, creating a new Jackson ObjectMapper on every call. Restoring
 * parses the content into a new instance and then puts the raw string back into originData.
 */
package com.lanmera.im.protocol.message.type;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanmera.common.db.entity.Message2;
import com.lanmera.common.util.GsonHelper;

import java.io.IOException;

@Keep
public class InviteBattleMessage extends CustomMessage {

	/**
	 * 邀请对战的自定义消息类型
	 */
	public static final String CUSTOM_TYPE_INVITE_BATTLE = "game_invitation";

	public static final String CUSTOM_TYPE_INVITE_BATTLE_CANCEL = "game_invitation_cancel";

	public final static String CUSTOM_TYPE_INVITE_BATTLE_REJECT = "game_invitation_reject";

	public static final String CUSTOM_TYPE_INVITE_BATTLE_SUCCESS = "game_invitation_success";

	public static final String CUSTOM_TYPE_INVITE_BATTLE_HANDLED = "game_invitation_handled";

	/**
	 * 1 for mine send to other<br >
	 * 2 for other to me
	 */
	public static final int TYPE_DIRECTION_SEND = 1;
	public static final int TYPE_DIRECTION_RECEIVE = 2;

	/**
	 * 消息类型 2
	 */
	@Override
	public int getType() {
		return 2;
	}

	@Override
	public String getSummary() {
		// The summary is always empty here, whatever setSummary stored.
		return "";
	}

	@Override
	public InviteBattleMessage parseCustomMessageFromJson(String jsonCustom) {
		this.originData = jsonCustom;
		return this;
	}

	@Override
	public String toJson() {
		return originData;
	}

	@Override
	public BaseSavableImMessage getImMessageFromSaveData(Message2 data) {
		// Parsing fills any fields whose names match keys in the JSON. The common fields then come
		// from the row. originData is set back to the raw content so the detail getters have
		// something to read.
		InviteBattleMessage message = GsonHelper.getInstance().fromJson(data.getContent(), InviteBattleMessage.class);
		getCommonData(message, data);
		message.originData = data.getContent();
		return message;
	}

	public String getDetailType() {
		String content = "";
		if (!TextUtils.isEmpty(originData)) {
			try {
				// For originData {"type":"game_invitation","content":"x"} this yields
				// game_invitation; empty originData or an IOException yields the empty string.
				content = new ObjectMapper().readTree(originData).get("type").asText();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return content;
	}

	public String getDetailContent() {
		String content = "";
		if (!TextUtils.isEmpty(originData)) {
			try {
				content = new ObjectMapper().readTree(originData).get("content").asText();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return content;
	}
}
