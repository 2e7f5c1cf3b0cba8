/*
 * A page-view event holding a URL, a state string that starts as "READY" and an optional extras
 * map. report() passes the whole object to StatisticReporter.reportPageView, and the constructors
 * chain so each one sets only its own added field.
 */
package com.lanmera.statistic.event;

import com.lanmera.statistic.StatisticReporter;

import java.util.Map;

public class PageViewReport implements Reporter {

    private String state = "READY";
    private String type = "PV";
    private String url;
    private Map extras;

    public PageViewReport() {
    }

    public PageViewReport(String url) {
        this();
        this.url = url;
    }

    public PageViewReport(String url, Map extras) {
        this(url);
        this.extras = extras;
    }

    /**
     * The reporter gets this instance with whatever URL, state and extras it holds at the moment
     * of the call.
     */
    @Override
    public void report() {
        StatisticReporter.reportPageView(this);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return this.state;
    }

    public void setExtras(Map extras) {
        this.extras = extras;
    }

    public Map getExtras() {
        return extras;
    }
}
