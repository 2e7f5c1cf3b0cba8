/*
 * Settings screen with three on/off rows (push, Wi-Fi cache, microphone), each backed by a stored
 * flag in SwitchSettings. onCreate binds each row: it sets the row's label, copies the stored flag
 * into the row's check box, and makes the activity the row's click listener. A tap on a row
 * reaches onClick. onClick reads the stored flag again, inverts it, saves it, and only then
 * updates the check box, so the check box follows the stored value. Turning the microphone on
 * needs the allow button of a consent dialog, while turning it off happens at once.
 */
package com.lanmera.setting;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmera.app.XgameApplication;
import com.lanmera.app.AppUtils;
import com.lanmera.common.util.DeviceUtil;
import com.lanmera.common.util.NetworkUtils;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.router.core.Router;
import com.lanmera.router.core.route.RouteBuilder;
import com.lanmera.migo.R;
import com.lanmera.ui.activity.ToolbarActivity;

/**
 * 权限页面
 *
 */

public class PermissionActivity extends ToolbarActivity implements View.OnClickListener {

    private static final String TAG = AppUtils.getTag();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        setRootBackground(R.color.color_f2f2f2);
        initTitle();
        initSwitchItems();
    }


    private void initTitle() {
        setTitleRes(R.string.title_permission);
    }

    /**
     * bindSwitchItem and onClick both choose their case by the row's view id. A row added here
     * needs a matching case in both places, or its check box keeps the layout default and taps do
     * nothing.
     */
    private void initSwitchItems() {
        View pushView = findViewById(R.id.push_layout);
        bindSwitchItem(pushView, R.string.push_switch);

        View cacheView = findViewById(R.id.cache_layout);
        bindSwitchItem(cacheView, R.string.cache_switch);

        View microphoneView = findViewById(R.id.microphnoe_layout);
        bindSwitchItem(microphoneView, R.string.microphone_switch);
    }

    private boolean isPushEnabled() {
        return SwitchSettings.getPushSwitch(getApplicationContext());
    }

    private void setPushEnabled(boolean enable) {
        SwitchSettings.setPushSwitch(getApplicationContext(), enable);
    }

    private boolean isCacheEnabled() {
        return SwitchSettings.getWifiCacheSwitch(getApplicationContext());
    }

    private void setCacheEnabled(boolean enable) {
        SwitchSettings.setWifiCacheSwitch(getApplicationContext(), enable);
    }

    private boolean isMicrophoneEnabled() {
        return SwitchSettings.getMicrophoneSwitch(getApplicationContext());
    }

    private void setMicrophoneEnabled(boolean enable) {
        SwitchSettings.setMicrophoneSwitch(getApplicationContext(), enable);
    }

    @Override
    public boolean isTrackingEnabled() {
        return false;
    }

    /**
     * Each row layout must contain name_text_view and switch_check_box, or the casts or the
     * following calls fail. The check box is only given its initial value here; clicks are handled
     * on the whole row.
     */
    private void bindSwitchItem(View itemView, @StringRes int textRes) {
        TextView nameView = (TextView) itemView.findViewById(R.id.name_text_view);
        nameView.setText(textRes);
        final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.switch_check_box);

        switch (itemView.getId()) {
            case R.id.push_layout:
                checkBox.setChecked(isPushEnabled());
                break;
            case R.id.cache_layout:
                checkBox.setChecked(isCacheEnabled());
                break;
            case R.id.microphnoe_layout:
                checkBox.setChecked(isMicrophoneEnabled());
                break;
        }
        // The listener goes on the row, not on the check box, so onClick receives the row and its
        // id selects the case.
        itemView.setOnClickListener(this);
    }


    @Override
    public void onClick(final View v) {
        // v is the row registered in bindSwitchItem, so the check box is looked up inside it.
        final CheckBox checkBox = (CheckBox) v.findViewById(R.id.switch_check_box);
        boolean checked;
        switch (v.getId()) {
            case R.id.push_layout:
                // The new state is taken from storage, not from the check box. For example, a
                // stored true becomes false; that value is saved, then shown.
                checked = !isPushEnabled();
                setPushEnabled(checked);
                checkBox.setChecked(checked);
                break;
            case R.id.cache_layout:
                checked = !isCacheEnabled();
                setCacheEnabled(checked);
                checkBox.setChecked(checked);
                break;
            case R.id.microphnoe_layout:

                // Unlike push and cache, the inverted value is not saved here. Only false is saved
                // at once; true waits for the dialog.
                boolean microphoneEnabled = isMicrophoneEnabled();
                microphoneEnabled = !microphoneEnabled ;

                if (microphoneEnabled) {
                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.permission_dialog_layout);
                    // A transparent window background leaves only the dialog layout's own drawing
                    // visible.
                    dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                    // 旧版本系统上隐藏对话框标题分割线
                    if (DeviceUtil.getSdkInt() <= Build.VERSION_CODES.KITKAT) {
                        Resources resources = dialog.getContext().getResources();
                        // The platform divider id is looked up by name at runtime. If it is not
                        // found, getIdentifier returns 0 and findViewById gives null, which the
                        // check below handles.
                        int id = resources.getIdentifier("android:id/titleDivider", null, null);
                        View titleDivider = dialog.findViewById(id);
                        if (titleDivider != null) {
                            titleDivider.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }

                    // Refusing only closes the dialog. The stored flag stays false and the check
                    // box stays unchecked.
                    dialog.findViewById(R.id.tv_refuse).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.findViewById(R.id.tv_allow).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This is the only path that stores true for the microphone. The box
                            // is checked after the value is saved, so both agree.
                            setMicrophoneEnabled(true);
                            checkBox.setChecked(true);
                            dialog.dismiss();
                        }
                    });

                    // 隐私协议
                    dialog.findViewById(R.id.tv_protocol).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The privacy page opens only with a network connection. Otherwise a
                            // toast is shown and the dialog stays open.
                            boolean networkAvailable = NetworkUtils.isNetworkAvailable(XgameApplication.getAppContext());
                            if (networkAvailable) {
                                RouteBuilder routeBuilder = new RouteBuilder("http://docs.example/res/doc/privacy/en.html");
                                // The page title goes to the route as the "title" parameter, from
                                // a string resource, so it follows the app language.
                                routeBuilder.withParam("title", getString(R.string.microphone_xiaomi_protocol_hint));
                                Router.navigate(routeBuilder);
                            } else {
                                ToastUtils.show(XgameApplication.getAppContext(), R.string.chat_hint_no_network, true);
                            }
                        }
                    });

                    // Nothing is stored when the dialog is shown; the result depends on which
                    // button is tapped.
                    dialog.show();
                } else {
                    // Turning the microphone off needs no confirmation, and both the stored flag
                    // and the box are updated at once.
                    setMicrophoneEnabled(false);
                    checkBox.setChecked(false);
                }
                break;
        }
    }


}
