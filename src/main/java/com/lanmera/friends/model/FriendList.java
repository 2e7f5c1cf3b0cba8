/*
 * Gson binds the JSON array "list" to friends; a missing key leaves it null.
 */
package com.lanmera.friends.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FriendList implements Serializable {

    @SerializedName("list")
    public List<Friend> friends;

}
