/*
 * Popup that hosts the volume control panel and closes itself three seconds after it was last
 * shown or touched. Showing it refreshes the panel from current volumes and starts the timer. The
 * panel view calls restartAutoDismissTimer on touches and volume keys, and dismiss cancels any
 * pending timer. The timer lives in a nested Handler that holds the popup only weakly, so a queued
 * message does not keep a discarded popup reachable.
 */
package com.lanmera.lianmai.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

/**
 * 描述：连麦控制器的显示内容，停留3秒钟后，自动消失
 */
public class LianMaiCtrlPanelPopupWindow extends PopupWindow {

    private WeakRefHandler handler;

    public LianMaiCtrlPanelPopupWindow(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        LianMaiCtrlPanelView ctrlPanelView = new LianMaiCtrlPanelView(context, this);
        setContentView(ctrlPanelView);
        setOutsideTouchable(true);
        setFocusable(true);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(null);

        // The no-argument Handler constructor binds to the current thread's Looper, so the popup
        // must be created on a thread that has one, normally the main thread.
        handler = new WeakRefHandler(this);
    }

    void restartAutoDismissTimer() {

        if (handler != null) {
            handler.restartAutoDismissTimer();
        }
    }

    private void cancelAutoDismissTimer() {

        if (handler != null) {
            handler.cancelAutoDismissTimer();
        }
    }

    @Override
    public void dismiss() {

        // Cancelling first stops a queued message from calling dismiss again later.
        cancelAutoDismissTimer();

        super.dismiss();
    }

    /**
     * 更新UI
     */
    public void updateViews() {
        View contentView = getContentView();

        if (contentView != null && contentView instanceof LianMaiCtrlPanelView) {
            LianMaiCtrlPanelView ctrlPanelView = (LianMaiCtrlPanelView) contentView;
            ctrlPanelView.updateViews();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);

        updateViews();
        restartAutoDismissTimer();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

        updateViews();
        restartAutoDismissTimer();
    }

    private static class WeakRefHandler extends Handler {

        private static final int MSG_AUTO_DISMISS = 1000;
        private static final long AUTO_DISMISS_TIME = 3000;

        private WeakReference<LianMaiCtrlPanelPopupWindow> popRef;

        public WeakRefHandler(LianMaiCtrlPanelPopupWindow popupWindow) {
            popRef = new WeakReference<LianMaiCtrlPanelPopupWindow>(popupWindow);
        }

        /**
         * Removing the pending message before posting keeps at most one queued, so each call
         * pushes the deadline out: shown at 0 s and touched at 2 s, the popup closes at 5 s.
         */
        public void restartAutoDismissTimer() {
            removeMessages(MSG_AUTO_DISMISS);
            sendEmptyMessageDelayed(MSG_AUTO_DISMISS, AUTO_DISMISS_TIME);
        }

        public void cancelAutoDismissTimer() {
            removeMessages(MSG_AUTO_DISMISS);
        }

        @Override
        public void handleMessage(Message msg) {

            if (popRef != null) {

                LianMaiCtrlPanelPopupWindow popupWindow = popRef.get();

                if (popupWindow == null) {
                    return;
                }

                switch (msg.what) {
                    case MSG_AUTO_DISMISS:
                        popupWindow.dismiss();
                        break;
                }
            }
        }
    }

}
