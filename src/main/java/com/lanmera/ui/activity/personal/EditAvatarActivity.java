/*
 * Lets the user replace their avatar, either by picking a device photo from the grid's first tile
 * or by tapping one of the built-in drawables. A picked photo goes through the image picker and
 * then a cropper, with both results returning through onActivityResult. Either way the bitmap is
 * decoded, shrunk if either side exceeds 360, saved at quality 80, and its path is handed to
 * AvatarUploadPresenter. The presenter answers through the LoadingView callbacks, which dismiss
 * the shared loadingDialog and show a toast. The presenter's resume, pause and destroy follow the
 * activity lifecycle.
 */
package com.lanmera.ui.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanmera.account.presenter.AvatarUploadPresenter;
import com.lanmera.account.view.LoadingDialogHelper;
import com.lanmera.account.view.LoadingView;
import com.lanmera.app.XgameApplication;
import com.lanmera.common.util.BitmapUtils;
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

public class EditAvatarActivity extends ToolbarActivity implements LoadingView {

    @BindView(R.id.avater_list)
    RecyclerView avatarRecyclerView;

    private LoadingDialogHelper loadingDialog;

    /**
     * Backs the adapter: index 0 is the add tile that opens the picker, and later indexes are
     * built-in drawables.
     */
    private List<AvatarItem> avatars;
    /**
     * Item view whose selection marker is visible. It is null until the first built-in avatar is
     * tapped, and lets the previous marker be hidden so only one shows.
     */
    private View selectedView;

    EditAvatarAdapter avatarAdapter;

