/*
 * Sends a follow-up reply to a report, made of text, chosen images or both. setupToolbar reads the
 * ReplyInfo from the intent, and onUploaded later fills it with the reply text and image URL. A
 * tap on the toolbar's right text checks the input, shows progress and, when images are chosen,
 * uploads them through UploadImagesTask. Its success callback, onUploaded, then submits the reply;
 * with no images, onUploaded is called directly with an empty URL. A successful submit returns
 * RESULT_OK and closes the page, while a failed upload or submit only hides the progress.
 */
package com.lanmera.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.lanmera.base.ServiceLocator;
import com.lanmera.common.util.DensityUtils;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.migo.R;
import com.lanmera.setting.api.UploadImagesTask;
import com.lanmera.setting.bean.ReplyInfo;
import com.lanmera.setting.view.NetImageView;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.base.mvp.result.PackHandler;
import com.lanmera.ui.activity.ImageSelectorActivity;
import com.lanmera.ui.activity.ToolbarActivity;
import com.lanmera.util.IdSequence;

import java.util.Map;

/**
 * 举报回复页面
 */
public class ReportReplyActivity extends ToolbarActivity implements UploadImagesTask.UploadCallback {

    /**
     * Key under which the caller puts the Serializable ReplyInfo that setupToolbar reads.
     */
    public static String EXTRA_REPLY_INFO = "intent_reply_info";

    /**
     * Carries the report and user ids from the caller. onUploaded writes the reply text and image
     * URL into it just before submitting.
     */
    private ReplyInfo replyInfo;
    /**
     * Image paths returned by the picker. It stays null until the first pick, and each pick
     * replaces it rather than appending to it.
     */
    private String[] selectedImages;
    /**
     * Non-null while an upload is running. onRightTextClick only creates a task when this is
     * null, so repeated taps do not start a second upload.
     */
    private UploadImagesTask uploadTask;

    @BindView(R.id.iv_add_photos)
    ImageView mIvAddPhotos;
    @BindView(R.id.tv_report_reply_limit)
    TextView mTvReportReplyLimit;
    @BindView(R.id.ll_selected_photos)
    LinearLayout mLlSelectedPhotos;
    @BindView(R.id.rl_info)
    RelativeLayout mRlInfo;
    @BindView(R.id.et_report_reply_content)
    EditText mEtReportReplyContent;

