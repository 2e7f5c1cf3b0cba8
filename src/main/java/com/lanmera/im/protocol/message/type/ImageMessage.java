package com.lanmera.im.protocol.message.type;

import android.support.annotation.Keep;

import com.lanmera.common.db.entity.Message2;

/**
 * A picture message. The URL is the local path on the sender's side (the picture is uploaded when
 * it is sent) and the uploaded URL on the receiver's; it is saved in the image_url column.
 */
@Keep
public class ImageMessage extends BaseSavableImMessage {

	private String url;
	private String uuid;
	private long size;
	private long width;
	private long height;
	private int level;

	@Override
	public int getType() {
		return 3;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getWidth() {
		return width;
	}

	public void setWidth(long width) {
		this.width = width;
	}

	public long getHeight() {
		return height;
	}

	public void setHeight(long height) {
		this.height = height;
	}

	public int getLevel() {
		return level;
	}

	@Override
	public Message2 getSaveData() {
		Message2 message = super.getSaveData();
		message.setImageUrl(url);
		return message;
	}

	@Override
	public BaseSavableImMessage getImMessageFromSaveData(Message2 data) {
		ImageMessage message = new ImageMessage();
		getCommonData(message, data);
		message.url = data.getImageUrl();
		return message;
	}
}
