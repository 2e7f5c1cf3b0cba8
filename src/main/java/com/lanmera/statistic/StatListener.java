/*
 * Callback taking a ReachReport together with its new integer status.
 */
package com.lanmera.statistic;

import com.lanmera.statistic.event.ReachReport;

public interface StatListener {
    void onStatusChanged(ReachReport reachReport, int status);
}
