/*
 * Single-method contract each event class here implements to send itself through
 * StatisticReporter.
 */
package com.lanmera.statistic.event;

public interface Reporter {
    void report();
}
