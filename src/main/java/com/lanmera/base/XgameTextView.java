/*
 * A FastClickButton that can report click and exposure statistics described by the Stat styleable
 * attributes. readAttributes captures the tracking flags and report fields when the view is built
 * from an AttributeSet. The superclass hooks beforeClick and prepare each lazily build and cache a
 * ReachReport. They hand it with the view id to an optional StatListener and send it to
 * StatisticReporter.
 */
package com.lanmera.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.lanmera.R;
import com.lanmera.common.widget.FastClickButton;
import com.lanmera.statistic.StatListener;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.util.BirthdayUtils;

/**
 * 属性相关的请参照{@link R.styleable#Stat}
 */
public class XgameTextView extends FastClickButton {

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
     * Optional hooks that receive the cached report and the view id just before it is sent; when
     * null, the report goes out unchanged.
     */
    private StatListener exposeItemBuilder;
    private StatListener clickItemBuilder;
    /** 按钮类型,默认为btn.  The type of the component */
    private String elementType;

    /**
     * Reads no attributes, so tracking stays off and nothing is reported.
     */
    public XgameTextView(Context context) {
        super(context);
    }

    public XgameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public XgameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @Override
    public void beforeClick() {
        if (clickTrackEnabled) {
            ReachReport clickReachItem = getClickReachItem();
            if (null != clickItemBuilder) {
                clickItemBuilder.onStatusChanged(clickReachItem, getId());
            }
            StatisticReporter.reportClick(clickReachItem);
        }

    }

    /**
     * Exposure is reported only when enabled, and the same report object is reused each time.
     */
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
     * 读取属性.
     *
     * @param attrs attributes set.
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

        // An empty element type falls back to "btn".
        if (BirthdayUtils.isEmpty(elementType)) {
            elementType = "btn";
        }

        typedArray.recycle();
    }

    private ReachReport getClickReachItem() {
        if (null == clickItem) {
            clickItem = buildReachItem();
            clickItem.eventType = "CLICK";
        }
        return clickItem;
    }

    private ReachReport buildReachItem() {
        String title = this.label;
        // Uses the current text when the label is empty. The result is cached, so later text
        // changes are not reflected.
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


    /**
     * Kept separate from the click report so each keeps its own event type.
     */
    private ReachReport getExposedReachItem() {
        if (null == exposeItem) {
            exposeItem = buildReachItem();
            exposeItem.eventType = "EXPOSE";

        }
        return exposeItem;
    }

    public void setClickItemBuilder(StatListener clickItemBuilder) {
        this.clickItemBuilder = clickItemBuilder;
    }

    public void setExposeItemBuilder(StatListener exposeItemBuilder) {
        this.exposeItemBuilder = exposeItemBuilder;
    }
}
