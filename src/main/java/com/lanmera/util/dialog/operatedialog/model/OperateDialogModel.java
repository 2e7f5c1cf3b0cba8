/*
 * Holds the schedule and display fields shared by all operation dialogs, parsed with Gson, plus a
 * template for prefetching their resources.
 */
package com.lanmera.util.dialog.operatedialog.model;

import com.google.gson.annotations.SerializedName;
import com.lanmera.base.api.DataProtocol;
import com.lanmera.common.download.FileCache;

import java.io.Serializable;

public class OperateDialogModel implements DataProtocol, Serializable {

    public int id;
    public long startTime;
    public long endTime;
    public int displayStrategy;
    @SerializedName(value = "displayCount")
    public int displayCountInDay;
    public int priority;
    public int scenes;
    public int dialogType;
    public String dialogComment;
    public String title;

    public boolean canResCached() {
        return false;
    }

    /**
     * Final so that every call goes through the canResCached() gate; a subclass returns true there
     * and does the work in cacheResChild(), which does nothing here.
     */
    public final void cacheRes(FileCache cache) {
        if (canResCached()) {
            cacheResChild(cache);
        }
    }

    protected void cacheResChild(FileCache cache) {

    }
}
