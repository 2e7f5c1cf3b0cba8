/*
 * Shows the entry login screen with Facebook, Google and phone options. onCreate inflates the
 * layout, stores the page labels through reportLogin, wires the clickable views to onClick and
 * asks for permissions, closing the screen if they are refused. Facebook and Google clicks go to
 * the base class's onLoginTypeSelected with codes 2 and 1. The phone option routes to the phone
 * login screen and closes this one. A flag shared by onResume and onStop limits the page-ready
 * event to once per visible session.
 */
package com.lanmera.usercenter.login.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.util.PermissionUtils;

import java.util.List;

@SuppressLint("Registered")
public class LoginActivity extends com.lanmera.usercenter.login.base.LoginActivity {

    /**
     * True means the next onResume should send the page-ready event. It starts true so the first
     * resume reports, and onStop sets it back to true.
     */
    private boolean hasReportedAppearTrack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ulogin);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Fills the base-class page and result labels during creation, before any login choice can
        // be made.
        reportLogin("登录页", "登录页", "登录页", "首次登录成功");
        setupNavigation();
        trackPhoneLoginClick();
        // Denial finishes this activity, so the screen does not stay open when the requested
        // permissions are refused.
        PermissionUtils.requestPermission(this, 1, false, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                StatisticReporter.onPermissionsGranted();
            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever) {
                LoginActivity.this.finish();
            }
        });
    }

    /*
     * 登录页有点击手机号登陆，Facebook登陆，Google登陆，服务条款
     * */
    private void trackPhoneLoginClick() {
        findViewById(R.id.privacy).setOnClickListener(this);
        findViewById(R.id.fb_acc).setOnClickListener(this);
        findViewById(R.id.google_acc).setOnClickListener(this);
        findViewById(R.id.phone_acc).setOnClickListener(this);
        findViewById(R.id.ll_google).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.cb_userProtocol)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the agreement checkbox into the base-class protocolAgreed field.
                protocolAgreed = isChecked;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the switch below only adds handling for this
        // layout's views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fb_acc:
                this.onLoginTypeSelected(2);
                break;
            case R.id.google_acc:
                this.onLoginTypeSelected(1);
                break;
            case R.id.phone_acc:
                // Reports the phone-login click before leaving, then finishes so this screen is
                // not left underneath the phone login screen.
                trackFacebookClick();
                Router.open("xgame://migo.com/phonelogin");
                finish();
                break;
            case R.id.privacy:
                Router.open("https://portal.example/privacy");
                break;
            case R.id.ll_google:
                // The Google button and its surrounding row start the same Google login, with code
                // 1.
                this.onLoginTypeSelected(1);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Example: the first resume sends READY; a pause and resume without onStop sends nothing;
        // after onStop the next resume sends it again.
        if (hasReportedAppearTrack) {
            hasReportedAppearTrack = false;
            StatisticReporter.reportPageEvent("登录页", "READY", null);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        hasReportedAppearTrack = true;
        super.onStop();
    }


    /**
     * Returns false for the base-class toolbar hook, and the next override does the same for
     * tracking.
     */
    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public boolean isTrackingEnabled() {
        return false;
    }

    /*
     * 手机号登陆点击统计信息
     * */
    private void trackFacebookClick() {

        // Records the phone-login entry as a button click on the login page.
        StatisticReporter.reportClick("CLICK", "mobile", "手机号登录", "btn", "跳转链接", "登录页", "登录页", null);
    }

    /*
     * 登录页信息统计
     * */
    @Override
    protected void reportLogin(String s, String key, String referrer, String str) {
        // Only stores the labels in base-class fields; no event is sent from here.
        loginPage = s;
        statPage = key;
        statReferrer = referrer;
        loginResultLabel = str;
    }
}
