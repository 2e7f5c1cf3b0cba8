/*
 * A FastClickTextView that can report click and exposure statistics configured through the Stat
 * styleable attributes. readAttributes fills the tracking flags and report fields once, when the
 * view is built from an AttributeSet. The overridden superclass hooks beforeClick and prepare each
 * build a ReachReport on first use and cache it. They then let an optional StatListener adjust it
 * with the view id and pass it to StatisticReporter.
 */
package com.lanmera.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.lanmera.R;
import com.lanmera.common.widget.FastClickTextView;
import com.lanmera.statistic.StatListener;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.util.BirthdayUtils;

/**
 * 扩展的xgame按钮
 */
public class XgameButton extends FastClickTextView {

    private boolean clickTrackEnabled;

    private boolean exposeTrackEnabled;

    private String pageName;

    private String elementId;

    private String moduleName;

    /** 按钮的文字 */
    private String label;

    private String eventParam;

    private ReachReport clickItem;

    private ReachReport exposeItem;

    /**
     * 按钮类型,默认为btn.
     */
    private String elementType;

    /**
     * No attributes are read here, so both tracking flags stay false and this view reports
     * nothing.
     */
    public XgameButton(Context context) {
        super(context);
    }

    public XgameButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
    }

    public XgameButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs);
    }

    public void setClickItemBuilder(StatListener clickItemBuilder) {
        this.clickItemBuilder = clickItemBuilder;
    }

    public void setExposeItemBuilder(StatListener exposeItemBuilder) {
        this.exposeItemBuilder = exposeItemBuilder;
    }

    private StatListener exposeItemBuilder;

    private StatListener clickItemBuilder;

    @Override
    public void beforeClick() {
        // The same cached report object goes out on every click, so any change the listener makes
        // to it carries over to later reports.
        if (clickTrackEnabled) {
            ReachReport clickReachItem = getClickReachItem();
            if (null != clickItemBuilder) {
                clickItemBuilder.onStatusChanged(clickReachItem, getId());
            }
            StatisticReporter.reportClick(clickReachItem);
        }

    }

    @Override
    public void prepare() {
        if (exposeTrackEnabled) {
            ReachReport exposeReachItem = getExposedReachItem();
            if (null != exposeItemBuilder) {
                exposeItemBuilder.onStatusChanged(exposeReachItem, getId());
            }
            StatisticReporter.reportExpose(exposeReachItem);
        }
    }

    /**
     * Reads Stat attributes by their index in the styleable, and an empty elementType becomes
     * "btn". recycle returns the TypedArray to the framework, so it must come after the last read.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Stat);

        clickTrackEnabled = typedArray.getBoolean(3, false);
        exposeTrackEnabled = typedArray.getBoolean(4, false);

        pageName = typedArray.getString(1);
        elementId = typedArray.getString(8);
        moduleName = typedArray.getString(2);
        label = typedArray.getString(6);
        eventParam = typedArray.getString(5);
        elementType = typedArray.getString(7);

        if (BirthdayUtils.isEmpty(elementType)) {
            elementType = "btn";
        }

        typedArray.recycle();
    }

    /**
     * Built once. eventType is set after the shared build step, so the click and expose reports
     * stay separate objects.
     */
    private ReachReport getClickReachItem() {
        if (null == clickItem) {
            clickItem = buildReachItem();
            clickItem.eventType = "CLICK";
        }
        return clickItem;
    }

    private ReachReport buildReachItem() {
        String title = this.label;
        // Falls back to the current text when the label is empty. Since the report is cached, a
        // later text change does not reach it.
        if (BirthdayUtils.isEmpty(title)) {
            title = null == getText() ? "" : getText().toString();
        }
        return new ReachReport.Builder()
                .withExtra1(pageName)
                .withExtra2(moduleName)
                .withElementType(elementType)
                .withTitle(elementId)
                .withPageId(eventParam)
                .withPageName(title)
                .build();
    }


    private ReachReport getExposedReachItem() {
        if (null == exposeItem) {
            exposeItem = buildReachItem();
            exposeItem.eventType = "EXPOSE";

        }
        return exposeItem;
    }

}
