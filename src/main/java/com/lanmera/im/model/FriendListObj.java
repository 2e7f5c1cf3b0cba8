/*
 * Maps the JSON "list" array onto friends, one Friend per array element, through Gson's
 * SerializedName binding.
 */
package com.lanmera.im.model;

import com.google.gson.annotations.SerializedName;
import com.lanmera.common.api.IProtocol;
import com.lanmera.friends.model.Friend;
import com.lanmera.common.api.Listable;

import java.io.Serializable;
import java.util.List;

/**
 * 好友列表对象相应体
 */
public class FriendListObj implements IProtocol, Listable, Serializable {

	@SerializedName("list")
	public List<Friend> friends;
}
