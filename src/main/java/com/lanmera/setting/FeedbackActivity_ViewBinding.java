/*
 * Connects FeedbackActivity's fields to views inside the given source view. Clicks on the spinner,
 * the add-photos area and the submit button go to onSpinnerClick, addPhotos and submit. Every
 * lookup is required, so a missing id fails during construction. The binding also loads the
 * feedback_types string array. unbind nulls the bound view fields, detaches the three click
 * listeners and can run only once.
 */
package com.lanmera.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmera.migo.R;

/**
 * 反馈界面布置相关信息
 */
public class FeedbackActivity_ViewBinding implements Unbinder {
    private FeedbackActivity target;

    /**
     * The three clickable views are kept so unbind can remove their listeners.
     */
    private View spinnerView;
    private View addPhotosView;
    private View submitView;

    public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.spinner, "field 'mSpinner' and method 'onSpinnerClick'");
        target.mSpinner = view;
        spinnerView = view;
        // ButterKnife's DebouncingOnClickListener filters rapid repeated clicks before calling
        // doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSpinnerClick();
            }
        });//选择反馈类型
        target.mTvFeedbackType = Utils.findRequiredViewAsType(source, R.id.tv_feedback_type, "field 'mTvFeedbackType'", TextView.class);
        target.mIvSpinnerArrow = Utils.findRequiredViewAsType(source, R.id.iv_spinner_arrow, "field 'mIvSpinnerArrow'", ImageView.class);
        target.mEtFeedbackContent = Utils.findRequiredViewAsType(source, R.id.et_feedback_content, "field 'mEtFeedbackContent'", EditText.class);

        view = Utils.findRequiredView(source, R.id.layout_add_photos, "field 'mIvAddPhotos' and method 'addPhotos'");
        target.mIvAddPhotos = view;
        addPhotosView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addPhotos();
            }
        });
        target.mEtContact = Utils.findRequiredViewAsType(source, R.id.et_contact, "field 'mEtContact'", EditText.class);

        view = Utils.findRequiredView(source, R.id.tv_submit, "field 'mTvSubmit' and method 'submit'");
        // The same view is stored both as mTvSubmit, cast to TextView, and as submitView for
        // unbinding.
        target.mTvSubmit = Utils.castView(view, R.id.tv_submit, "field 'mTvSubmit'", TextView.class);
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submit();
            }
        });
        target.mSelectedImagesLayout = Utils.findRequiredViewAsType(source, R.id.selected_images_layout, "field 'mSelectedImagesLayout'", ViewGroup.class);
        target.mTvAddPhotosHint = Utils.findRequiredViewAsType(source, R.id.tv_add_photos_hint, "field 'mTvAddPhotosHint'", TextView.class);
        // The three image slots are bound in order, matching the index that showSelectedImages
        // uses.
        target.mIvSelectedImages = Utils.arrayOf(
                Utils.findRequiredViewAsType(source, R.id.iv_selected_image_1, "field 'mIvSelectedImages'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_selected_image_2, "field 'mIvSelectedImages'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_selected_image_3, "field 'mIvSelectedImages'", ImageView.class));
        // This array comes from the source view's context resources, not from a view lookup, and
        // unbind leaves it in place.
        target.mFeedbackTypes = source.getContext().getResources().getStringArray(R.array.feedback_types);
    }

    @Override
    public void unbind() {
        FeedbackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind fail the check above and throw.
        this.target = null;

        target.mSpinner = null;
        target.mTvFeedbackType = null;
        target.mIvSpinnerArrow = null;
        target.mEtFeedbackContent = null;
        target.mIvAddPhotos = null;
        target.mEtContact = null;
        target.mTvSubmit = null;
        target.mSelectedImagesLayout = null;
        target.mTvAddPhotosHint = null;
        target.mIvSelectedImages = null;

        // Removing the listeners stops these views from calling into the activity after unbinding.
        spinnerView.setOnClickListener(null);
        spinnerView = null;
        addPhotosView.setOnClickListener(null);
        addPhotosView = null;
        submitView.setOnClickListener(null);
        submitView = null;
    }
}