    /**
     * Raw handler for the submit response. Success hides the progress and finishes with RESULT_OK;
     * the JsonObject cast in onSuccess2 is never read.
     */
    private PackHandler replyCallback = new PackHandler() {
        @Override
        protected void onSuccess2(Object data) {
            handleResult((JsonObject)data);

        }
        protected void handleResult(JsonObject response) {
            hideLoading2();
            finishWithResult();

        }
        @Override
        protected void onError(String code) {
            hideLoading2();
        }
        @Override
        protected void onFinish() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_reply);
        ButterKnife.bind(this);
        setupToolbar();
    }

    /**
     * super.onBackPressed runs first. A running upload is then cancelled with cancel(true), the
     * field is cleared and the progress is hidden.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
            hideLoading2();
        }
    }

    /**
     * Sets the right-hand toolbar text whose taps reach onRightTextClick, reads ReplyInfo from the
     * intent, then sends the page view, which needs that ReplyInfo.
     */
    private void setupToolbar() {
        setRightTextColor(R.color.color_0033ff);
        setRightText(0, appContext.getString(R.string.report_reply_right_title));

        final Intent intent = getIntent();
        if (intent != null) {
            replyInfo = (ReplyInfo) intent.getSerializableExtra(EXTRA_REPLY_INFO);
        }
        trackPageView();
    }

    @Override
    protected void onRightTextClick(View view) {
        super.onRightTextClick(view);
        if (setupNavigation()) {
            showLoading2(); // 显示进度
            if (selectedImages != null && selectedImages.length > 0) {
                if (uploadTask == null) {
                    uploadTask = new UploadImagesTask(this);
                    uploadTask.execute(new String[][]{selectedImages});
                }
            } else {
                onUploaded("");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IdSequence.IdKinds.REQUEST_PICK_IMAGES) {
            if (resultCode == ImageSelectorActivity.RESULT_IMAGES_SELECTED) { // 选图成功
                if (data == null) return;
                String[] images = data.getStringArrayExtra("images");
                if (images != null) {
                    selectedImages = images;
                    showSelectedPhotos(images);
                }
            }
        }
    }

    /**
     * Rebuilds the thumbnail row from scratch. It hides the limit text, shows the row and removes
     * old thumbnails, then adds one center-cropped 30dp-square NetImageView per path with a 10dp
     * right margin. A null array leaves the row visible but empty.
     */
    private void showSelectedPhotos(String[] photos) {
        int count = photos == null ? 0 : photos.length;
        mTvReportReplyLimit.setVisibility(View.GONE);
        mLlSelectedPhotos.setVisibility(View.VISIBLE);
        mLlSelectedPhotos.removeAllViews();

        final Context context = this;
        NetImageView imageView;
        LinearLayoutCompat.LayoutParams lp;
        for (int i = 0; i < count; i++) {
            imageView = new NetImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            lp = new LinearLayoutCompat.LayoutParams(
                    DensityUtils.dp2px(context, 30.0F),
                    DensityUtils.dp2px(context, 30.0F)
            );
            lp.rightMargin = DensityUtils.dp2px(context, 10.0F);
            imageView.setLayoutParams(lp);
            imageView.setImageUrl(photos[i]);
            mLlSelectedPhotos.addView(imageView);
        }
    }

    /**
     * Passes the ReplyInfo fields in the order replyReport takes them; the response goes to
     * replyCallback.
     */
    private void submitReply(ReplyInfo param) {
        ServiceLocator
                .getSettingService()
                .replyReport(
                        param.reportId,
                        param.userId,
                        param.targetUserId,
                        param.replyId,
                        param.replyContent,
                        param.imageUrl
                )
                .enqueue(replyCallback);
    }

    /**
     * Returns false and shows a tip only when the text is empty and no image is chosen; either one
     * alone is enough. Text made only of spaces passes, because TextUtils.isEmpty checks length
     * only.
     */
    private boolean setupNavigation() {
        boolean valid = true;
        if (TextUtils.isEmpty(mEtReportReplyContent.getText().toString())
                && (selectedImages == null || selectedImages.length == 0)) {
            ToastUtils.show(this, R.string.report_tip_1);
            valid = false;
        }
        return valid;
    }

    /**
     * RESULT_OK is set with an empty intent before finish, so the caller's onActivityResult
     * receives it.
     */
    private void finishWithResult() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onUploaded(String url) {
        uploadTask = null;
        replyInfo.replyContent = mEtReportReplyContent.getText().toString();
        replyInfo.imageUrl = url;
        submitReply(replyInfo);
    }

    /**
     * Only hides the progress and drops the task, so the next tap uploads again; nothing is
     * submitted.
     */
    @Override
    public void onUploadFailed() {
        uploadTask = null;
        hideLoading2();
    }

    /**
     * Opens the image picker under REQUEST_PICK_IMAGES; the chosen paths come back in
     * onActivityResult.
     */
    @OnClick({R.id.iv_add_photos})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_add_photos:
                startActivityForResult(new Intent(this, ImageSelectorActivity.class), IdSequence.IdKinds.REQUEST_PICK_IMAGES);
                break;
        }
    }

    /**
     * Adds the report id from replyInfo as an extra, which is why setupToolbar reads the intent
     * before calling this.
     */
    private void trackPageView() {
        final PageViewReport report = new PageViewReport();
        report.setUrl("举报继续反馈页");
        Map args = new ArrayMap<>();
        args.put("report_id", String.valueOf(replyInfo.reportId));
        report.setExtras(args);
        report.report();
    }

}
