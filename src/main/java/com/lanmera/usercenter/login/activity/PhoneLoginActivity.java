/*
 * Runs phone-number login: the user types a number, asks for a verification code, then logs in
 * through the base class's presenter. setupNavigation looks up the views and must run before
 * trackPhoneLoginClick, which attaches listeners to them. Each text change recomputes which
 * buttons are enabled. A CountdownHandler keeps the code button disabled for about a minute after
 * a request, sharing the codeSending flag with that check. Both helper classes hold the activity
 * through weak references, and onDestroy detaches the handler.
 */
package com.lanmera.usercenter.login.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmera.account.view.PhoneNumberEditText;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.usercenter.login.base.LoginActivity;

import java.lang.ref.WeakReference;

public class PhoneLoginActivity extends LoginActivity {

    private EditText verificationEdit;
    private EditText phoneEdit;
    private TextView getVerificationView;
    private Button loginButton;
    /**
     * Created with the activity; onDestroy clears its reference and then nulls this field.
     */
    private CountdownHandler countdownHandler = new CountdownHandler(this);
    /**
     * True from a code request until the countdown ends; while it is set, input changes do not
     * re-enable the code button.
     */
    private boolean codeSending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        // Sends the page-ready event once per onCreate.
        StatisticReporter.reportPageEvent("手机号登录页", "READY", null);
        // Keeps the keyboard shown when the window gets focus, so the number field is ready for
        // typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        reportLogin("手机登录页", "手机号登录页", "手机号登录页", "手机号登录页首次登录成功");
        setupNavigation();
        trackPhoneLoginClick();
    }

    @Override
    public void setupNavigation() {
        // Lets the base class do its own setup first, then caches the four views this screen
        // drives.
        super.setupNavigation();
        verificationEdit = (EditText) findViewById(R.id.input_verification);
        phoneEdit = (EditText) findViewById(R.id.input_phone);
        getVerificationView = (TextView) findViewById(R.id.get_verification);
        loginButton = (Button) findViewById(R.id.login);
    }

    private void trackPhoneLoginClick() {
        // Both fields share the same watcher logic, so editing either one re-runs
        // buildRemarkParams.
        phoneEdit.addTextChangedListener(new PhoneTextWatcher<PhoneLoginActivity>(this));
        verificationEdit.addTextChangedListener(new PhoneTextWatcher<PhoneLoginActivity>(this));
        ((PhoneNumberEditText) phoneEdit).setHandlerClick(new PhoneNumberEditText.TouchListener() {
            @Override
            protected void onTap() {
                // Reports a tap on the number field. The cast above requires the layout's
                // input_phone view to be a PhoneNumberEditText.
                reportPhoneInputClick();
            }
        });
        ((CheckBox) findViewById(R.id.cb_userProtocol)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                protocolAgreed = isChecked;
            }
        });
        findViewById(R.id.privacy).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.fb_acc).setOnClickListener(this);
        findViewById(R.id.google_acc).setOnClickListener(this);
        getVerificationView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    protected void showLoadError() {
        // Both values are trimmed before the request, while buildRemarkParams counts the untrimmed
        // lengths.
        String phone = phoneEdit.getText().toString().trim();
        String verification = verificationEdit.getText().toString().trim();
        loginButton.setText(R.string.logining_text);
        // Disabling the button blocks repeat submissions while the request runs.
        loginButton.setEnabled(false);
        presenter.loginWithPhone(phone, verification);
    }

    private void trackFacebookClick() {
        // Order: report the click, start the countdown, then request a code for the trimmed
        // number. The countdown starts before the request is sent.
        reportVerificationStatistics();
        trackGoogleClick();
        presenter.requestVerificationCode(phoneEdit.getText().toString().trim());
    }

    @Override
    protected void reportLogin(String loginPage, String referrer1, String referrer2, String loginSuccess) {
        this.loginPage = loginPage;
        // Only stores the labels in base-class fields; no event is sent from here.
        statPage = referrer1;
        statReferrer = referrer2;
        loginResultLabel = loginSuccess;
    }

    private void trackGoogleClick() {
        // The button is disabled and codeSending is set before the first tick, so text changes
        // cannot re-enable it mid-countdown.
        getVerificationView.setEnabled(false);
        codeSending = true;
        // Message 0 is handled at once, so the first count shows without delay.
        countdownHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onLoginStart() {
        super.onLoginStart();
        // After the base class reacts, the button label changes and the button states are
        // recomputed from the current input.
        loginButton.setText(R.string.login_in);
        buildRemarkParams();
    }

    /**
     * Sets button states from input lengths. A 10-character number enables the code button unless
     * a countdown runs, and a 10-character number plus a 6-character code also enables login.
     * Example: a number of 10 and a code of 4 characters gives code button on, login off. A number
     * of 9 turns both off, even mid-countdown. Lengths are taken from the raw text, so every
     * character counts.
     */
    private void buildRemarkParams() {
        int n = phoneEdit.getText().toString().length();
        int n2 = verificationEdit.getText().toString().length();
        if (n == 10 && n2 == 6) {
            loginButton.setEnabled(true);
            if (!codeSending)
                getVerificationView.setEnabled(true);
        } else if (n == 10) {
            if (!codeSending)
                getVerificationView.setEnabled(true);
            loginButton.setEnabled(false);
        } else {
            getVerificationView.setEnabled(false);
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles each click first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.get_verification:
                trackFacebookClick();
                break;
            case R.id.fb_acc:
                this.onLoginTypeSelected(2);
                break;
            case R.id.google_acc:
                this.onLoginTypeSelected(1);
                break;
            case R.id.login:
                // The login button passes code 3, where Facebook and Google pass 2 and 1.
                this.onLoginTypeSelected(3);
                break;
            case R.id.iv_back:
                // Goes through onBackPressed, so the back arrow and system back both return to the
                // entry screen.
                onBackPressed();
                break;
            case R.id.privacy:
                Router.open("https://portal.example/privacy");
                break;

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
        // space hides the keyboard.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public boolean isTrackingEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Clearing the weak reference makes any pending tick find no activity, so the countdown
        // chain stops without touching dead views.
        super.onDestroy();
        countdownHandler.clearActivity();
        countdownHandler = null;
    }

    private void reportVerificationStatistics() {
        trackClick(null, "获取验证码");
    }

    private void reportPhoneInputClick() {
        trackClick("tel", "手机号输入框");
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: it opens the entry login route and finishes, instead
        // of simply popping this screen.
        Router.open("xgame://migo.com/login");
        finish();
    }

    /**
     * Drives the code-button countdown with message 0. Each tick shows secondsLeft with the
     * seconds suffix, decrements it and schedules the next tick one second later. Trace: ticks
     * show 59 down to 0, about 60 seconds. The tick at -1 then re-enables the button, restores its
     * text, clears codeSending and resets secondsLeft to 59 for the next request.
     */
    private static class CountdownHandler extends Handler {

        private int secondsLeft = 59;

        private WeakReference<PhoneLoginActivity> activityRef;

        public CountdownHandler(PhoneLoginActivity activity) {
            activityRef = new WeakReference<PhoneLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhoneLoginActivity activity = activityRef.get();
            // Other message codes, and ticks after the activity is gone, do nothing. In both cases
            // no next tick is scheduled, which ends the chain.
            if (msg.what == 0 && activity != null) {
                if (secondsLeft == -1) {
                    activity.getVerificationView.setEnabled(true);
                    activity.codeSending = false;
                    activity.getVerificationView.setText(R.string.get_verification_code);
                    secondsLeft = 59;
                } else {
                    activity.getVerificationView.setText(secondsLeft-- + activity.getString(R.string.time_second));
                    sendEmptyMessageDelayed(0, 1000L);
                }
            }
        }

        public void clearActivity() {
            activityRef.clear();
        }
    }

    /**
     * Re-runs buildRemarkParams after every edit of the field it is attached to. The activity is
     * held weakly, so the watcher does not keep it alive.
     */
    private static class PhoneTextWatcher<T> implements TextWatcher {

        private WeakReference<PhoneLoginActivity> activityRef;

        public PhoneTextWatcher(PhoneLoginActivity activity) {
            activityRef = new WeakReference<PhoneLoginActivity>(activity);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (activityRef.get() != null) {
                activityRef.get().buildRemarkParams();
            }
        }
    }
}
