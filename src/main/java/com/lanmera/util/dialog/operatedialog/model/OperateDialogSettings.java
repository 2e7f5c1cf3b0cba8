/*
 * Holds the parsed groups of dialog settings and flattens them into one list of OperateDialogModel
 * for callers that treat all dialogs alike.
 */
package com.lanmera.util.dialog.operatedialog.model;

import com.google.common.collect.Lists;
import com.lanmera.base.api.DataProtocol;

import java.util.Arrays;
import java.util.List;

public class OperateDialogSettings implements DataProtocol {
    private static final String TAG = OperateDialogSettings.class.getSimpleName();

    private GeneralDialogModel[] generalDialogs;
    private WebViewDialogModel[] webviewDialog;

    private GeneralDialogModel userCenterDialog;

    private GeneralDialogModel[] generalWithSceneDialogs;

    /**
     * Builds a new list in a fixed order: general dialogs, the user-center dialog, webview
     * dialogs, then scene-tagged general dialogs. With nothing configured it returns an empty
     * list.
     */
    public List<OperateDialogModel> getAllDialogs() {
        final List<OperateDialogModel> all = Lists.newArrayList();
        if (generalDialogs != null && generalDialogs.length > 0) {
            for (OperateDialogModel dialog : generalDialogs) {
                // Overwrites the parsed scenes value on the model objects themselves: general
                // dialogs become 1 and the user-center dialog 2, while webview and scene-tagged
                // dialogs keep the value from the data.
                dialog.scenes = 1;
                all.add(dialog);
            }
        }

        if (userCenterDialog != null) {
            userCenterDialog.scenes = 2;
            all.add(userCenterDialog);
        }

        if (webviewDialog != null && webviewDialog.length > 0) {
            all.addAll(Arrays.asList(webviewDialog));
        }

        if (generalWithSceneDialogs != null && generalWithSceneDialogs.length > 0) {
            all.addAll(Arrays.asList(generalWithSceneDialogs));
        }

        return all;
    }

    public GeneralDialogModel[] getGeneralDialogs() {
        return generalDialogs;
    }

    public void setGeneralDialogs(GeneralDialogModel[] generalDialogs) {
        this.generalDialogs = generalDialogs;
    }

    public GeneralDialogModel getUserCenterDialog() {
        return userCenterDialog;
    }

    public void setUserCenterDialog(GeneralDialogModel userCenterDialog) {
        this.userCenterDialog = userCenterDialog;
    }

    public WebViewDialogModel[] getWebviewDialog() {
        return webviewDialog;
    }

    public void setWebviewDialog(WebViewDialogModel[] webviewDialog) {
        this.webviewDialog = webviewDialog;
    }
}
