/*
 * Lets the user pick an avatar image and uploads it through the user center service. The image is
 * either one of the bundled drawables in a four-column grid or a gallery photo that is then
 * cropped. Either way it is shrunk to fit 360 by 360, encoded as Base64 and passed to the same
 * upload step. The gallery path goes through two activity results in order, picker then cropper.
 * Callers start the screen with launch and read the uploaded URL back with extractImageUrl; on
 * success the screen returns that URL under the get_image_url extra with result code 499 and
 * finishes.
 */
package com.lanmera.usercenter.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanmera.account.view.LoadingDialogHelper;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.mvp.result.PackHandler;
import com.lanmera.common.util.BitmapUtils;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.router.core.Router;
import com.lanmera.router.core.route.RouteBuilder;
import com.lanmera.migo.R;
import com.lanmera.personal.model.AvatarItem;
import com.lanmera.ui.activity.ToolbarActivity;
import com.lanmera.ui.activity.personal.view.ItemClickListener;
import com.lanmera.ui.adapter.EditAvatarAdapter;
import com.lanmera.util.ImagePickHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChooseUploadImageActivity extends ToolbarActivity {

    /**
     * Opens this screen through the router, passing the request code as a route parameter so the
     * result comes back to the given activity's onActivityResult; a null activity does nothing.
     */
    public static void launch(Activity activity, int requestCode) {
        if (activity != null) {
            RouteBuilder builder = new RouteBuilder("xgame://migo.com/image/choose");
            builder.withParam("com.lanmera.xrouter.activity.request_code", Integer.valueOf(requestCode));
            Router.open(activity, builder);
        }
    }

    /**
     * Reads the URL that returnResult put into the result intent, so the extra key must stay equal
     * to the one used there. Returns null for a null intent.
     */
    public static String extractImageUrl(Intent intent) {
        return intent != null ? intent.getStringExtra("get_image_url") : null;
    }


    /**
     * Grid items in display order: index 0 is the add tile that opens the gallery, and each later
     * index holds a bundled avatar drawable.
     */
    private List<AvatarItem> avatars;
    EditAvatarAdapter avatarAdapter;
    @BindView(R.id.avater_list)
    RecyclerView avatarRecyclerView;


    private LoadingDialogHelper loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_edit_avatar);
        ButterKnife.bind(this);
        initAvatarList();
        setupItemClickListener();
    }

    private void addAvatar(int resId) {
        AvatarItem item = new AvatarItem();
        item.setResId(resId);
        avatars.add(item);
    }


    private void initAvatarList() {
        // Four columns, so the add tile and both default avatars fit on one row.
        avatarRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        avatarRecyclerView.addItemDecoration(new SpacingItemDecoration(2, 2));
        avatars = new ArrayList<>();
        // Added first so it lands at position 0, which the click listener treats as the gallery
        // entry.
        addAvatar(R.drawable.edit_avatar_add);
        addAvatar(R.drawable.avatar_normal_1);
        addAvatar(R.drawable.avatar_normal_2);
        avatarAdapter = new EditAvatarAdapter(null);
        avatarRecyclerView.setAdapter(avatarAdapter);
        avatarAdapter.setNewData(avatars);
        // Created here because uploadImage shows and dismisses this dialog without a null check.
        loadingDialog = new LoadingDialogHelper(this);
    }

    private void setupItemClickListener() {
        avatarRecyclerView.addOnItemTouchListener(new ItemClickListener() {//RecyclerView元素单击监听事件
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (avatarAdapter != null && avatarAdapter.getData().get(position) != null) {
                    // The gallery pick comes back in onActivityResult under REQ_CODE_IMAGE_PICKER
                    // and continues from there.
                    if (position == 0) {
                        //添加图片(打开相册)
                        ImagePickHelper.pickImage(ChooseUploadImageActivity.this, REQ_CODE_IMAGE_PICKER);
                    } else {
                        // Marks the tapped cell as selected right away; whether the screen closes
                        // depends on the upload result.
                        view.findViewById(R.id.status_selected).setVisibility(View.VISIBLE);
                        //选择头像
                        InputStream avatarStream =
                                getResources().openRawResource(avatarAdapter.getData().get(position).getResId());
                        Bitmap bitmap;
                        // The stream is closed in finally so the raw resource is released even if
                        // decoding throws; a failure while closing is ignored.
                        try {
                            bitmap = BitmapFactory.decodeStream(avatarStream, null, null);
                        } finally {
                            try {
                                avatarStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                        // Only images larger than 360 on either side are scaled. For example, a
                        // 720 by 300 drawable exceeds the width and goes to scaleBitmap with the
                        // 360 by 360 limit, while a 300 by 300 one is encoded as it is.
                        if (bitmap.getWidth() > MAX_WIDTH || bitmap.getHeight() > MAX_HEIGHT) {
                            bitmap = BitmapUtils.scaleBitmap(bitmap, MAX_WIDTH, MAX_HEIGHT);
                        }
                        // Encoded with the same arguments as the cropped-image path in
                        // onActivityResult, so both sources reach uploadImage in the same form.
                        String base64String = BitmapUtils.bitmapToBase64(null, bitmap, null, 80);
                        uploadImage(base64String);
                    }
                }
            }
        });
    }


    /**
     * An empty Base64 string only shows a toast and sends nothing. Otherwise the loading dialog is
     * shown before the request and dismissed in onFinish. onSuccess2 hands the URL to
     * returnResult, which closes the screen, while onError only shows a toast and leaves the user
     * here to try again.
     */
    private void uploadImage(String base64) {
        if (TextUtils.isEmpty(base64)) {
            ToastUtils.showToast(this, R.string.choose_image_null);
        } else {
            loadingDialog.showLoading(getString(R.string.uploading_image));
            ServiceLocator.getUserCenterService().uploadImage(base64)
                    .enqueue(new PackHandler<UploadImageResult>() {
                        @Override
                        public void onSuccess2(UploadImageResult uploadImageResult) {
                            handleUploadSuccess(uploadImageResult);
                        }

                        public void handleUploadSuccess(UploadImageResult uploadImageResult) {
                            ToastUtils.showToast(ChooseUploadImageActivity.this, R.string.upload_image_success);
                            returnResult(uploadImageResult.getImageUrl());
                        }

                        @Override
                        public void onError(String message) {
                            ToastUtils.showToast(ChooseUploadImageActivity.this, R.string.upload_image_failed);
                        }

                        @Override
                        public void onFinish() {
                            loadingDialog.dismissLoading();
                        }
                    });
        }

    }

    /**
     * EditProfileActivity matches this result by request code and a non-empty URL and does not
     * look at the 499 code.
     */
    private void returnResult(String imageUrl) {
        Intent intent = new Intent();
        intent.putExtra("get_image_url", imageUrl);
        setResult(499, intent);
        finish();
    }

    /**
     * Gives each grid cell equal left and right padding of half the spacing, rounded up, plus a
     * bottom gap. Cells at adapter position 10 or lower use bottomSpacing, and later cells use
     * spacing.
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;
        private final int bottomSpacing;

        SpacingItemDecoration(int spacing, int bottomSpacing) {
            this.spacing = spacing;
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            // Example: spacing 2 gives (2 + 1) / 2 = 1 on each side, so two neighbouring cells sit
            // 2 apart; spacing 3 gives 2 per side.
            int rightSpacing = (spacing + 1) / 2;
            if (itemPosition <= 10) {
                outRect.set(rightSpacing, 0, rightSpacing, bottomSpacing);
            } else {
                outRect.set(rightSpacing, 0, rightSpacing, spacing);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 is Activity.RESULT_CANCELED, so a cancelled pick or crop ends here before
        // data is read.
        if (resultCode == 0) {//取消选择，直接return
            return;
        }
        switch (requestCode) {
            case REQ_CODE_IMAGE_PICKER:
                //调用裁剪图片
                Uri uri = data.getData();
                ImagePickHelper.startCropper(this, uri, REQ_CODE_IMAGE_CROPPER);
                break;
            case REQ_CODE_IMAGE_CROPPER:
                //将裁剪后的图片编码为base64格式字符串并上传
                String filePath = data.getStringExtra("imagePath");
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap.getWidth() > MAX_WIDTH || bitmap.getHeight() > MAX_HEIGHT) {
                    bitmap = BitmapUtils.scaleBitmap(bitmap, MAX_WIDTH, MAX_HEIGHT);
                }
                String base64String = BitmapUtils.bitmapToBase64(null, bitmap, null, 80);
                uploadImage(base64String);
                break;
            default:
                break;
        }
    }

    /**
     * Upper bounds in pixels for an uploaded image; both the grid path and the gallery path scale
     * anything larger before encoding.
     */
    private static final int MAX_WIDTH = 360;
    private static final int MAX_HEIGHT = 360;
    /**
     * Request codes for the two steps of the gallery path, used to tell their results apart in
     * onActivityResult.
     */
    private static final int REQ_CODE_IMAGE_PICKER = 199;
    private static final int REQ_CODE_IMAGE_CROPPER = 200;
}
