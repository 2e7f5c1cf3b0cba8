/*
 * Drives login for LoginActivity. It handles third-party sign-in through a LoginType whose
 * AccountInfo comes back to onAccountInfo, and phone login with a verification code, plus the
 * request for that code. Both login paths send a user-center request with a LoginResultObserver.
 * On a result with a user, the observer saves it through the ServerLoginHandler model and reports
 * success; an error is reported as failure. The stored loginType picks the platform code sent and
 * the type saved, so setLoginType should run first, otherwise the default Facebook code is used.
 */
package com.lanmera.usercenter.login;

import android.content.Intent;
import android.text.TextUtils;

import com.lanmera.account.AccountManager;
import com.lanmera.account.api.ServerLoginResult;
import com.lanmera.app.XgameApplication;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.mvp.base.Cancellable;
import com.lanmera.base.mvp.base.MvpPresenter;
import com.lanmera.common.api.ApiCallback;
import com.lanmera.migo.R;
import com.lanmera.push.PushHelper;
import com.lanmera.statistic.StatisticManager;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.usercenter.login.base.LoginActivity;
import com.lanmera.usercenter.login.base.LoginType;
import com.lanmera.usercenter.login.event.LoginFlag;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Login mvpPresenter wrapper
 */
public class LoginPresenter extends MvpPresenter<LoginActivity, ServerLoginHandler>
        implements LoginCallback {

    /**
     * Current platform sign-in, kept so activity results and detachView can reach it. It is null
     * until startLogin runs.
     */
    private LoginType loginMethod;
    /**
     * Local login type code. The default 2 maps to platform code 7.
     */
    private int loginType = 2;
    /**
     * Phone number saved with the login result. loginWithPhone sets it, and onAccountInfo blanks
     * it, so a third-party login stores no phone.
     */
    private String phone;

    @Override
    protected ServerLoginHandler createModel() {
        return cancelPendingRequests();
    }

    protected ServerLoginHandler cancelPendingRequests() {
        super.createModel();
        return new ServerLoginHandler();
    }

    public void startLogin(int type) {
        // Throws IllegalArgumentException for types other than 1 and 2. LoginType.login stores
        // this presenter as its callback, so results arrive in onAccountInfo and failures in
        // onLoginFailed.
        loginMethod = LoginHelper.createLoginType(type);
        loginMethod.login(this);
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    @Override
    public void onAccountInfo(AccountInfo accountInfo) {
        getView().showLoading();
        phone = "";
        // The platform code is concatenated into a String. For example, loginType 1 sends "8".
        addRequest(ServiceLocator.getUserCenterService().loginByThirdAccount(
                accountInfo.getAccessToken(), accountInfo.getOpenId(),
                LoginHelper.getLoginPlatform(loginType) + "", accountInfo.getUserId()
        ).enqueue(new LoginResultObserver()));
    }

    public void loginWithPhone(String phone, String verificationCode) {
        this.phone = phone;
        Map<String, String> params = new HashMap<>();
        params.put("type", LoginHelper.getLoginPlatform(loginType) + "");
        params.put("phone", phone);
        params.put("verification", verificationCode);
        addRequest(ServiceLocator.getUserCenterService().phoneLogin(params)
                .enqueue(new LoginResultObserver()));
    }

    public void requestVerificationCode(String phone) {
        Map<String, String> params = new HashMap<>();
        // Always requests with platform code 3 (phone), whatever loginType holds.
        params.put("type", LoginHelper.getLoginPlatform(3) + "");
        params.put("phone", phone);

        ServiceLocator.getUserCenterService().getVerificationCode(params)
                .enqueue(new ApiCallback<ServerLoginResult>() {
                    @Override
                    public void onSuccess(ServerLoginResult rsp, boolean completed) {
                        if (rsp != null) {
                            // Only code 200 counts as sent. Otherwise the server message is shown
                            // when non-empty, else the generic failure string.
                            if (rsp.getCode() == 200) {
                                StatisticReporter.reportEvent(null, "手机登录页", "登录事件", "短信验证码发送成功", null, null);
                                getView().showToastResId(R.string.send_verification_code_success);
                            } else {
                                if (TextUtils.isEmpty(rsp.getMsg())) {
                                    getView().showToastResId(R.string.send_verification_code_fail);
                                } else {
                                    getView().showToast(rsp.getMsg());
                                }
                            }
                        } else {
                            getView().showToastResId(R.string.send_verification_code_fail);
                        }
                    }

                    @Override
                    public void onFailure(ServerLoginResult error, boolean completed) {
                        getView().showToastResId(R.string.send_verification_code_fail);
                    }
                });
    }

    /**
     * login successful
     *
     * @param loginType login type code
     * @param newUser   new user
     */
    public void onLoginSuccess(int loginType, boolean newUser) {
        // Called only after ServerLoginHandler has saved the result. The account is marked logged
        // in before LoginFlag(true) is posted and the view navigates.
        AccountManager.getInstance().markLoggedIn();
        PushHelper.onLogin();
        EventBus.getDefault().post(new LoginFlag(true));
        getView().onLoginSuccess(loginType, newUser);
        StatisticManager.setUserPolicy(XgameApplication.getContext(), 1);
    }

    /**
     * login failed
     *
     * @param loginType login type code
     * @param error     error message
     */
    public void onLoginFailed(int loginType, String error) {
        EventBus.getDefault().post(new LoginFlag(false));
        getView().onLoginFailure(loginType, error);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays null on the phone path, where no LoginType is created, so results are then
        // ignored.
        if (loginMethod != null) {
            loginMethod.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        // Releases the platform sign-in once the view is detached.
        if (loginMethod != null) {
            loginMethod.release();
        }
    }

    /**
     * Login result view callback
     */
    private class LoginResultObserver extends PackPresenter<ServerLoginResult> {

        LoginResultObserver() {
        }

        @Override
        protected void onSuccess2(ServerLoginResult result) {
            handleLoginResult(result);
        }

        @Override
        protected void onError(String error) {
            onLoginFailed(loginType, error);
        }

        @Override
        protected void onFinish() {
            getView().hideLoading();
        }

        /**
         * handle login successful result
         *
         * @param result login result
         */
        protected void handleLoginResult(ServerLoginResult result) {
            // A null result, or one without a user, is neither saved nor reported as success or
            // failure.
            if (result != null && result.getUser() != null) {
                // Saved before onLoginSuccess, so AccountManager holds the new session when the
                // view routes onward.
                getModel().saveLoginResult(result, loginType, phone);
                onLoginSuccess(loginType, result.getUser().isNewUser());
            }
        }
    }
}
