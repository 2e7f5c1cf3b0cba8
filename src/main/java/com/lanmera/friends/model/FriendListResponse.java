/*
 * Friend list payload; Gson fills friends from "list". EMPTY is one shared instance whose friends
 * stays null, used as the placeholder data.
 */
package com.lanmera.friends.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FriendListResponse implements Serializable {
	private static final long serialVersionUID = 1145452873091905999L;

	public static final FriendListResponse EMPTY = new FriendListResponse();

	@SerializedName("list")
	public List<Friend> friends;

}
