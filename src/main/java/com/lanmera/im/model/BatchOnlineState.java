/*
 * Response body whose "isOnline" JSON object is read into a map of string keys to online flags.
 */
package com.lanmera.im.model;

import com.google.gson.annotations.SerializedName;
import com.lanmera.common.api.IProtocol;

import java.io.Serializable;
import java.util.Map;

public class BatchOnlineState implements IProtocol, Serializable {

	@SerializedName("isOnline")
	public Map<String, Boolean> pairs;
}
