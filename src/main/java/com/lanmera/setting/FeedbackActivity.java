/*
 * Lets the user pick a feedback type, write a message, give a contact, attach images and submit.
 * Type selection and both text watchers feed updateSubmitState, which enables submit only when
 * content, contact and a type are all present. submit checks the contact and the network, then
 * hands a FeedbackData snapshot to FeedbackUploadTask, which uploads the images and posts the
 * feedback off the main thread. On success onPostExecute calls setupToolbar, which clears the
 * form. On failure it calls setupNavigation, which re-enables submit. Both also report statistics.
 */
package com.lanmera.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmera.account.api.AvatarResult;
import com.lanmera.app.GlideHelper;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.api.Pack;
import com.lanmera.common.util.BitmapUtils;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.NetworkUtils;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.common.util.ValidationUtils;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.activity.ImageSelectorActivity;
import com.lanmera.ui.activity.ToolbarActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**反馈界面的实现
 * bug reporting
 *
 */
public class FeedbackActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

    private final static String TAG = "FeedbackActivity";

    @BindArray(R.array.feedback_types)
    String[] mFeedbackTypes;

    @BindView(R.id.spinner)
    View mSpinner;
    @BindView(R.id.tv_feedback_type)
    TextView mTvFeedbackType;
    @BindView(R.id.iv_spinner_arrow)
    ImageView mIvSpinnerArrow;
    /**
     * Popup list anchored to mSpinner that serves as the type dropdown; it is created in
     * initSpinner.
     */
    private ListPopupWindow mTypePopup;

    @BindView(R.id.et_feedback_content)
    EditText mEtFeedbackContent;

    @BindView(R.id.layout_add_photos)
    View mIvAddPhotos;

    @BindViews({R.id.iv_selected_image_1,
                R.id.iv_selected_image_2,
                R.id.iv_selected_image_3})
    ImageView[] mIvSelectedImages;

    @BindView(R.id.selected_images_layout)
    ViewGroup mSelectedImagesLayout;

    @BindView(R.id.et_contact)
    EditText mEtContact;

    @BindView(R.id.tv_submit)
    TextView mTvSubmit;

    @BindView(R.id.tv_add_photos_hint)
    TextView mTvAddPhotosHint;

    /**
     * Index into mFeedbackTypes; -1 means no type is chosen, which keeps submit disabled.
     * onUploadFailed resets it to -1.
     */
    private int selectedTypeIndex = -1;
    /**
     * Holds every path from the last image selection, not only the three shown. It is null until
     * images are chosen and again after the form is cleared.
     */
    private String[] mImagePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        // Runs after ButterKnife.bind because every init step uses bound views or mFeedbackTypes.
        initViews();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported on every onStart, so also when the activity becomes visible again, for example
        // after returning from the image selector.
        trackPageReady();
    }

    private void initViews() {
        initTitle();
        initSpinner();
        initTextWatchers();
    }

    /**
     * 界面标题初始化
     */
    private void initTitle() {
        setTitleRes(R.string.feedback_title);
    }
    //初始化下拉框 列表弹窗
    private void initSpinner() {
        mTypePopup = new ListPopupWindow(this);
        mTypePopup.setAnchorView(mSpinner);
        // Modal, so a touch outside dismisses the popup instead of reaching the views behind it.
        mTypePopup.setModal(true);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, R.layout.feedback_spinner_item);
        adapter.addAll(mFeedbackTypes);
        mTypePopup.setAdapter(adapter);
        mTypePopup.setOnItemClickListener(this);
        // Dismissal from any source, including onItemClick and outside touches, undoes the
        // activated look set by activateSpinner.
        mTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                deactivateSpinner();
            }
        });
    }

    private void initTextWatchers() {
        // One watcher serves both text fields, and only afterTextChanged acts.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        };
        mEtFeedbackContent.addTextChangedListener(textWatcher);
        mEtContact.addTextChangedListener(textWatcher);
    }

    private void activateSpinner() {
        mIvSpinnerArrow.setActivated(true);
        mTvFeedbackType.setActivated(true);
    }

    private void deactivateSpinner() {
        mIvSpinnerArrow.setActivated(false);
        mTvFeedbackType.setActivated(false);
    }

    @OnClick(R.id.spinner)
    void onSpinnerClick() {
        // Clicking the spinner toggles the popup; the arrow and the label are activated only when
        // it opens.
        if (mTypePopup.isShowing()) {
            mTypePopup.dismiss();
        } else {
            mTypePopup.show();
            activateSpinner();
        }
    }

    /**
     * 选择反馈类型，更新显示和提交按钮状态
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An out-of-range position keeps the previous choice, but the popup is still dismissed and
        // the submit state rechecked.
        if (position >= 0 && position < mFeedbackTypes.length) {
            selectedTypeIndex = position;
            mTvFeedbackType.setText(mFeedbackTypes[position]);
        }
        mTypePopup.dismiss();

        updateSubmitState();
    }

    @OnClick(R.id.layout_add_photos)
    void addPhotos() {
        Intent intent = new Intent(FeedbackActivity.this, ImageSelectorActivity.class);
        // 1111 is the request code matched in onActivityResult.
        startActivityForResult(intent, 1111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1111:
                // Only the selector's RESULT_IMAGES_SELECTED with a non-null images array updates
                // the display; any other result keeps the current selection.
                if (resultCode == ImageSelectorActivity.RESULT_IMAGES_SELECTED && data != null) {
                    String[] images = data.getStringArrayExtra("images");
                    if (images != null) {
                        Logger.log(TAG, Arrays.toString(images));

                        showSelectedImages(images);
                    }
                }
                break;
        }
    }
    //显示选定照片
    private void showSelectedImages(String[] images) {
        // A new selection replaces the previous one entirely.
        mImagePaths = images;

        if (mImagePaths != null && mImagePaths.length > 0) {
            int i;
            // At most three thumbnails fit, and the slots past the image count are hidden. With
            // two paths, slots 0 and 1 are loaded and shown, then the second loop hides slot 2.
            for (i = 0; i < mImagePaths.length; i++) {
                if (i >= 3) {
                    break;
                }

                GlideHelper.with(this).load(mImagePaths[i]).into(mIvSelectedImages[i]);
                mIvSelectedImages[i].setVisibility(View.VISIBLE);
            }

            for (; i < 3; i++) {
                mIvSelectedImages[i].setVisibility(View.GONE);
            }

            mSelectedImagesLayout.setVisibility(View.VISIBLE);
            mTvAddPhotosHint.setVisibility(View.GONE);
        } else {
            // Null or empty input, as passed by onUploadFailed, hides the thumbnail area and
            // brings back the hint.
            mSelectedImagesLayout.setVisibility(View.GONE);
            mTvAddPhotosHint.setVisibility(View.VISIBLE);
        }
    }
    // 更新提交按钮状态
    private void updateSubmitState() {
        // Lengths are measured after trimming, so whitespace-only text counts as empty. For
        // example, content of two spaces gives 0 and keeps submit disabled.
        int inputLength = mEtFeedbackContent.getText().toString().trim().length();
        int nameLength = mEtContact.getText().toString().trim().length();
        if (inputLength > 0 && nameLength > 0 && selectedTypeIndex >= 0) {
                mTvSubmit.setEnabled(true);
        } else {
            mTvSubmit.setEnabled(false);
        }
    }
    //电话号码和邮箱的格式验证
    private boolean isValidPhone(String phone) {
        return ValidationUtils.isPhoneNumber(phone);
    }

    private boolean isValidEmail(String email) {
        return ValidationUtils.isEmail(email);
    }

    @OnClick(R.id.tv_submit)
    void submit() {
        // Precondition: selectedTypeIndex must be a valid index. updateSubmitState enables submit
        // only when it is >= 0.
        trackSubmitClick(mFeedbackTypes[selectedTypeIndex]);
        String contact = mEtContact.getText().toString();
        // The contact must pass at least one of the phone and email checks; otherwise only a toast
        // is shown and nothing is sent.
        if (!isValidPhone(contact) && !isValidEmail(contact)) {
            ToastUtils.show(this, R.string.feedback_wrong_contact, false);
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.chat_hint_no_network, false);
        } else {
            ToastUtils.show(this, R.string.feedback_submit_hint, false);
            // Disabled while the task runs so the same feedback is not sent twice. setupNavigation
            // re-enables it on failure.
            mTvSubmit.setEnabled(false);

            // The sent type is the index shifted by one and wrapped. With four types, index 0
            // sends 1, index 2 sends 3 and index 3 sends 0.
            FeedbackData me = new FeedbackData((selectedTypeIndex + 1) % mFeedbackTypes.length,
                    mEtFeedbackContent.getText().toString(), contact, mImagePaths);
            Logger.log(TAG, "submit: type=" + me.type + "(" + mFeedbackTypes[selectedTypeIndex]
                                + "), content=" + me.content + ", contact=" + me.contact
                                + ", images=" + Arrays.toString(me.imagePaths));

            new FeedbackUploadTask(this).execute(me);
        }
    }
    //反馈数据
    private static class FeedbackData {
        /**
         * Value holder passed from submit to FeedbackUploadTask; type holds the shifted code, not
         * the list index.
         */
        int type;
        String content;
        String contact;
        String[] imagePaths;

        public FeedbackData(int type, String content, String contact, String[] imagePaths) {
            this.type = type;
            this.content = content;
            this.contact = contact;
            this.imagePaths = imagePaths;
        }
    }

    /**
     * 反馈上传的异步任务
     * 先上传选定的图片，再提交反馈内容，结果回调到界面
     */
    private static class FeedbackUploadTask extends AsyncTask<FeedbackData, Void, Boolean> {

       /**
        * A static nested class holding only a weak reference, so a running task keeps no strong
        * reference to the activity.
        */
       private WeakReference<FeedbackActivity> activityRef;

        FeedbackUploadTask(FeedbackActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(FeedbackData... mes) {
            // Only the first element is used; submit always passes exactly one.
            FeedbackData me = mes[0];
            StringBuilder images = new StringBuilder();

            String[] imagePaths = me.imagePaths;
            if (imagePaths != null && imagePaths.length > 0) {
                Map<String, String> map = new ArrayMap<>();
                // Each image is Base64-encoded and uploaded on its own through uploadAvatar. An
                // image that fails to encode, returns no URL or throws is logged and skipped, and
                // the rest still upload.
                for (int i = 0; i < (imagePaths.length); i++) {
                    String str = BitmapUtils.imageToBase64(
                            imagePaths[i], null, null);
                    if (str == null) {
                        Logger.log(TAG, "imgToBase64 error");
                    } else {
                        // The map is reused, so it is cleared to send exactly one file per
                        // request.
                        map.clear();
                        map.put("file", str);
                        try {
                            AvatarResult result = ServiceLocator.getAccountService().uploadAvatar(map).execute();
                            if (result.getImageUrl() == null) {
                                Logger.log(TAG, "uploadAvatar error");
                            } else {
                                Logger.log(TAG, "uploadAvatar success: " + result.getImageUrl());
                                // URLs are joined with '#': uploads returning u1 and u2 give
                                // "u1#u2". With no successful upload the list is empty.
                                if (images.length() > 0) {
                                    images.append("#");
                                }
                                images.append(result.getImageUrl());
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, "uploadAvatar Exception");
                        }
                    }
                }
            }
            String picturelist = images.toString();
            try {
                // The feedback is posted even if every image upload failed. A non-success Pack or
                // any exception makes the task return false.
                Pack pack = ServiceLocator.getPersonalService().postFeedback(me.content, me.contact, me.type, picturelist).execute();
                if (!pack.isSuccess()) {
                    Logger.log(TAG, "postFeedback error, code = " + pack.code + ", msg = " + pack.msg);
                    return false;
                } else {
                    Logger.log(TAG, "postFeedback success");
                }
            } catch (Exception e) {
                Logger.log(TAG, "postFeedback Exception");
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The activity may be gone by now; if so the result is dropped with no toast or
            // tracking.
            if (activityRef != null && activityRef.get() != null) {
                if (result) {
                    activityRef.get().setupToolbar();
                    ToastUtils.show(activityRef.get(), R.string.feedback_posted, false);
                    Logger.log(TAG, "submit success");
                } else {
                    activityRef.get().setupNavigation();
                    ToastUtils.show(activityRef.get(), R.string.feedback_post_fail, false);
                    Logger.log(TAG, "submit error");
                }
            }
        }
    }

    @Override
    public boolean isTrackingEnabled() {
        // Overridden to return false; this activity reports its page state itself from onStart.
        return false;
    }

    // 清空已填写的反馈内容
    public void onUploadFailed() {
        // Despite its name, this runs from setupToolbar after a successful post. Emptying both
        // fields fires the text watcher, so submit ends up disabled. showSelectedImages(null)
        // drops the stored paths and shows the hint.
        mEtFeedbackContent.setText("");
        mEtContact.setText("");
        mTvFeedbackType.setText(R.string.feedback_type);
        selectedTypeIndex = -1;
        showSelectedImages(null);
    }

    /**
     * Despite its name, this is the success handler for FeedbackUploadTask: it reports success,
     * then clears the form.
     */
    public void setupToolbar() {
        trackSubmitSuccess();
        onUploadFailed();
    }

    /**
     * Despite its name, this is the failure handler for FeedbackUploadTask: it reports failure and
     * re-enables submit without clearing the input.
     */
    public void setupNavigation() {
        trackSubmitFailure();
        mTvSubmit.setEnabled(true);
    }

    /**
     * Sends the chosen type's display text as msg_type. submit calls this before checking the
     * contact, so rejected attempts are reported too.
     */
    private void trackSubmitClick(String msgType) {
        Map<String, String> extras = new HashMap<>();
        extras.put("msg_type", msgType);
        ReachReport.Builder builder = new ReachReport.Builder();
        builder.withEventType("CLICK")
                .withPageId("")
                .withPageName("反馈页提交按钮")
                .withElementType("btn")
                .withExtra1("反馈页")
                .withExtra2("反馈页")
                .withTitle("")
                .withExtras(extras);
        StatisticReporter.reportReach(builder.build());
    }

    private void trackSubmitSuccess() {
        // The success and failure events differ only in their last label.
        StatisticReporter.reportEvent(null, "反馈页", "应用使用", "反馈提交成功", null, null);
    }

    private void trackSubmitFailure() {
        StatisticReporter.reportEvent(null, "反馈页", "应用使用", "反馈提交失败", null, null);
    }

    private void trackPageReady() {
        StatisticReporter.reportPageState("反馈页", "READY", null);
    }
}
