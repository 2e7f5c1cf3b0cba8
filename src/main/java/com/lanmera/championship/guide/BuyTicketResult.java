/*
 * Holds the server reply to a ticket request, read from JSON by Gson through the serialized names:
 * a status code and message, the ticket count now held, and whether another ticket can still be
 * earned.
 */
package com.lanmera.championship.guide;

import com.google.gson.annotations.SerializedName;
import com.lanmera.base.api.DataProtocol;

public class BuyTicketResult implements DataProtocol {
    @SerializedName("code")
    private int mCode;
    @SerializedName("msg")
    private String mMsg;
    @SerializedName("currentTicket")
    private int mCurrentCount;
    @SerializedName("isAbleToGetTicket")
    private boolean mAbleToGetTicket;

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }

    /**
     * A code of 0 means success; any other value counts as failure.
     */
    public boolean success() {
        return mCode == 0;
    }

    public int getCurrentCount() {
        return mCurrentCount;
    }

    public void setCurrentCount(int currentCount) {
        mCurrentCount = currentCount;
    }

    public boolean isAbleToGetTicket() {
        return mAbleToGetTicket;
    }

    public void setAbleToGetTicket(boolean ableToGetTicket) {
        mAbleToGetTicket = ableToGetTicket;
    }
}
