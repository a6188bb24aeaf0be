/*
 * Lets a newly registered user enter a nickname and optionally set an avatar, then submits both as
 * a user update through UserViewModel. The avatar flow goes from the chooser dialog to a
 * permission check, then to the camera or gallery, then to the system crop activity, which writes
 * zoom.jpg, and then to AvatarActivity. A later result under request code 1010 supplies the URL
 * that is displayed and kept in avatarUrl. onActivityResult dispatches each step by request code,
 * and cameraUri and cropUri carry file locations from a step's launch to its result. A type-0 data
 * event from the view model, the skip action and Back all open HomeActivity and clear the activity
 * stack.
 */
package com.lormevio.sports.fitness.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.ActionSheetDialog;
import com.pelrorex.tryfits.common.permission.PermissionCallback;
import com.pelrorex.tryfits.common.permission.PermissionHelper;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.UserViewModel;
import com.pelrorex.tryfits.common.data.MyTextWatcher;
import com.pelrorex.tryfits.common.data.RequestDatas.UserUpdateRequest;
import com.pelrorex.tryfits.common.net.EditTextUtils;
import com.pelrorex.tryfits.common.utils.CreateImageItemUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.utils.ContextUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class AddIconAndNickActivity extends AbsMVVMBaseActivity implements View.OnClickListener {
    public static final String NICK_KEY = "nick";
    public static final String SEX_KEY = "sex";
    /**
     * These codes match the chooser item indices: item 0 "拍照" equals REQUEST_CAMERA and item 1
     * equals REQUEST_GALLERY, so the item index is passed straight to requestStoragePermission.
     */
    public static final int REQUEST_CAMERA = 0;                        // 来自拍照
    public static final int REQUEST_GALLERY = 1;                        // 来自相册选图
    public static final int REQUEST_CROP = 2;                            // 来自裁剪图片
    @BindView(R.id.avatarImageView)
    ImageView avatarImageView;
    @BindView(R.id.nameEdit)
    EditText nameEdit;
    @BindView(R.id.okTv)
    Button okTv;
    private RxPermissions rxPermissions;
    private ActionSheetDialog avatarDialog;
    private String nickName;
    private String avatarUrl;

    /**
     * Stays false until the text watcher sees a nickname of 2 to 10 characters; refreshOkButton
     * reads it to enable or disable the OK button.
     */
    private boolean isNickValid = false;
    /**
     * Assigned in openCamera only once a camera app has been resolved, then read when the
     * REQUEST_CAMERA result arrives; null means no capture was launched.
     */
    private Uri cameraUri = null;
    private Uri cropUri = null;


    @Override
    protected String getPageTitle() {
        return "注册选择头像和性别";
    }

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_icon_and_nick;
    }

    protected UserViewModel newViewModel() {
        return new UserViewModel(this);
    }

    @Override
    protected void initData() {
        endTextView.setVisibility(View.VISIBLE);
        endTextView.setText("跳过");
        // With no extra the value is -1, and any value other than 1 shows the boy default: sex 1
        // gives the girl avatar, while 0 or a missing extra gives the boy avatar.
        int sex = getIntent().getIntExtra(SEX_KEY, -1);
        String nick = getIntent().getStringExtra(NICK_KEY);
        avatarImageView.setImageResource(sex == 1 ? R.drawable.default_avatar_girl : R.drawable.default_avatar_boy);
        // Must run before any click handler, because rxPermissions is created there and both
        // permission paths use it.
        bindObservables();
        EditTextUtils.configure(nameEdit);
        avatarImageView.setOnClickListener(this);
        nameEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                nickName = s.toString();
                // Length counts UTF-16 chars: "ab" (2) is valid, an 11-character name is not, and
                // empty text leaves the button disabled.
                if (nickName.length() >= 2 && nickName.length() <= 10) {
                    isNickValid = true;
                } else {
                    isNickValid = false;
                }
                refreshOkButton();
            }
        });

        // setText fires afterTextChanged, so the watcher is registered first; a prefilled nick of
        // valid length therefore enables OK at once. The cursor is then placed at the end.
        if (!TextUtils.isEmpty(nick)) {
            nameEdit.setText(nick);
            nameEdit.requestFocus();
            nameEdit.setSelection(nick.length());
        }

        setEndClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitToHome();
            }
        });
    }

    private void bindObservables() {
        // Replaces viewModel with a fresh UserViewModel; the three subscriptions below and
        // updateUser in submitProfile all use this instance, so the events that update triggers
        // reach these handlers.
        viewModel = newViewModel();
        rxPermissions = new RxPermissions(this);

        addDisposable(((UserViewModel) viewModel).getDataObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<BaseViewModel.DataEvent>) event -> {
                    // Only type-0 data events act: the activity goes home and closes itself.
                    if (event.type == 0) {
                        exitToHome();
                        finish();
                    }
                }));

        addDisposable(((UserViewModel) viewModel).getErrorObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<BaseViewModel.ErrorEvent>) event -> {
                    if (event.type == 0) {
                        // Appending "" turns a null message into the text "null" instead of
                        // passing null to the toast.
                        ToastUtils.show(AddIconAndNickActivity.this, event.message + "");
                    }
                }));

        addDisposable(((UserViewModel) viewModel).getLoadingObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<BaseViewModel.LoadingEvent>) event -> {
                    if (event.type == 0) {
                        setLoadingVisible(event.loading);
                    }
                }));
    }

    /**
     * source is expected to be REQUEST_CAMERA or REQUEST_GALLERY; for any other value the
     * permission is still requested, but nothing opens once it is granted.
     */
    private void requestStoragePermission(final int source) {
        addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (source == REQUEST_CAMERA) {
                    openCamera();
                } else if (source == REQUEST_GALLERY) {
                    openGallery();
                }
            }

            @Override
            public void onDenied(String msg) {
                ToastUtils.show(AddIconAndNickActivity.this, msg);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * Called from the text watcher after every edit, so the button always reflects the current
     * text.
     */
    private void refreshOkButton() {
        if (isNickValid) {
            okTv.setEnabled(true);
        } else {
            okTv.setEnabled(false);
        }
    }

    @OnClick({R.id.avatarImageView, R.id.okTv})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatarImageView:
                showAvatarChooser();
                break;
            case R.id.okTv:
                submitProfile();
                break;
        }
    }


    /**
     * nickName is the last text seen by the watcher; avatarUrl is set only by the 1010 result, so
     * it stays null when the user skipped the avatar.
     */
    private void submitProfile() {
        UserUpdateRequest request = new UserUpdateRequest();
        request.setName(nickName);
        request.setAvatar(avatarUrl);
        ((UserViewModel) viewModel).updateUser(request);
    }

    private void showAvatarChooser() {
        // The dialog is built on first use and reused on later taps.
        if (avatarDialog == null) {
            avatarDialog = new ActionSheetDialog(this);
            avatarDialog.setItems(new ActionSheetDialog.ActionSheetListener() {
                @Override
                public void onItemClick(CharSequence itemTitle, final int which) {
                    // The camera item needs the CAMERA permission first and then storage; because
                    // which is 0 here, requestStoragePermission receives REQUEST_CAMERA.
                    if (which == 0) {
                        addDisposable(rxPermissions.requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) {
                                if (permission.granted) {
                                    // 已经同意权限
                                    requestStoragePermission(which);
                                } else {
                                    ToastUtils.show(AddIconAndNickActivity.this, "未获取到相机权限");
                                }
                            }
                        }));
                    } else {
                        requestStoragePermission(which);
                    }
                }
            }, "拍照", "从相册选择");
        }
        avatarDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled step ends the flow without a message, and cameraUri and cropUri keep their
        // previous values.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Storage permission is checked again before cropping, since the crop reads the captured
        // file.
        if (requestCode == REQUEST_CAMERA) {   // 拍照
            addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    if (cameraUri != null) {
                        cropImage(cameraUri);
                    }
                }

                @Override
                public void onDenied(String msg) {
                    ToastUtils.show(AddIconAndNickActivity.this, msg);
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        } else if (requestCode == REQUEST_GALLERY) {   // 访问相册
            addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // On API 24 and later, the gallery URI is resolved to a file path and wrapped
                    // as a FileProvider content URI under the "com.pelrorex.tryfits" authority;
                    // older versions pass the gallery URI as it is.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File file = new File(new CreateImageItemUtils(ContextUtil.getContext()).getImagePath(data.getData()));
                        Uri inputUri = FileProvider.getUriForFile(AddIconAndNickActivity.this, "com.pelrorex.tryfits", file);
                        cropImage(inputUri);

                    } else {
                        cropImage(data.getData());
                    }
                }

                @Override
                public void onDenied(String msg) {
                    ToastUtils.show(AddIconAndNickActivity.this, msg);
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        } else if (requestCode == REQUEST_CROP) {    // 取得裁剪后的图片
            // Launches AvatarActivity with the cropped file only when cropImage has recorded an
            // output URI.
            if (cropUri != null) {
                AvatarActivity.start(this, cropUri, true);
            }
        } else if (requestCode == 1010) { //上传头像
            // Reads the "AVATAR_URL" extra into avatarUrl for submitProfile and shows it with
            // Glide, which falls back to default_avatar if loading fails.
            avatarUrl = data.getStringExtra("AVATAR_URL");
            Glide.with(AddIconAndNickActivity.this).load(avatarUrl).error(R.drawable.default_avatar).into(avatarImageView);
        }
    }

    /**
     * 打开相机拍照
     */
    protected void openCamera() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.show(this, "SD卡不可用！");
            return;
        }
        // Uses the fixed name camera.jpg in the external cache, so each capture overwrites the
        // previous one.
        File outImg = new File(getExternalCacheDir(), "camera.jpg");
        Intent takePictureIntent = new Intent();
        Uri imgUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imgUri = FileProvider.getUriForFile(ContextUtil.getContext(), "com.pelrorex.tryfits", outImg);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            imgUri = Uri.fromFile(outImg);
        }

        takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        // The size limit is 5 × 1024 × 1024 = 5,242,880 bytes.
        takePictureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5 * 1024 * 1024);
        // 判断系统中是否有拍照的应用
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            cameraUri = imgUri;
            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
        } else {
            ToastUtils.show(this, "手机中未安装拍照应用.");
        }
    }

    /**
     * 打开相册选取图片
     */
    protected void openGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        // Without a resolvable picker app the user only sees a toast and no result comes back.
        if (pickPhoto.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(pickPhoto, REQUEST_GALLERY);
        } else {
            ToastUtils.show(this, "手机中未安装相册应用");
        }
    }

    /**
     * 裁剪图片
     */
    public void cropImage(Uri inputUri) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.show(this, "SD卡不可用！");
            return;
        }

        // The fixed name zoom.jpg means each crop overwrites the last one.
        File outFile = new File(getExternalCacheDir(), "zoom.jpg");

        // Uses an implicit crop action; the extras below are read by whichever app handles it, so
        // how they are honoured depends on that app.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", true); // 进入到裁剪页面的界面上设置了crop=true才有可能弹出放大框框进行手动裁剪。
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        // Together with the 1:1 aspect above, the crop yields a 300 × 300 image.
        intent.putExtra("outputX", 300); // 输出图片大小
        intent.putExtra("outputY", 300);
        // With return-data false, the image is written to the EXTRA_OUTPUT file rather than
        // returned as a bitmap inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);//黑边
        intent.putExtra("scaleUpIfNeeded", true);//黑边
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + outFile.getPath()));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Set to the same URI as EXTRA_OUTPUT so the REQUEST_CROP branch knows where the cropped
        // image was saved.
        cropUri = Uri.parse("file://" + outFile.getPath());

        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * sex 1 selects the girl default avatar; a non-empty nick is prefilled and can enable OK
     * immediately.
     */
    public static void start(Context context, int sex, String nick) {
        Intent intent = new Intent(context, AddIconAndNickActivity.class);
        intent.putExtra(SEX_KEY, sex);
        intent.putExtra(NICK_KEY, nick);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back also goes home and clears the stack before the default back handling runs.
        exitToHome();
        super.onBackPressed();
    }

    /**
     * Starts HomeActivity first, then clears the activity stack through the base class, so the
     * skip action, Back and a successful update all end on the home screen.
     */
    private void exitToHome() {
        HomeActivity.start(this);
        clearActivityStack();
    }
}
