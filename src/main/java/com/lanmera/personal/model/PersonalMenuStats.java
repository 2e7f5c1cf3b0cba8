package com.lanmera.personal.model;

import android.content.Context;

import com.lanmera.statistic.StatisticReporter;

/**
 * Statistics of the personal menu.
 */
public class PersonalMenuStats {

    /**
     * Reports a click on a menu entry, named by its status and state.
     */
    public static void onItemClicked(Context context, String status, String state) {
        StatisticReporter.reportClick("CLICK", status, state, "btn", "personal_menu", "menu", null);
    }
}
