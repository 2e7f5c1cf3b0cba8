/*
 * Type-0 message carrying a raw JSON payload. It does not implement SavableMessage, its summary is
 * always null, and its type and content fields are read on demand.
 */
package com.lanmera.im.protocol.message.type;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * 透传消息
 */
public class PassThroughMessage extends BaseImMessage {

	private String payload;

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public String getSummary() {
		return null;
	}

	public String getPayloadType() {
		String content = "";
		if (!TextUtils.isEmpty(payload)) {
			try {
				// path returns a missing node instead of null, so a payload with no "type" field
				// gives the empty string rather than failing.
				content = new ObjectMapper().readTree(payload).path("type").asText();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return content;
	}

	public String getPayloadContent() {
		String content = "";
		if (!TextUtils.isEmpty(payload)) {
			try {
				content = new ObjectMapper().readTree(payload).path("content").asText();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return content;
	}

}
