/*
 * Type-4 message that keeps its custom payload as an unparsed JSON string, written to and read
 * from the row content as is.
 */
package com.lanmera.im.protocol.message.type;

import android.support.annotation.Keep;

import com.lanmera.common.db.entity.Message2;

/**
 * 用户自定义消息格式
 */
@Keep
public class CustomMessage extends BaseSavableImMessage {

	public String originData;

	/**
	 * Stores the string as given without checking it, and returns this so calls can be chained.
	 */
	public CustomMessage parseCustomMessageFromJson(String jsonCustom) {
		this.originData = jsonCustom;
		return this;
	}

	public String toJson() {
		return originData;
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public Message2 getSaveData() {
		Message2 msg = super.getSaveData();
		msg.setContent(originData);
		return msg;
	}

	@Override
	public BaseSavableImMessage getImMessageFromSaveData(Message2 data) {
		CustomMessage message = new CustomMessage();
		getCommonData(message, data);
		message.originData = data.getContent();
		return message;
	}
}
