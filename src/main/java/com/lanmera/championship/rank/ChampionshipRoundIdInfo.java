/*
 * Describes one selectable championship round: its id, its title, whether it is the current round,
 * and its start and end timestamps. The rank adapter uses the current-round flag to choose the
 * header title shown first. It compares titles to tell whether a pick changed the round, and
 * passes the id to the fragment's reload.
 */
package com.lanmera.championship.rank;

import com.google.gson.annotations.SerializedName;
import com.lanmera.base.api.DataProtocol;

public class ChampionshipRoundIdInfo implements DataProtocol
{
    /**
     * The lowercase field names differ from the camelCase JSON keys; the SerializedName values are
     * what Gson matches.
     */
    @SerializedName("roundId")
    private int roundid;
    @SerializedName("isCurrentRound")
    private boolean iscurrentround;
    @SerializedName("roundTitle")
    private String roundtitle;
    @SerializedName("startTimestamp")
    private long starttimestamp;
    @SerializedName("endTimestamp")
    private long endtimestamp;

    public void setRoundid(int roundid)
    {
        this.roundid = roundid;
    }

    public int getRoundid()
    {
        return roundid;
    }

    public void setIscurrentround(boolean iscurrentround)
    {
        this.iscurrentround = iscurrentround;
    }

    /**
     * Defaults to false when the key is missing, so a list with no flagged round leaves the header
     * title unset.
     */
    public boolean getIscurrentround()
    {
        return iscurrentround;
    }

    public void setRoundtitle(String roundtitle)
    {
        this.roundtitle = roundtitle;
    }

    /**
     * Shown both in the header and in the drop-down rows, and compared by equality to detect a
     * change of round.
     */
    public String getRoundtitle()
    {
        return roundtitle;
    }

    public void setStarttimestamp(long starttimestamp)
    {
        this.starttimestamp = starttimestamp;
    }

    public long getStarttimestamp()
    {
        return starttimestamp;
    }

    public void setEndtimestamp(long endtimestamp)
    {
        this.endtimestamp = endtimestamp;
    }

    public long getEndtimestamp()
    {
        return endtimestamp;
    }
}