    private AvatarUploadPresenter uploadPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_edit_avatar);
        ButterKnife.bind(this);
        // Despite its name, this only sets the toolbar title.
        onUploadFailed();

        setupToolbar();
        setupNavigation();
        // Runs last because the presenter's callbacks dismiss loadingDialog, which setupToolbar
        // creates.
        initUploadPresenter();
    }

    @Override
    public boolean isTrackingEnabled() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (uploadPresenter != null) {
            uploadPresenter.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (uploadPresenter != null) {
            uploadPresenter.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadPresenter != null) {
            uploadPresenter.destroy();
        }
    }

    private void onUploadFailed() {
        setTitleRes(R.string.personal_edit_avatar_title);
    }

    private void setupToolbar() {
        // Four columns, with per-item pixel offsets from SpacingItemDecoration.
        avatarRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        avatarRecyclerView.addItemDecoration(new SpacingItemDecoration(2, 2));
        avatars = new ArrayList<>();
        addAvatar(R.drawable.edit_avatar_add);
        addAvatar(R.drawable.avatar_normal_1);
        addAvatar(R.drawable.avatar_normal_2);

        // The adapter starts with no data and receives the avatars list through setNewData once it
        // is attached.
        avatarAdapter = new EditAvatarAdapter(null);
        avatarRecyclerView.setAdapter(avatarAdapter);
        avatarAdapter.setNewData(avatars);

        // Shown by uploadAvatar and dismissed by every LoadingView callback, so it must exist
        // before the presenter can call back.
        loadingDialog = new LoadingDialogHelper(this);
    }

    private void addAvatar(int res) {
        AvatarItem item = new AvatarItem();
        item.setResId(res);
        avatars.add(item);
    }

    private void setupNavigation() {
        avatarRecyclerView.addOnItemTouchListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps on positions whose item is null are ignored.
                if (avatarAdapter == null || avatarAdapter.getData().get(position) == null) {
                    return;
                }
                // Request code 199 is matched in onActivityResult, which then launches the
                // cropper.
                if (position == 0) {
                    // pick a photo from the device
                    ImagePickHelper.pickImage(EditAvatarActivity.this, 199);
                } else {
                    // choose a built-in avatar
                    if (selectedView != null) {
                        // Clears the marker on the previously chosen tile before marking the
                        // tapped one.
                        selectedView.findViewById(R.id.status_selected).setVisibility(View.GONE);
                    }
                    view.findViewById(R.id.status_selected).setVisibility(View.VISIBLE);
                    selectedView = view;

                    Resources resources = EditAvatarActivity.this.getResources();
                    // Reads the drawable resource's raw bytes so they can be decoded into a full
                    // Bitmap.
                    InputStream ips = resources.openRawResource(avatarAdapter.getData().get(position).getResId());
                    Bitmap bitmap = BitmapFactory.decodeStream(ips, null, null);
                    try {
                        ips.close();
                    } catch (IOException ignored) {
                    }
                    int width = bitmap.getWidth(), height = bitmap.getHeight();
                    // For example, a 720 by 480 image is passed to scaleBitmap with 360 by 360,
                    // while a 300 by 300 image is kept as is.
                    if (width > 360 || height > 360) {
                        bitmap = BitmapUtils.scaleBitmap(bitmap, 360.0, 360.0);
                    }
                    //gen bitmap file path
                    String filePath = BitmapUtils.saveBitmap(null, bitmap, null, 80);
                    //upload the image to server
                    uploadAvatar(filePath);
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or cropper ends the flow with no upload.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // A picked image is not uploaded directly. Its Uri goes to the cropper under code 200, and
        // that result arrives in the branch below.
        if (requestCode == 199) {
            Uri uri = data.getData();
            ImagePickHelper.startCropper(this, uri, 200);
        } else if (requestCode == 200) {
            // The cropper returns its output path in the "imagePath" extra. It then gets the same
            // 360 limit and quality-80 save as a built-in avatar.
            String filePath = data.getStringExtra("imagePath");
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            if (width > 360 || height > 360) {
                bitmap = BitmapUtils.scaleBitmap(bitmap, 360.0, 360.0);
            }
            //gen bitmap file path
            filePath = BitmapUtils.saveBitmap(null, bitmap, null, 80);

            uploadAvatar(filePath);
        }

    }

    private void initUploadPresenter() {
        uploadPresenter = new AvatarUploadPresenter(this, 1003);
        uploadPresenter.attachView(this);
    }

    /**
     * updateLoading and showLoading both end in the failure toast, while dismissLoading and
     * hideLoading both end in the success toast.
     */
    @Override
    public void updateLoading(String message) {
        showUploadFailed();
    }

    @Override
    public void dismissLoading() {
        showUploadSuccess();
    }

    @Override
    public void showLoading(String message) {
        showUploadFailed();
    }

    @Override
    public void hideLoading() {
        showUploadSuccess();

        // After a successful upload, this also leaves the screen.
        onBackPressed();
    }

    private void uploadAvatar(String filePath) {

        // An empty path never reaches the presenter. The loading dialog is shown only when an
        // upload actually starts.
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(this, R.string.upload_avatar_failed, Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog.showLoading(R.string.uploading_text);
            //进入到相片上传阶段
            uploadPresenter.uploadAvatar(filePath, null);
        }
    }

    private void showUploadFailed() {
        loadingDialog.dismissLoading();
        Toast.makeText(XgameApplication.getAppContext(), R.string.uploading_failed_text, Toast.LENGTH_SHORT).show();
    }

    private void showUploadSuccess() {
        loadingDialog.dismissLoading();
        Toast.makeText(XgameApplication.getAppContext(), R.string.uploading_success_text, Toast.LENGTH_SHORT).show();
    }


    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        private final int firstRowBottomSpacing;

        SpacingItemDecoration(int spacing, int firstRowBottomSpacing) {
            this.spacing = spacing;
            this.firstRowBottomSpacing = firstRowBottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            // Rounds half the spacing up, so spacing 2 gives 1 px per side and spacing 3 gives 2
            // px per side. Two neighbours together then form roughly the full gap.
            int halfSpacing = (spacing + 1) / 2 ;
            // Adapter positions 0 to 10 take firstRowBottomSpacing as their bottom offset, and
            // later positions take spacing. Both are 2 here, so the outcome is the same.
            if (pos <= 10) {
                outRect.set(halfSpacing, 0, halfSpacing, firstRowBottomSpacing);
            } else {
                outRect.set(halfSpacing, 0, halfSpacing, spacing);
            }
        }
    }

}
