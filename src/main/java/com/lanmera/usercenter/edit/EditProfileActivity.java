/*
 * Collects an avatar, nickname, birthday and gender and submits them through ProfileEditPresenter.
 * Every field edit writes into one shared ProfileInfo and recolours the submit button after a
 * validation that shows no toast. Pressing submit validates again, this time with a toast, and
 * saves only if that passes. The avatar comes back from ChooseUploadImageActivity as an uploaded
 * URL in onActivityResult. Saving, skipping and going back all end by opening the home route.
 */
package com.lanmera.usercenter.edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmera.app.GlideHelper;
import com.lanmera.base.mvp.base.BaseActivity;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.router.core.Router;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.util.dialog.BirthdayPickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditProfileActivity extends BaseActivity implements ProfileEditContract.View2 {


    private View maleCheck;
    private View femaleCheck;
    private TextView birthdayView;
    private View submitButton;
    private EditText nickNameInput;
    private CircleImageView avatarView;

    /**
     * Bound to this activity as its view in registerPresenters; saveProfile reports back through
     * onProfileSaved or showError.
     */
    private ProfileEditContract.Presenter presenter =
            new ProfileEditPresenter();
    /**
     * Holds the form's values. The listeners and onActivityResult write into it, validateInput
     * reads it, and submit sends the whole object.
     */
    private ProfileInfo profileInfo = new ProfileInfo();

    @Override
    protected int getTitleBarResId() {
        return R.id.title_bar;
    }

    @Override
    protected void registerPresenters(PresenterBinder binder) {
        binder.bind(presenter, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        StatisticReporter.report("手机号登录填写资料页", "READY", null);
        setupNavigation();

    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }


    /**
     * Runs the normal back handling first and then opens the home route; the title bar buttons and
     * a successful save also leave through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Router.open("xgame://migo.com/home");
    }

    @Override
    public void setupNavigation() {
        super.setupNavigation();
        avatarView = (CircleImageView) findViewById(R.id.update_head_image);
        nickNameInput = (EditText) findViewById(R.id.nick_name);
        maleCheck = findViewById(R.id.male_check);
        femaleCheck = findViewById(R.id.female_check);
        submitButton = findViewById(R.id.edit);

        birthdayView = (TextView) findViewById(R.id.birthday);

        getTitleBar()
                .setLeftClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onBackPressed();
                            }
                        }
                )
                .setRightClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Skip records its own click event and then leaves the same way as
                                // back, without saving anything.
                                trackSkip();
                                onBackPressed();
                            }
                        }
                );
        nickNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field's full text, so profileInfo matches what is shown; an emptied
                // field leaves an empty string, which validateInput treats as missing.
                profileInfo.nickName = nickNameInput.getText().toString();
                refreshSubmitButton();
            }
        });
        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBirthdayPicker();
            }
        });
        femaleCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);
                maleCheck.setSelected(false);
                // Gender is coded 2 for female and 1 for male. The two views act as a radio pair
                // by clearing each other's selected state.
                profileInfo.gender = 2;
            }
        });
        maleCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);
                femaleCheck.setSelected(false);
                profileInfo.gender = 1;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackSubmit();
                if (validateInput(true)) {
                    // The 3 is passed through as the type that ProfileEditPresenter hands to
                    // LoginHelper.getLoginPlatform.
                    presenter.saveProfile(profileInfo, 3);
                }
            }
        });
        // The request code lets onActivityResult pick out the avatar result.
        avatarView.setOnClickListener((v) -> ChooseUploadImageActivity.launch(this, REQUEST_CODE_EDIT_AVATAR));
        // Male is preselected so gender always has a value; validateInput does not check it.
        profileInfo.gender = 1;
        maleCheck.setSelected(true);
    }

    private void showBirthdayPicker() {
        // The picker opens on 2000-01-01. The chosen date string is stored as given and shown
        // unchanged in birthdayView.
        final BirthdayPickerDialog dialog = new BirthdayPickerDialog.Builder(this)
                .setDate("2000-01-01")
                .create();
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                profileInfo.birthday = dialog.getDate();
                birthdayView.setText(profileInfo.birthday);
                refreshSubmitButton();
            }
        });
        dialog.showPicker();
    }


    /**
     * Only the background changes: blue when all required fields are filled and gray otherwise.
     * The button stays clickable either way, and submit validates again.
     */
    private void refreshSubmitButton() {
        if (validateInput(false)) {
            submitButton.setBackgroundResource(R.drawable.shape_rectangle_deep_blue);
        } else {
            submitButton.setBackgroundResource(R.drawable.shape_rectangle_gray);
        }
    }

    /**
     * Checks the avatar URL, then the nickname, then the birthday, and keeps only the first
     * missing one. So with an avatar set but no nickname or birthday, the message names the
     * nickname. hint decides whether that message is shown as a toast.
     */
    private boolean validateInput(boolean hint) {
        String errorMsg = null;
        if (TextUtils.isEmpty(profileInfo.avatarUrl)) {
            errorMsg = getString(R.string.input_head_msg);
        }

        if (errorMsg == null && TextUtils.isEmpty(profileInfo.nickName)) {
            errorMsg = getString(R.string.input_nick_name_msg);
        }

        if (errorMsg == null && TextUtils.isEmpty(profileInfo.birthday)) {
            errorMsg = getString(R.string.input_birthday_msg);
        }

        if (errorMsg != null) {
            if (hint) {
                ToastUtils.showToast(this, errorMsg);
            }
            return false;
        }
        return true;
    }


    @Override
    public void onProfileSaved() {
        Router.open("xgame://migo.com/home");
        ToastUtils.showToast(this, R.string.edit_profile_success);
        onBackPressed();
    }

    @Override
    public void showError(String msg) {
        // The server message is formatted into the failure string; the form keeps its values so
        // the user can submit again.
        ToastUtils.showToast(this, getString(R.string.edit_profile_failed, msg));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. Anything without a non-empty URL, including a null
        // intent, is ignored and leaves the previous avatar in place.
        if (requestCode == REQUEST_CODE_EDIT_AVATAR) {
            String imageUrl = ChooseUploadImageActivity.extractImageUrl(data);
            if (!TextUtils.isEmpty(imageUrl)) {
                // Glide shows default_avatar while loading and on failure; profileInfo takes the
                // URL whether or not the image loads.
                GlideHelper.getXgameManager(avatarView.getContext())
                        .load(imageUrl)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(avatarView);
                profileInfo.avatarUrl = imageUrl;
                refreshSubmitButton();
            }
        }
    }


    private void trackSkip() {
        trackClick(null, "资料页skip按钮", "右上角");
    }

    private void trackSubmit() {
        trackClick(null, "资料页提交按钮", "手机号登录填写资料页");
    }

    /**
     * All click events here share the same event type, element type and page name; only the link
     * name and location vary.
     */
    private void trackClick(String businessType, String linkName, String linkLocation) {
        StatisticReporter.reportEvent("CLICK",
                businessType, linkName,
                "btn", "跳转链接", "手机号登录填写资料页", linkLocation, null);
    }

    private static final int REQUEST_CODE_EDIT_AVATAR = 2222;
}
