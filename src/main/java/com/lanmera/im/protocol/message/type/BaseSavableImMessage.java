/*
 * Bridges messages and the Message2 database row. getSaveData copies the shared fields into a new
 * row, subclasses add content, and restoring copies the shared fields back through getCommonData.
 */
package com.lanmera.im.protocol.message.type;

import android.support.annotation.Keep;

import com.lanmera.common.db.entity.Message2;
import com.lanmera.im.protocol.message.SavableMessage;

@Keep
public abstract class BaseSavableImMessage extends BaseImMessage implements SavableMessage {

	@Override
	public Message2 getSaveData() {
		return getBaseSaveData();
	}

	private Message2 getBaseSaveData() {
		Message2 data = new Message2();
		data.setId(getId());
		data.setCreateTime(getCreateTime());
		// updateTime is the moment of each getSaveData call, not the message time.
		data.setUpdateTime(System.currentTimeMillis());
		data.setType(getType());
		data.setReceiverId(getReceiverId());
		data.setSenderId(getSenderId());
		data.setStatus(getStatus());
		return data;
	}

	/**
	 * Copies back only id, createTime, both ids and status; the row's type is not read, since each
	 * subclass returns its own constant.
	 */
	protected void getCommonData(BaseSavableImMessage message, Message2 data) {
		message.setId(data.getId());
		message.setCreateTime(data.getCreateTime());
		message.setReceiverId(data.getReceiverId());
		message.setSenderId(data.getSenderId());
		message.setStatus(data.getStatus());
	}
}
