/*
 * Abstract base for login screens. It binds a LoginPresenter, starts the chosen login type, shows
 * or hides the loading dialog, and reacts to the outcome with routing or toasts. Subclasses can
 * override the showLoadError and onLoginStart hooks and change the protected stat fields, and must
 * implement reportLogin. Activity results are forwarded to the presenter so a platform sign-in can
 * read them. Click, failure and new-user success events go through StatisticReporter.
 */
package com.lanmera.usercenter.login.base;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.collect.Maps;
import com.lanmera.account.view.LoadingDialogHelper;
import com.lanmera.base.mvp.base.BaseActivity;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.usercenter.login.LoginHelper;
import com.lanmera.usercenter.login.LoginPresenter;

import java.util.HashMap;
import java.util.Map;

public abstract class LoginActivity extends BaseActivity {
    private LoadingDialogHelper loadingDialog;
    /**
     * Created with the activity and bound in registerPresenters; the presenter's view calls land
     * back in this class.
     */
    protected LoginPresenter presenter = new LoginPresenter();
    /**
     * Remark sent with the success event. The default equals getLoginTypeName(2), and each
     * selection replaces it.
     */
    protected String loginRemark = "fb登录";
    /**
     * When false, choosing a login type only shows the not-agreed toast.
     */
    protected boolean protocolAgreed = true;
    protected String loginPage = "登录页";
    protected String statPage = "登录页";
    protected String statReferrer = "登录页";
    protected String loginResultLabel="首次登录成功";

    @Override
    public void setupNavigation() {
        super.setupNavigation();
        // The loading dialog exists only after setupNavigation, and showLoading and hideLoading
        // rely on it.
        loadingDialog = new LoadingDialogHelper(this);
    }

    @Override
    protected void registerPresenters(BaseActivity.PresenterBinder binder) {
        binder.bind(presenter, this);
    }

    protected void onLoginTypeSelected(int type) {
        if (protocolAgreed) {
            presenter.setLoginType(type);
            loginRemark = LoginHelper.getLoginTypeName(type);
            // Type 3 records its click and calls showLoadError, then returns before startLogin,
            // since createLoginType would throw for it.
            if (type == 2) {
                trackFacebookClick();
            } else if (type == 1) {
                trackGoogleClick();
            } else if (type == 3) {
                trackPhoneLoginClick();
                showLoadError();
                return;
            }
            presenter.startLogin(type);
        } else {
            ToastUtils.show(this, getString(R.string.not_agree_user_protocol));
        }
    }

    protected void showLoadError() {
    }

    protected void onLoginStart(){}

    public void onLoginSuccess(int loginType,boolean isNewUser) {
        onLoginStart();
        // Only new users trigger the success event. A new phone user (type 3) goes to profile
        // editing instead of home.
        if(isNewUser){
            StatisticReporter.reportEvent("LoginAction",statPage,"登录事件",loginResultLabel,buildRemarkParams(),
                    buildLoginParams("登录成功",""+ loginType,"",""));
            if(loginType== 3){
                Router.open("xgame://app.example/editprofile");
                finish();
                return;
            }
        }

        Router.open("xgame://app.example/home");
        finish();
    }


    public void onLoginFailure(int loginType, String error) {
        Log.i("logintest","   loginType="+loginType+"  error="+error);
        onLoginStart();
        // An empty or null error shows the generic failure text with an empty argument.
        if (TextUtils.isEmpty(error)) {
            ToastUtils.show(this, getString(R.string.login_fail, ""));
        } else {
            // Type 3 errors always show the verification-code message and are not tracked.
            if(loginType==3){
                ToastUtils.show(this, getString(R.string.verification_code_error_text));
            }else {
                trackLoginFailure(error, loginType, loginPage);
                String errorString;
                // Messages containing "exception" in any letter case are shown with an empty
                // detail. For example, "IOException: x" becomes "".
                if (!TextUtils.isEmpty(error) && error.trim().toLowerCase().contains("exception")) {
                    errorString = "";
                } else {
                    errorString = error;
                }
                // Checked on the raw error, so "12500" anywhere shows the
                // please_updata_google_play_service text. Shown text containing "13:", "8:" or
                // "12502:" gets no toast at all.
                if (error != null && error.contains("12500")) {
                    ToastUtils.show(this, getString(R.string.please_updata_google_play_service));
                } else if (errorString == null || !(errorString.contains("13:") ||
                        errorString.contains("8:") || errorString.contains("12502:"))) {
                    ToastUtils.show(this, getString(R.string.login_fail, errorString));
                }
            }
        }
    }

    /**
     * The first argument fills login_type and the third fills login_page; both callers here pass
     * an empty page.
     */
    private Map<String, String> buildLoginParams(String lostResult,String loginType,String statPage,String errorCode){
        Map<String, String> labelMap = Maps.newHashMap();
        labelMap.put("login_type",lostResult);
        labelMap.put("login_method",loginType);
        labelMap.put("login_page",statPage);
        labelMap.put("error",errorCode);
        return labelMap;
    }
    @Override
    public void hideLoading() {
        loadingDialog.dismissLoading();
    }

    @Override
    public void showLoading() {
        loadingDialog.showLoading(R.string.logining_text);
    }

    public void showToast(String text){
        ToastUtils.show(this,text);
    }

    public void showToastResId(int resId){
        ToastUtils.showResId(this,resId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if the activity is destroyed before setupNavigation ran.
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter passes the result on to the active LoginType, if there is one.
        presenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    //----------------------------------- stat -----------------------------

    private void trackPhoneLoginClick() {
        trackClick(null, "手机号登录页登录");
    }

    private void trackFacebookClick(){

        trackClick("facebook","fb登录");
    }

    private void trackGoogleClick() {
        trackClick("google","google登录");
    }

    protected void trackClick(String loginMethod,String remark){
        StatisticReporter.reportClick("CLICK", loginMethod,remark,"btn","跳转链接",statPage,statReferrer, null);
    }

    /**
     * The reason is reported twice: in the event map, with the type as remark, and as the error
     * entry of the login params.
     */
    protected void trackLoginFailure(String reason, int type, String page){
        Map<String, String> map = new HashMap<>(2);
        map.put("error", reason);
        map.put("remark", type+"");
        StatisticReporter.reportEvent("LoginAction",page,"登录事件","登录失败",map,
                buildLoginParams("登录失败",""+ type,"",reason));
    }


    private Map<String,String> buildRemarkParams(){
        Map<String, String> map = new HashMap<>();
        map.put("remark",loginRemark);
        return map;
    }

    protected  abstract void reportLogin(String account, String value, String label, String errorCode);
}
