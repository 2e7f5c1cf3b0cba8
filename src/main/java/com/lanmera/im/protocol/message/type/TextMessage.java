/*
 * Plain text message of type 1; its text also serves as the summary and is stored as the row
 * content string.
 */
package com.lanmera.im.protocol.message.type;

import android.support.annotation.Keep;

import com.lanmera.common.db.entity.Message2;

@Keep
public class TextMessage extends BaseSavableImMessage {

	private CharSequence text;

	@Override
	public int getType() {
		return 1;
	}

	public CharSequence getText() {
		return text;
	}

	public void setText(CharSequence text) {
		this.text = text;
	}

	@Override
	public String getSummary() {
		return text.toString();
	}

	@Override
	public Message2 getSaveData() {
		Message2 message = super.getSaveData();
		message.setContent(text.toString());
		return message;
	}

	@Override
	public BaseSavableImMessage getImMessageFromSaveData(Message2 data) {
		TextMessage message = new TextMessage();
		getCommonData(message, data);
		// The restored text is the content String, so spans or other CharSequence details set
		// before saving are not restored.
		message.text = data.getContent();
		return message;
	}
}
