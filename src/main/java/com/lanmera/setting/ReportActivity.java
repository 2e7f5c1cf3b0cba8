/*
 * Report screen for another user. It shows that user's avatar and name from intent extras, and
 * lets the reporter pick a reason, write details and attach images. Submitting checks the text,
 * shows loading, and then either sends at once with an empty image string or runs
 * UploadImagesTask. That task's callbacks, onUploaded and onUploadFailed, continue or stop the
 * submission. The reportTask field guards against a second upload: it is set when a task starts
 * and cleared on success, failure or back. progressCallback handles the server reply, and on
 * success hides loading, closes the screen and records a success event.
 */
package com.lanmera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.lanmera.account.AccountManager;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.mvp.result.PackHandler;
import com.lanmera.common.util.DensityUtils;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.migo.R;
import com.lanmera.setting.api.UploadImagesTask;
import com.lanmera.setting.view.NetCircleImageView;
import com.lanmera.setting.view.NetImageView;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.statistic.event.ReportData;
import com.lanmera.ui.activity.BaseActivity;
import com.lanmera.ui.activity.ImageSelectorActivity;

import java.util.HashMap;
import java.util.Map;

public class ReportActivity extends BaseActivity implements UploadImagesTask.UploadCallback {

    @BindView(R.id.niv_user_head)
    NetCircleImageView mNivUserHead;
    @BindView(R.id.tv_user_name)
    TextView mTvUserName;
    @BindView(R.id.rb_yellow)
    RadioButton mRbYellow;
    @BindView(R.id.rb_attack)
    RadioButton mRbAttack;
    @BindView(R.id.rb_cheap)
    RadioButton mRbCheap;
    @BindView(R.id.iv_add_photos)
    ImageView mIvAddPhotos;
    @BindView(R.id.ll_selected_photos)
    LinearLayout mLlSelectedPhotos;
    @BindView(R.id.rl_info)
    RelativeLayout mRlInfo;
    @BindView(R.id.et_report_content)
    EditText mEtReportContent;
    @BindView(R.id.tv_refuse)
    TextView mTvRefuse;
    @BindView(R.id.tv_allow)
    TextView mTvAllow;
    @BindView(R.id.tv_report_limit)
    TextView mTvReportLimit;
    @BindView(R.id.rg_report)
    RadioGroup mRgReport;

