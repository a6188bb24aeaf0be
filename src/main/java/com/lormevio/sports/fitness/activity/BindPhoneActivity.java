/*
 * Runs the screen where a user binds a phone number: they enter a phone number, an SMS code, a
 * nickname and a password, may pick an avatar, and the result is sent as a UserUpdateRequest
 * through AccountPresenter. Each text watcher keeps one validity flag, and updateSubmitButton
 * combines all four flags to enable the submit view. Presenter events arrive on three streams,
 * data, error and loading, and drive the code countdown, the image-code dialog, the loading state
 * and the final toast. The avatar flow is: action sheet, then permissions, then camera or gallery,
 * then the system crop, then AvatarActivity; a later result with request code 1010 supplies the
 * avatar URL that submitBind sends.
 */
package com.lormevio.sports.fitness.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.ActionSheetDialog;
import com.lormevio.sports.fitness.widget.ImageCodeDialog;
import com.pelrorex.tryfits.common.permission.PermissionCallback;
import com.pelrorex.tryfits.common.permission.PermissionHelper;
import com.pelrorex.tryfits.common.viewmodel.AccountPresenter;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.data.MyTextWatcher;
import com.pelrorex.tryfits.common.data.RequestDatas.UserUpdateRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.ImgCodeModel;
import com.pelrorex.tryfits.common.net.EditTextUtils;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.CreateImageItemUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.PasswordEncryptor;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.utils.ContextUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class BindPhoneActivity extends AbsMVVMBaseActivity implements View.OnClickListener{

    /**
     * Intent extra written by start and read in initViews to prefill the nickname field.
     */
    public static final String EXTRA_NAME_KEY = "NAME_KEY";

    /**
     * Request codes passed to startActivityForResult and told apart in onActivityResult; the
     * avatar URL result uses the separate literal 1010.
     */
    public static final int REQUEST_CAMERA = 0;
    public static final int REQUEST_GALLERY = 1;
    public static final int REQUEST_CROP = 2;

    @BindView(R.id.VerifiCodeEdit)
    EditText VerifiCodeEdit;
    @BindView(R.id.VerifiCodeTv)
    TextView VerifiCodeTv;
    @BindView(R.id.avatarImageView)
    ImageView avatarImageView;
    @BindView(R.id.nickNameEdit)
    EditText nickNameEdit;
    @BindView(R.id.okTv)
    View okTv;
    @BindView(R.id.passwordCB)
    CheckBox passwordCB;
    @BindView(R.id.passwordEdit)
    EditText passwordEdit;
    @BindView(R.id.phoneEdit)
    EditText phoneEdit;

    /**
     * 验证码倒计时的时间
     */
    private long countdownSeconds;

    /**
     * Each flag is recomputed only by its own field's text watcher, and updateSubmitButton
     * requires all four to be true.
     */
    private boolean phoneValid;
    private boolean verifyCodeValid;
    private boolean nickNameValid;
    private boolean passwordValid;

    /**
     * Trimmed copies of the field contents, kept current by the watchers; phone is also read when
     * the image-code dialog confirms, so that request uses whatever number is typed at that
     * moment.
     */
    private String phone;
    private String verifyCode;
    private String nickName;
    private String password;
    /**
     * Stays null until a 1010 result arrives, and submitBind sends it whether or not it has been
     * set.
     */
    private String avatarUrl;

    private RxPermissions rxPermissions;
    private ActionSheetDialog actionSheetDialog;
    /**
     * cameraUri is set only after a camera app resolves the capture intent; cropUri is set just
     * before the crop activity is launched.
     */
    private Uri cameraUri = null;
    private Uri cropUri = null;
    /**
     * Kept so that a new image code refreshes the dialog already on screen instead of opening a
     * second one.
     */
    private ImageCodeDialog imgCodeDialog = null;

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    /**
     * Both createViewModel and observePresenter get their presenter from this method, so
     * overriding it changes the presenter in both places.
     */
    protected AccountPresenter newViewModel(){
        return new AccountPresenter(this);
    }

    @Override
    protected void initData() {
        // observePresenter runs before setListeners, so viewModel already holds the subscribed
        // presenter before any click can reach it.
        initViews();
        observePresenter();
        setListeners();
    }

    private void initViews() {
        setTitle("绑定手机号");
        EditTextUtils.configure(nickNameEdit);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        //获取上一个页面传来的昵称
        nickName = getIntent().getStringExtra(EXTRA_NAME_KEY);
        // The watchers are attached later in setListeners, so this setText does not run the 2–10
        // length check and nickName keeps the raw extra, which may be null.
        nickNameEdit.setText(nickName);
        nickNameEdit.setSelection(nickNameEdit.length());
        // Set directly because the prefilled name never went through the watcher; submitBind skips
        // the name when it is null or empty.
        nickNameValid = true;
    }

    private void observePresenter(){
        rxPermissions = new RxPermissions(this);
        // Reassigned before subscribing, so the streams observed here belong to the same presenter
        // that sendVerifyCode, requestImageCode and updateUser are later called on; each call to
        // newViewModel builds a new presenter.
        viewModel = newViewModel();
        addDisposable(((AccountPresenter)viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) {
                // Data events: type 3 starts the resend countdown, type 1 ends the page with a
                // success toast, and type 9 carries an ImgCodeModel for the image-code dialog.
                if(3 == dataEvent.type){
                    // Starts the countdown at 59 with the button disabled. The interval emits 59
                    // ticks one second apart and each tick decrements the value, so tick 1 shows
                    // 58, tick 58 shows 1, and tick 59 reaches 0 and re-enables the button as
                    // "重新获取".
                    countdownSeconds = 59;
                    VerifiCodeTv.setEnabled(false);
                    VerifiCodeTv.setText(String.format(getString(R.string.veri_code_msg), countdownSeconds));
                    addDisposable(Flowable.interval(1000, TimeUnit.MILLISECONDS).take(59L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            //判断界面是否销毁
                            if(isFinishing()){
                                return;
                            }
                            // The value changes only when a tick arrives, so the text is always
                            // one second behind the start value.
                            countdownSeconds --;
                            if(countdownSeconds <= 0){
                                VerifiCodeTv.setEnabled(true);
                                VerifiCodeTv.setText("重新获取");
                            }else{
                                VerifiCodeTv.setText(String.format(getString(R.string.veri_code_msg), countdownSeconds));
                            }
                        }
                    }));
                }else if(1 == dataEvent.type){
                    ToastUtils.show(BindPhoneActivity.this, "手机号绑定成功");
                    finish();
                } else if (9 == dataEvent.type) {
                    //显示图片验证码
                    ImgCodeModel imgCode = (ImgCodeModel) dataEvent.data;
                    // A new image code refreshes the visible dialog in place. Otherwise a fresh
                    // dialog replaces any earlier one that is no longer showing.
                    if (imgCodeDialog != null && imgCodeDialog.isShowing()) {
                        imgCodeDialog.updateImgCode(imgCode);
                    } else {
                        imgCodeDialog = new ImageCodeDialog(BindPhoneActivity.this, imgCode);
                        imgCodeDialog.setListener(new ImageCodeDialog.ImageCodeListener() {
                            @Override
                            public void onRefresh() {
                                ((AccountPresenter)viewModel).requestImageCode();
                            }

                            // Resends the SMS request with the same type 2 as the plain button
                            // click, now adding the image code's id and the text the user entered.
                            @Override
                            public void onConfirm(ImgCodeModel imgCode) {
                                //发送获取验证码的请求
                                ((AccountPresenter)viewModel).sendVerifyCode(phone, 2, imgCode.getId(), imgCode.getCode());
                            }
                        });
                        imgCodeDialog.show();
                    }
                }
            }
        }));

        addDisposable(((AccountPresenter)viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent errorEvent) {
                // Errors of type 3 with code 2060 ask the presenter for an image code, which comes
                // back as a type 9 data event and opens the dialog. Other type 3 and type 1 errors
                // are shown as toasts, and other error types are ignored.
                if(3 == errorEvent.type){
                    if(2060 == errorEvent.code){
                        //获取图片验证码
                        ((AccountPresenter)viewModel).requestImageCode();
                    }else {
                        // Appending "" turns a null message into the text "null" instead of
                        // passing null to show.
                        ToastUtils.show(BindPhoneActivity.this, errorEvent.message + "");
                    }
                }else if(1 == errorEvent.type){
                    ToastUtils.show(BindPhoneActivity.this, errorEvent.message + "");
                }
            }
        }));
        addDisposable(((AccountPresenter)viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                // Loading state is mirrored only for the three request types this screen handles;
                // loading events of other types are ignored.
                if(3 == loadingEvent.type){
                    setLoadingVisible(loadingEvent.loading);
                }else if(1 == loadingEvent.type){
                    setLoadingVisible(loadingEvent.loading);
                }else if(9 == loadingEvent.type){
                    setLoadingVisible(loadingEvent.loading);
                }
            }
        }));
    }

    private void setListeners() {
        avatarImageView.setOnClickListener(this);
        okTv.setOnClickListener(this);
        VerifiCodeTv.setOnClickListener(this);

        passwordCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Replacing the transformation method resets the cursor, which is why the
                // selection is moved back to the end afterwards.
                if (isChecked) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //显示密码
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance()); //隐藏密码
                }
                passwordEdit.setSelection(passwordEdit.length());
            }
        });

        phoneEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                phone = s.toString().trim();
                // The flag follows NetworkUtils.isPhoneNumber on the trimmed text, so surrounding
                // spaces do not make a number invalid.
                if(NetworkUtils.isPhoneNumber(phone)) {
                    phoneValid = true;
                }else{
                    phoneValid = false;
                }
                updateSubmitButton();
            }
        });

        VerifiCodeEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                verifyCode = s.toString().trim();
                // Valid only when the trimmed code is exactly 4 characters; 3 or 5 characters
                // disable submit.
                if(verifyCode.length() == 4){
                    verifyCodeValid = true;
                }else{
                    verifyCodeValid = false;
                }
                updateSubmitButton();
            }
        });

        nickNameEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                nickName = s.toString().trim();
                // Inclusive range: "ab" and a 10-character name pass, while 1 or 11 characters
                // fail.
                if(nickName.length() >= 2 && nickName.length() <=10){
                    nickNameValid = true;
                }else{
                    nickNameValid = false;
                }
                updateSubmitButton();
            }
        });
        passwordEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString().trim();
                // Inclusive range of 6 to 12 characters, measured after trimming, so spaces at
                // either end do not count.
                if(password.length() >= 6 && password.length()<=12){
                    passwordValid = true;
                }else{
                    passwordValid = false;
                }
                updateSubmitButton();
            }
        });
    }

    private void updateSubmitButton() {
        // Called only from the watchers, so before the first edit the submit view keeps whatever
        // enabled state the layout gives it.
        if(phoneValid && verifyCodeValid && nickNameValid && passwordValid){
            okTv.setEnabled(true);
        }else{
            okTv.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatarImageView:
                showAvatarDialog();
                break;
            case R.id.VerifiCodeTv:
                //判断手机号码是否正确
                if(NetworkUtils.isPhoneNumber(phone)){
                    //发送获取验证码的请求
                    ((AccountPresenter)viewModel).sendVerifyCode(phone, 2, "", "");
                }else{
                    ToastUtils.show(this, "请输入正确的手机号");
                }
                break;
            case R.id.okTv:
                //提交绑定请求
                submitBind();
                break;
            default:
                break;
        }
    }
    private void submitBind() {
        // Action 1 with phone, code and avatar. The password goes through PasswordEncryptor before
        // it is set, and the name is added only when it is non-empty.
        UserUpdateRequest request = new UserUpdateRequest();
        request.setAvatar(avatarUrl);
        request.setAction(1);
        request.setPhone(phone);
        request.setPwd(PasswordEncryptor.encrypt(password));
        request.setCode(verifyCode);
        if(nickName != null && !nickName.equals("")) {
            request.setName(nickName);
        }
        ((AccountPresenter)viewModel).updateUser(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result from any request code is dropped here, so no crop or avatar
        // update follows it.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // After a capture, the storage permissions are confirmed before cropping the file at
            // cameraUri.
            addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    if (cameraUri != null) {
                        cropImage(cameraUri);
                    }
                }

                @Override
                public void onDenied(String message) {
                    ToastUtils.show(BindPhoneActivity.this, message);
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        } else if (requestCode == REQUEST_GALLERY) {
            // The gallery result's data URI identifies the picked image that is passed on to be
            // cropped.
            addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // From Android N on, the picked URI is turned into a file path and re-wrapped
                    // by FileProvider. The authority "com.pelrorex.tryfits" must match the provider
                    // declared in the manifest, or getUriForFile throws.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File file = new File(new CreateImageItemUtils(ContextUtil.getContext()).getImagePath(data.getData()));
                        Uri uri = FileProvider.getUriForFile(BindPhoneActivity.this, "com.pelrorex.tryfits", file);
                        cropImage(uri);
                    } else {
                        cropImage(data.getData());
                    }
                }

                @Override
                public void onDenied(String message) {
                    ToastUtils.show(BindPhoneActivity.this, message);
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        } else if (requestCode == REQUEST_CROP) {
            // The cropped file written to cropUri is handed to AvatarActivity together with the
            // flag true.
            if (cropUri != null) AvatarActivity.start(this, cropUri, true);
        } else if (requestCode == 1010) {
            // Stores the returned URL for submitBind and shows it, falling back to default_avatar
            // if Glide fails to load it.
            avatarUrl = data.getStringExtra("AVATAR_URL");
            Glide.with(this).load(avatarUrl).error(R.drawable.default_avatar).into(avatarImageView);
        }
    }

    /**
     * 修改头像
     */
    private void showAvatarDialog() {
        // Built once on first use and reused afterwards, so the listener below is registered only
        // once.
        if (actionSheetDialog == null) {
            actionSheetDialog = new ActionSheetDialog(this);
            actionSheetDialog.setItems(new ActionSheetDialog.ActionSheetListener() {
                @Override
                public void onItemClick(CharSequence text, final int which) {
                    // Item 0 ("拍照") needs the CAMERA permission first, and handleAvatarChoice then
                    // asks for the storage permissions, so taking a photo goes through two
                    // permission requests. Item 1 goes straight to the storage request.
                    if (which == 0) {
                        addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                handleAvatarChoice(which);
                            }

                            @Override
                            public void onDenied(String message) {
                                ToastUtils.show(BindPhoneActivity.this, message);
                            }
                        }, Manifest.permission.CAMERA));
                    } else {
                        handleAvatarChoice(which);
                    }
                }
            }, "拍照", "从相册选择");
        }
        actionSheetDialog.show();
    }

    private void handleAvatarChoice(final int choice) {
        addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Choice 0 opens the camera and choice 1 opens the gallery; any other value does
                // nothing after the permission is granted.
                if (choice == 0) {
                    openCamera();
                } else if (choice == 1) {
                    openGallery();
                }
            }

            @Override
            public void onDenied(String message) {
                ToastUtils.show(BindPhoneActivity.this, message);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    protected void openCamera() {
        // The capture file lives in the external cache directory, so the camera is offered only
        // while external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The fixed name means each capture overwrites the previous one.
            File file = new File(getExternalCacheDir(), "capture.jpg");
            Intent intent = new Intent();
            Uri uri;
            // From Android N on, the camera app receives a FileProvider content URI plus read and
            // write grants; older versions get a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(ContextUtil.getContext(), "com.pelrorex.tryfits", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // 5 × 1024 × 1024 = 5242880 bytes.
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5242880);
            // cameraUri is saved only when an app can handle the intent, so the REQUEST_CAMERA
            // branch finds null if no camera was launched.
            if (intent.resolveActivity(getPackageManager()) != null) {
                cameraUri = uri;
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                ToastUtils.show(this, "手机中未安装拍照应用.");
            }
        } else {
            ToastUtils.show(this, "SD卡不可用！");
        }
    }

    protected void openGallery() {
        // Picks from external image media; the chosen item's URI comes back as the result data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_GALLERY);
        } else {
            ToastUtils.show(this, "手机中未安装相册应用");
        }
    }

    /**
     * 生成剪切图片的uri，调用系统剪切图片
     */
    public void cropImage(Uri uri) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Crop output always goes to zoom.jpg in the external cache directory and overwrites
            // the previous crop.
            File file = new File(getExternalCacheDir(), "zoom.jpg");
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", true);
            // Square aspect ratio with a 300 × 300 output, scaled up if the source is smaller.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            // Asks for the result as a file at the output URI instead of a bitmap in the result
            // intent.
            intent.putExtra("return-data", false);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("output", Uri.parse("file://" + file.getPath()));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Recorded before launching, so the REQUEST_CROP result knows where the cropped image
            // was written.
            cropUri = Uri.parse("file://" + file.getPath());
            startActivityForResult(intent, REQUEST_CROP);
        } else {
            ToastUtils.show(this, "SD卡不可用！");
        }
    }

    @Override
    protected String getPageTitle() {
        // This page title is separate from the "绑定手机号" text that initViews passes to setTitle.
        return "绑定手机号页";
    }

    /**
     * Launches the screen and passes name as the prefilled nickname read in initViews.
     */
    public static void start(Context context, String name){
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra(EXTRA_NAME_KEY, name);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bindphone_main_layout;
    }
}
