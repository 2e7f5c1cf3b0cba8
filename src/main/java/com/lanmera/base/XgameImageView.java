/*
 * A FastClickImageView that can report click and exposure statistics set through the Stat
 * styleable attributes. Attributes are read once when the view is built from an AttributeSet. The
 * overridden beforeClick and prepare hooks each build a ReachReport on first use and cache it.
 * They then let an optional StatListener update it with the view id and send it through
 * StatisticReporter.
 */
package com.lanmera.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.lanmera.R;
import com.lanmera.common.widget.FastClickImageView;
import com.lanmera.statistic.StatListener;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.util.BirthdayUtils;

/**
 * Application extended view
 */
public class XgameImageView extends FastClickImageView {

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

    /** 按钮类型,默认为btn.  The type of the button */
    private String elementType;

    /**
     * Reads no attributes, so both tracking flags stay false and nothing is reported.
     */
    public XgameImageView(Context context) {
        super(context);
    }

    public XgameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public XgameImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private StatListener clickItemBuilder;

    private StatListener exposeItemBuilder;

    public void setClickItemBuilder(StatListener clickItemBuilder) {
        this.clickItemBuilder = clickItemBuilder;
    }

    public void setExposeItemBuilder(StatListener exposeItemBuilder) {
        this.exposeItemBuilder = exposeItemBuilder;
    }

    @Override
    public void beforeClick() {
        // The report is built once and reused, so changes a listener makes persist into later
        // clicks.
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
     * Attributes are read by styleable index. An empty elementType falls back to "btn", and
     * recycle must follow the last read.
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

    private ReachReport getClickReachItem() {
        if (null == clickItem) {
            clickItem = buildReachItem();
            clickItem.eventType = "CLICK";
        }
        return clickItem;
    }

    /**
     * With no text to fall back on, the page name is the label attribute as read, which is null
     * when it was not set.
     */
    private ReachReport buildReachItem() {
        return new ReachReport.Builder()
                .withExtra1(pageName)
                .withExtra2(moduleName)
                .withElementType(elementType)
                .withTitle(elementId)
                .withPageId(eventParam)
                .withPageName(label)
                .build();
    }

    /**
     * Shares buildReachItem with the click report but is a separate object with its own event
     * type.
     */
    private ReachReport getExposedReachItem() {
        if (null == exposeItem) {
            exposeItem = buildReachItem();
            exposeItem.eventType = "EXPOSE";

        }
        return exposeItem;
    }
}
