/*
 * Carries conference setup data: a return code, a conference id, caller and peer-to-peer flags,
 * and JSON arrays of TURN and signaling server entries. The two methods flatten those arrays into
 * comma-separated strings.
 */
package com.lanmera.game.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.lanmera.base.api.DataProtocol;

public class ConferenceInfo implements DataProtocol {

    public int ret;
    public String conferenceid;
    public JsonArray turnserver;
    public JsonArray signalingserver;
    public boolean iscaller;
    public boolean forP2P;

    /**
     * Joins the string form of each turnserver element with commas, so ["A","B"] gives "A,B"; a
     * null or empty array gives "".
     */
    public String turnServerToString() {
        String url = "";
        if (turnserver != null) {
            int length = turnserver.size();
            StringBuilder urlBuilder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                JsonElement jsonElement = turnserver.get(i);
                if (jsonElement != null) {
                    urlBuilder.append(jsonElement.getAsString());
                    // The comma is skipped after the last index, so the string gets no trailing
                    // separator.
                    if (i < length - 1) {
                        urlBuilder.append(",");
                    }
                }
            }
            url = urlBuilder.toString();
        }
        return url;
    }

    /**
     * Joins signalingserver the same way turnServerToString joins turnserver; a null array yields
     * the empty string rather than null.
     */
    public String signalingserverToString() {
        String url = "";
        if (signalingserver != null) {
            int length = signalingserver.size();
            StringBuilder urlBuilder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                JsonElement jsonElement = signalingserver.get(i);
                if (jsonElement != null) {
                    urlBuilder.append(jsonElement.getAsString());
                    if (i < length - 1) {
                        urlBuilder.append(",");
                    }
                }
            }
            url = urlBuilder.toString();
        }
        return url;
    }
}
