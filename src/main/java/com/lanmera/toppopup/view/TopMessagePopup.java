/*
 * Shows a single PopupWindow at the top of an activity's content and hides it on its own after 5 s
 * unless the button is tapped first. The activity is held through a WeakReference, and both the
 * show and the timed dismiss give up once it is gone. The dismiss task is posted to a main-looper
 * Handler, so the timer runs on the UI thread whichever thread created this object.
 */
package com.lanmera.toppopup.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmera.common.util.DensityUtils;
import com.lanmera.common.util.ScreenUtil;
import com.lanmera.migo.R;
import com.lanmera.toppopup.model.TopMessage;

import java.lang.ref.WeakReference;

public class TopMessagePopup {
    private WeakReference<Activity> activityRef;
    private DismissTask dismissTask = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 自动消失任务
     */
    class DismissTask implements Runnable {
        private PopupWindow popupWindow;

        DismissTask(PopupWindow window) {
            this.popupWindow = window;
        }

        @Override
        public void run() {
            if (popupWindow != null) {
                Activity activity = activityRef.get();
                //检查activity是否存活，避免弹窗Window泄露
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                popupWindow.dismiss();
            }
        }
    }

    public TopMessagePopup(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void show(final TopMessage message) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        int height = DensityUtils.dpToPx(activity, 75);
        int hor = DensityUtils.dpToPx(activity, 6.3f);
        // Leaves a margin of hor on each side. For example, at a density where hor is 19 px, a
        // 1080 px screen gives a width of 1042 px.
        int width = ScreenUtil.getScreenWidth(activity) - (2 * hor);

        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        // 页面内容的根布局，作为弹窗的锚点
        View contentRootView = contentView.getChildAt(0);

        // If the content frame has no child yet, there is nothing to anchor to and nothing is
        // shown.
        if (contentRootView == null) {
            return;
        }

        // Inflated with a null parent, so the popup's size comes from the PopupWindow constructor
        // rather than the layout's root parameters.
        View contentPopupView = LayoutInflater.from(activity).inflate(R.layout.layout_top_message, null);
        final PopupWindow popup = new PopupWindow(contentPopupView,
                width, height);

        // 设置动画
        popup.setAnimationStyle(R.style.popup_window_anim_style);
        popup.showAtLocation(contentRootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 设置是否允许点击PopupWindow之外的地方取消此PopupWindow
        popup.setTouchable(true);
        popup.setOutsideTouchable(false);

        bindViews(popup, contentPopupView, message);

        //5 秒钟后窗口自动消失
        dismissTask = new DismissTask(popup);
        handler.postDelayed(dismissTask, 5 * 1000L);
    }

    private void bindViews(final PopupWindow popup, View v, final TopMessage message) {
        ImageView imgAvatar = (ImageView) v.findViewById(R.id.img_top_message);
        final Button btnInviteRelation = (Button) v.findViewById(R.id.btn_top_message);
        TextView txtTitle = (TextView) v.findViewById(R.id.txt_message_title);
        TextView txtSubTitle = (TextView) v.findViewById(R.id.txt_message_desc);

        message.loadImage(imgAvatar);
        txtTitle.setText(message.getTitle());
        txtSubTitle.setText(message.getDescription());

        // With no button text, the button is hidden and no click handling is bound here, so the
        // popup closes only through the timer.
        if (TextUtils.isEmpty(message.getButtonText())) {
            btnInviteRelation.setVisibility(View.GONE);
        } else {
            btnInviteRelation.setVisibility(View.VISIBLE);
            btnInviteRelation.setText(message.getButtonText());
            btnInviteRelation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels auto-dismiss before closing manually.
                    if (dismissTask != null) {
                        handler.removeCallbacks(dismissTask);
                        dismissTask = null;
                    }
                    popup.dismiss();

                    // The message's action runs after the popup is already dismissed. In
                    // BaseTopMessage that means the click report followed by navigation or a
                    // friend accept.
                    if (message.getClickListener() != null) {
                        message.getClickListener().onClick(v);
                    }
                }
            });
        }
    }


}
