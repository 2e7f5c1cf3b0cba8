/*
 * A category/action/label event with string params; report() passes this object to
 * StatisticReporter.reportEvent as the middle argument, with null for the other two.
 */
package com.lanmera.statistic.event;

import com.lanmera.statistic.StatisticReporter;

import java.util.Map;

public class ReportData implements Reporter{
    public String category;
    public String action;
    public String label;
    public Map<String, String> params;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Any field not set before this call is still null when the object is handed over.
     */
    @Override
    public void report() {
        StatisticReporter.reportEvent(null, this, null);
    }
}
