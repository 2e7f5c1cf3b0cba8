/*
 * A reach event assembled through the nested Builder, whose values are copied once into the public
 * fields of the new report. report() chooses one of three StatisticReporter calls from reachType,
 * so the builder needs reachType 1, 2 or 3 set through setReachType before build(). The builder
 * starts with eventType "CLICK" and elementType "btn"; every other field stays null, or 0 for
 * reachType, unless set.
 */
package com.lanmera.statistic.event;

import com.lanmera.statistic.StatisticReporter;

import java.util.Map;

public class ReachReport implements Reporter {
    /**
     * 事件类型
     */
    public String eventType;
    /**
     * 页面ID
     */
    public String pageId;
    /**
     * 页面名称
     */
    public String pageName;
    /**
     * 元素类型:btn代表普通按钮
     */
    public String elementType;
    /**
     * 用户输入文案
     */
    public String title;
    /**
     * extra1
     */
    public String extra1;

    /**
     * extra2
     */
    public String extra2;
    /**
     * extra3
     */
    public Map extras;

    /**
     * 事件类型
     */
    public int reachType;

    /**
     * Copies the builder's current values; extras is a reference assignment, so the report and the
     * builder share the same map object.
     */
    public ReachReport(Builder builder) {

        this.elementType = builder.elementType;
        this.pageId = builder.pageId;
        this.pageName = builder.pageName;
        this.eventType = builder.eventType;
        this.title = builder.title;
        this.extra1 = builder.extra1;
        this.extra2 = builder.extra2;
        this.extras = builder.extras;
        this.reachType = builder.reachType;
    }

    /**
     * Dispatches on reachType: 1, 2 and 3 each go to their own reporter method, and any other
     * value, including the builder's default 0, throws IllegalArgumentException instead of
     * reporting.
     */
    @Override
    public void report() {
        if (reachType == 1) {
            StatisticReporter.reportReachTypeOne(this);
        } else if (reachType == 2) {
            StatisticReporter.reportReachTypeTwo(this);
        } else if (reachType == 3) {
            StatisticReporter.reportReachTypeThree(this);
        } else {
            throw new IllegalArgumentException("invalid reach type!");
        }

    }


    /**
     * The with… methods return this for chaining; setReachType returns void and so has to be
     * called as its own statement.
     */
    public static class Builder {
        /**
         * 事件类型
         */
        private String eventType = "CLICK";
        /**
         * 页面ID
         */
        private String pageId;
        /**
         * 页面名称
         */
        private String pageName;
        /**
         * 元素类型:btn代表普通按钮
         */
        private String elementType = "btn";
        /**
         * 用户输入文案
         */
        private String title;
        /**
         * extra1
         */
        private String extra1;

        /**
         * extra2
         */
        private String extra2;
        /**
         * extra3
         */
        public Map extras;

        /**
         * 事件类型
         */
        private int reachType;

        public Builder withEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder withPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder withPageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        public Builder withElementType(String elementType) {
            this.elementType = elementType;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withExtra1(String extra1) {
            this.extra1 = extra1;
            return this;
        }

        public Builder withExtra2(String extra2) {
            this.extra2 = extra2;
            return this;
        }

        public Builder withExtras(Map extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Must be given 1, 2 or 3 before build(); left unset it keeps 0, and report() on the built
         * object then takes the else branch and throws.
         */
        public void setReachType(int reachType) {
            this.reachType = reachType;
        }

        /**
         * Each call makes a new ReachReport from the current values, so one builder can yield
         * several reports.
         */
        public ReachReport build() {
            return new ReachReport(this);
        }

    }
}
