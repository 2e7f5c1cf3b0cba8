package com.lanmera.friends.model;

import com.google.b.a.c_2;

import java.io.Serializable;
import java.util.List;

public class FriendListResponse implements Serializable {
	private static final long serialVersionUID = 1145452873091905999L;

	/**
	 * Shared instance with a null list, posted with loading and error states.
	 */
	public static final FriendListResponse EMPTY = new FriendListResponse();

	@c_2(a = "list")
	public List<Friend> friends;

}
