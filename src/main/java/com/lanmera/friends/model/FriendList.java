package com.lanmera.friends.model;

import com.google.b.a.c_2;

import java.io.Serializable;
import java.util.List;

/**
 * Payload of the friend request list; its friends go straight into the request adapter.
 */
public class FriendList implements Serializable {

    @c_2(a = "list")
    public List<Friend> friends;

}
