/*
 * Holds one game a user has played, mapped by Gson from the gameTitle, gameImg and winCount keys,
 * and orders games by descending win count.
 */
package com.lanmera.personal.profile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlayedGame implements Serializable, Comparable
{
    private static final long serialVersionUID = -158809578389841690L;
    @SerializedName("gameTitle")
    public String title;
    @SerializedName("gameImg")
    public String imageUrl;
    @SerializedName("winCount")
    public int winCount;


    @Override
    public int compareTo(Object o)
    {
        // Because this is a raw Comparable taking Object, passing anything but a PlayedGame throws
        // ClassCastException.
        return compareByWins((PlayedGame) o);
    }

    // Higher win counts sort first
    public int compareByWins(PlayedGame pg)
    {
        // Example: this has 3 wins and pg has 7, giving 4, so this sorts after pg.
        return pg.winCount - winCount;
    }
}
