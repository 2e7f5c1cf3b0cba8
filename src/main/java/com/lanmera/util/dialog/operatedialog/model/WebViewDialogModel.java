/*
 * An operation dialog whose page address is read from the JSON key webviewUrl.
 */
package com.lanmera.util.dialog.operatedialog.model;

import com.google.gson.annotations.SerializedName;

public class WebViewDialogModel extends OperateDialogModel {

    @SerializedName(value = "webviewUrl")
    public String url;
}
