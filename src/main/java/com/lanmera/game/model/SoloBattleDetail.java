/*
 * Groups the background image URL of a solo-battle screen, a weekly board URL and the array of
 * per-game details it lists. The items array is stored and returned by reference.
 */
package com.lanmera.game.model;

import com.lanmera.base.api.DataProtocol;

import java.util.Arrays;

public class SoloBattleDetail implements DataProtocol {

    private String backgroundUrl;
    private SoloBattleGameDetail[] items;
    protected String weeklyBoardUrl;

    public void setItems(SoloBattleGameDetail[] items) {
        this.items = items;
    }

    public SoloBattleGameDetail[] getItems() {
        return items;
    }

    public void setBackgroundUrl( String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getWeeklyBoardUrl() {
        return weeklyBoardUrl;
    }

    /**
     * Arrays.toString prints each item through its own toString and prints "null" when items is
     * unset; weeklyBoardUrl is left out.
     */
    @Override
    public String toString() {
        return "SoloBattleDetail{" +
                "backgroundUrl='" + backgroundUrl + '\'' +
                ", items=" + Arrays.toString(items) +
                '}';
    }
}