    /**
     * The reported user's id, read as a string from the "userId" extra. submitReport parses it
     * with Long.valueOf, so a missing or non-numeric extra throws there. It is also sent as
     * other_id in every tracking event.
     */
    private String userId;
    // 已选中的图片
    private String[] selectedImages;
    // 上传图片任务
    private UploadImagesTask reportTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("userId");
            String userName = intent.getStringExtra("userName");
            String userHead = intent.getStringExtra("userHead");
            mNivUserHead.setImageUrl(userHead);
            mTvUserName.setText(userName);
        }
        // The page view is recorded even without an intent, in which case other_id is null.
        trackDialogShow();
    }

    /**
     * The three radio buttons are bound here but have no case below. Their checked state is read
     * later from the group in submitReport.
     */
    @OnClick({R.id.rb_yellow, R.id.rb_attack, R.id.rb_cheap, R.id.iv_add_photos, R.id.tv_refuse, R.id.tv_allow})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_add_photos:
                Intent intent = new Intent(this, ImageSelectorActivity.class);
                // Request code 100 must match the case in onActivityResult.
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_refuse:
                // Cancel records the click and closes the screen without sending anything.
                trackOptionClick("取消");
                finish();
                break;
            case R.id.tv_allow:
                trackOptionClick("举报");
                // Only the text is required. Reason and images are optional, and a failed check
                // shows a toast without loading.
                if (validateContent()) {
                    showLoading2();
                    // With no images the upload is skipped and the report is sent at once with an
                    // empty image string.
                    if (selectedImages == null || selectedImages.length == 0) {
                        submitReport("");
                        return;
                    }

                    // During an upload, a repeated tap shows loading again but starts no second
                    // task.
                    if (this.reportTask == null) {
                        this.reportTask = new UploadImagesTask(ReportActivity.this);
                        // The varargs parameter is of type String[], so all selected paths travel
                        // as the single first argument.
                        reportTask.execute(new String[][]{selectedImages});
                    }

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The screen finishes first. A running upload is then cancelled and dropped, so its result
        // does not submit a report.
        super.onBackPressed();
        // 如果正在上传图片，取消上传
        if (this.reportTask != null) {
            this.reportTask.cancel(true);
            this.reportTask = null;
            hideLoading2();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Only the selector's own result code is accepted. A new selection replaces the
                // previous list completely.
                if (resultCode == ImageSelectorActivity.RESULT_IMAGES_SELECTED) {
                    if (data != null) {
                        String[] images = data.getStringArrayExtra("images");
                        if (images != null) {
                            this.selectedImages = images;
                            showSelectedImages(images);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 展示选中的图片
     */
    private void showSelectedImages(String[] imgData) {
        // A null array counts as zero images.
        int count = imgData == null ? 0 : imgData.length;
        // The limit hint is hidden once any selection comes back, even an empty one.
        mTvReportLimit.setVisibility(View.GONE);
        mLlSelectedPhotos.setVisibility(View.VISIBLE);
        // Old thumbnails are removed first, so choosing again does not add duplicates.
        mLlSelectedPhotos.removeAllViews();
        for (int i = 0; i < count; i++) {
            NetImageView imageView = new NetImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each thumbnail is a 30dp square with a 5dp right margin, converted to pixels by
            // DensityUtils for the current screen.
            LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(DensityUtils.dp2px(this, 30.0F), DensityUtils.dp2px(this, 30.0F));
            params.rightMargin = DensityUtils.dp2px(this, 5.0F);
            imageView.setLayoutParams(params);
            imageView.setImageUrl(imgData[i]);
            mLlSelectedPhotos.addView(imageView);
        }
    }

    /**
     * 校验举报内容
     */
    private boolean validateContent() {
        String content = mEtReportContent.getText().toString();
        // TextUtils.isEmpty only rejects null or zero length, so text made of spaces passes.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, R.string.report_tip_1);
            return false;
        }
        return true;
    }

    /**
     * 提交举报内容
     */
    private void submitReport(String imgs) {
        // This is the reporter's own account id. The reported user's id is the string field, which
        // is parsed below.
        long userId = AccountManager.getInstance().getUserId();
        // The reason sent is the label text of the checked button, so it follows the displayed
        // language; with no button checked it is empty.
        RadioButton rb = (RadioButton) mRgReport.findViewById(mRgReport.getCheckedRadioButtonId());
        String reportReason = rb == null ? "" : rb.getText().toString();
        String reportDetail = mEtReportContent.getText().toString();
        ServiceLocator.getSettingService().report(userId, Long.valueOf(this.userId),
                reportReason, reportDetail, imgs)
                .enqueue(this.progressCallback);
    }

    @Override
    public void onUploaded(String imgPaths) {
        // All uploaded paths arrive as one string and are passed to the API unchanged. The
        // finished task is dropped, so a submit after a failed report uploads again.
        this.reportTask = null;
        submitReport(imgPaths);
    }

    @Override
    public void onUploadFailed() {
        // Only the loading indicator is hidden here; no message is shown and the screen stays
        // open. The finished task is dropped, so a later submit creates a new one.
        this.reportTask = null;
        hideLoading2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressCallback != null) {
            progressCallback = null;
        }
    }

    /**
     * 请求回调
     */
    private PackHandler progressCallback = new PackHandler() {
        @Override
        protected void onSuccess2(Object result) {
            // The reply is cast to JsonObject; a result of another type throws ClassCastException.
            // handleResult does not read its contents.
            handleResult((JsonObject) result);
        }

        protected void handleResult(JsonObject result) {
            hideLoading2();
            finish();
            // 成功
            trackReportSuccess();
        }

        @Override
        protected void onError(String errorMsg) {
            // A failed request only hides loading. The screen stays open, and since reportTask is
            // already null, a new submit uploads again.
            hideLoading2();
        }

        @Override
        protected void onFinish() {
        }
    };


    /**
     * Records that the report screen was shown, with the reported user's id as other_id.
     */
    private void trackDialogShow() {
        PageViewReport pageViewReport = new PageViewReport();
        pageViewReport.setUrl("举报弹窗");
        Map<String, String> map = new ArrayMap<>();
        map.put("other_id", userId);
        pageViewReport.setExtras(map);
        pageViewReport.report();
    }

    /**
     * pageName is the label of the tapped button, "取消" or "举报". It is sent with the reported
     * user's id.
     */
    private void trackOptionClick(String pageName) {
        ReachReport.Builder builder = new ReachReport.Builder();
        builder.withEventType("CLICK")
                .withElementType("btn")
                .withPageName(pageName)
                .withTitle("跳转链接")
                .withExtra2("举报弹窗")
                .withExtra1("举报弹窗")
                .setReachType(1);
        Map<String, String> params = new HashMap<>();
        params.put("other_id", userId);
        builder.withExtras(params);
        new ReachReport(builder).report();
    }

    /**
     * Called only from the success handler, after finish, so it records reports the server
     * accepted.
     */
    private void trackReportSuccess() {
        ReportData data = new ReportData();
        data.category = "举报弹窗";
        data.label = "举报成功";
        data.action = "IM事件";
        Map<String, String> params = new HashMap<>();
        params.put("other_id", userId);
        data.params = params;
        data.report();
    }
}
