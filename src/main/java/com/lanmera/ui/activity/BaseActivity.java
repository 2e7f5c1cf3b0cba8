/*
 * Base for the app's activities: it pins text scale at creation, tints the status bar whenever
 * content is set, reports a page view on every start and offers a reusable loading dialog. It also
 * keeps include and exclude lists of page names that isPageTracked checks. The lists are seeded
 * from subclass hooks in onCreate, can be edited at runtime and are cleared in onDestroy.
 * Subclasses change behaviour by overriding the hooks that return null or true here.
 */
package com.lanmera.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.lanmera.account.view.LoadingDialogHelper;
import com.lanmera.common.util.StatusBarUtil;
import com.lanmera.im.listener2.ContactService;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected boolean tintStatusBar = true;
    protected Context appContext;

    private List<String> excludedPages = new ArrayList<>();
    private List<String> includedPages = new ArrayList<>();
    private LoadingDialogHelper loadingDialog = null;

    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        Resources resource = super.getResources();
        //还原文字大小
        Configuration configuration = new Configuration();
        // A fresh Configuration with fontScale 1.0 is pushed into the resources, so the system
        // font-size setting does not scale text in these screens; densityDpi 0 is the undefined
        // value.
        configuration.fontScale = 1.0f;
        configuration.densityDpi = 0;
        resource.updateConfiguration(configuration, resource.getDisplayMetrics());

        // Copies the subclass lists once per creation. A null list adds nothing, and
        // addFilterPages can extend the lists later.
        initFilterPages();
    }

    private void initFilterPages() {
        List<String> included = getIncludedPages();
        if (included != null) {
            includedPages.addAll(included);
        }

        List<String> excluded = getExcludedPages();
        if (excluded != null) {
            excludedPages.addAll(excluded);
        }
    }

    /**
     * Appends every entry without checking for duplicates, so a page can sit in a list more than
     * once; null or empty input is ignored.
     */
    public void addFilterPages(List<String> pages, boolean includes) {
        if (pages != null && !pages.isEmpty()) {
            for (String item : pages) {
                if (includes) {
                    includedPages.add(item);
                } else {
                    excludedPages.add(item);
                }
            }
        }
    }

    /**
     * Removes only the first matching entry per requested page, so a page added twice must be
     * removed twice to leave the list.
     */
    public void removeFilterPages(List<String> pages, boolean includes) {
        if (pages != null && !pages.isEmpty()) {
            for (String page : pages) {
                Iterator<String> iterator;
                if (includes) {
                    iterator = includedPages.iterator();
                } else {
                    iterator = excludedPages.iterator();
                }
                while (iterator.hasNext()) {
                    String value = iterator.next();
                    if (value.equals(page)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    public boolean isTrackingEnabled() {
        return true;
    }

    /**
     * An empty include list admits every page, while a non-empty one admits only its own pages;
     * the exclude list then rejects any page it holds. With include [a] and exclude [a], neither a
     * nor b is tracked; with only exclude [a], b is tracked.
     */
    public boolean isPageTracked(String page) {
        boolean report = true;
        if (excludedPages.size() != 0 || includedPages.size() != 0) {
            report = !(includedPages.size() > 0 && !includedPages.contains(page));
            if (report) {
                if (excludedPages.size() > 0 && excludedPages.contains(page)) {
                    report = false;
                }
            }
        }
        return report;
    }

    protected List<String> getIncludedPages() {
        return null;
    }

    protected List<String> getExcludedPages() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, so a page view is reported
        // each time; a null from getStatisticPage reports nothing.
        PageViewReport pageView = getStatisticPage();
        trackPage(pageView);
    }

    protected PageViewReport getStatisticPage() {
        return null;
    }

    private void trackPage(PageViewReport pageView) {
        if (pageView != null) {
            StatisticReporter.report(pageView);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Each overload re-applies the status bar after the new content is in place.
        applyStatusBar();
    }

    @Override
    public void setContentView(int i) {
        super.setContentView(i);
        applyStatusBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        applyStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        excludedPages.clear();
        includedPages.clear();

        ContactService.getInstance().removeActivityListeners(this);
    }

    protected void applyStatusBar() {
        if (tintStatusBar) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary));
        }
        // The colour is set only when tintStatusBar is true, but the mode call runs in every case.
        StatusBarUtil.setStatusBarMode(this, true);
    }

    public void showLoading2() {
        // The helper is created on first use and reused until hideLoading2 drops it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogHelper(BaseActivity.this);
        }
        loadingDialog.showLoading();
    }

    public void hideLoading2() {
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
        // Clearing the reference makes the next showLoading2 build a new helper.
        loadingDialog = null;
    }

    protected boolean isDestroyedOrFinishing() {
        return isFinishing() || isDestroyed();
    }
}
