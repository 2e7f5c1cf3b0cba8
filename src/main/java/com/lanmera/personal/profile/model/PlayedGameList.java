/*
 * Gson target for the played-games response; its games key becomes the list handed to the view,
 * and that list may be null.
 */
package com.lanmera.personal.profile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PlayedGameList implements Serializable
{
    public PlayedGameList()
    {
    }

    @SerializedName("games")
    public List<PlayedGame> games;
    private static final long serialVersionUID = 8024166151979817423L;
}
