/*
 * Custom message of type 6 for friend events; its detail kind, pass or verify, is stored in the
 * row's ext column, and the row gets category 1.
 */
package com.lanmera.im.protocol.message.type;

import android.support.annotation.Keep;

import com.lanmera.common.db.entity.Message2;

@Keep
public class FriendMessage extends CustomMessage {

	public static final int DETAIL_TYPE_PASS = 1;

	public static final int DETAIL_TYPE_VERIFY = 2;

	private int detailType;

	public int getDetailType() {
		return detailType;
	}

	public void setDetailType(int type) {
		detailType = type;
	}

	@Override
	public Message2 getSaveData() {
		Message2 message = super.getSaveData();
		message.setExt(String.valueOf(detailType));
		message.setCategory(1);
		return message;
	}

	@Override
	public BaseSavableImMessage getImMessageFromSaveData(Message2 data) {
		FriendMessage message = new FriendMessage();
		getCommonData(message, data);
		message.originData = data.getContent();

		try {
			// ext holds the decimal text written by getSaveData, so "2" restores
			// DETAIL_TYPE_VERIFY. A null or non-numeric ext throws here and leaves detailType at
			// 0, which matches neither constant.
			message.detailType = Integer.valueOf(data.getExt());
		} catch (Exception ignored) {
		}

		return message;
	}

	@Override
	public int getType() {
		return 6;
	}
}
