/*
 * Builds and sends a post about a finished run, with an optional attached photo. The launching
 * Intent supplies the run id, map thumbnail URL, titles and summary strings, and initIntentData
 * shows the thumbnail and titles. A photo is attached in several steps: the chooser checks
 * permissions, then the camera or gallery opens, then onActivityResult gets storage permission and
 * starts CropPictureActivity, and the crop result lands in cropResult, which is previewed. The
 * toolbar end text calls publishMoment on RunViewModel with the cropped path, or null if there is
 * none. On the view model's success event the cropped file is deleted, RunShareActivity opens if a
 * moment came back, and the activity finishes.
 */
package com.lormevio.sports.fitness.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.widget.ActionSheetDialog;
import com.pelrorex.tryfits.common.permission.PermissionCallback;
import com.pelrorex.tryfits.common.permission.PermissionHelper;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.RunViewModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.data.commonDatas.CropResultData;
import com.pelrorex.tryfits.common.utils.CreateImageItemUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;

public class PublishRunActivity extends AbsMVVMBaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys written by start(...) and read back in initIntentData; both sides must use
     * these same constants or the values arrive as null.
     */
    public static final String EXTRA_RUN_ID="runId_Tag";
    public static final String EXTRA_TITLE_IMG_URL="titleImgUrl_Tag";
    public static final String EXTRA_TITLE="title_Tag";
    public static final String EXTRA_SUB_TITLE="subTitle_Tag";
    public static final String EXTRA_IS_SHOW="isShow_Tag";
    /**
     * The map image travels as a raw byte array extra and is passed on unchanged to
     * RunShareActivity after publishing; it is never displayed here.
     */
    public static final String EXTRA_MAP_BYTES="mapBytes_Tag";

    /**
     * These four summary strings are not shown on this page; they are only forwarded to
     * RunShareActivity once the post succeeds.
     */
    public static final String EXTRA_DISTANCE_STR="distanceStr_Tag";
    public static final String EXTRA_KM_TIME_STR="kmTimeStr_Tag";
    public static final String EXTRA_DURATION_STR="durationStr_Tag";
    public static final String EXTRA_CALORIES_STR="caloriesStr_Tag";

    private String runId;
    private String titleImgUrl;
    private String title;
    /**
     * Falls back to false when the extra is absent, for example when the activity is opened
     * through the no-argument start(Context).
     */
    private boolean isShow;
    private byte[] mapBytes;
    private String distanceStr;
    private String kmTimeStr;
    private String durationStr;
    private String caloriesStr;

    @BindView(R.id.subTitleTv)
    TextView subTitleTv;
    private String subTitle;
    @BindView(R.id.mapThumbImageView)
    ImageView mapThumbImageView;
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.contentEdit)
    EditText contentEdit;
    @BindView(R.id.pictrueView)
    ImageView pictrueView;
    @BindView(R.id.deleteView)
    ImageView deleteView;
    /**
     * 增加图片
     */
    @BindView(R.id.cameraView)
    ImageView cameraView;
    /**
     * Holds the preview image and the delete button; showPicture and clearPicture always toggle it
     * opposite to cameraView, so only one of the two is visible.
     */
    @BindView(R.id.pictrueVG)
    View pictrueVG;
    //--上传图片--
    private Uri imageUri = null;
    /**
     * pictureDialog : 弹框选择相册或照片
     * picturePath : 相册或相机获取的path
     * rxPermissions : 获取权限的类
     */
    private ActionSheetDialog pictureDialog;
    private String cropPath = null;
    /**
     * The source file path last handed to the crop screen, from the camera's temp file or from the
     * gallery Uri converted to a path.
     */
    private String picturePath = null;
    private RxPermissions rxPermissions;
    /**
     * 请求码：0 拍照，1 从相册选择，2 裁剪图片
     */
    public static final int REQUEST_PERMISSION_NONE = 0;
    public static final int REQUEST_PICK_ALBUM = 1;
    public static final int REQUEST_TAKE_PHOTO = 2;
    // 保存到剪切页面 是否是拍照的图片还是相册的图片
    private boolean isCropMode;
    /**
     * Path of the file the camera app writes into. The photo is read from this path rather than
     * from the result Intent.
     */
    private String tempPhotoPath = null;
    /**
     * Null means no picture is attached. submitPublish, the preview click and the post-publish
     * cleanup all branch on it, and clearPicture resets it.
     */
    private CropResultData cropResult;

    @Override
    protected BaseViewModel createViewModel() {
        // Each call builds a new RunViewModel. bindViewModel assigns its own instance to
        // viewModel, and that is the one subscribed to and used by submitPublish.
        return newViewModel();
    }

    protected RunViewModel newViewModel() {
        return new RunViewModel(this);
    }

    @Override
    protected void initData() {
        // initIntentData writes into the bound views, and setupListeners runs last so the publish
        // click cannot reach viewModel or rxPermissions before bindViewModel has set them.
        initIntentData();
        bindViewModel();
        setupListeners();
    }

    private void initIntentData() {
        runId = getIntent().getStringExtra(EXTRA_RUN_ID);
        titleImgUrl = getIntent().getStringExtra(EXTRA_TITLE_IMG_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        subTitle = getIntent().getStringExtra(EXTRA_SUB_TITLE);
        isShow = getIntent().getBooleanExtra(EXTRA_IS_SHOW, false);
        mapBytes = getIntent().getByteArrayExtra(EXTRA_MAP_BYTES);
        distanceStr = getIntent().getStringExtra(EXTRA_DISTANCE_STR);
        kmTimeStr = getIntent().getStringExtra(EXTRA_KM_TIME_STR);
        durationStr = getIntent().getStringExtra(EXTRA_DURATION_STR);
        caloriesStr = getIntent().getStringExtra(EXTRA_CALORIES_STR);


        setTitle("完成跑步");
        // Turns the toolbar end text into the publish button; its click is wired through
        // endTextView in setupListeners.
        setEndText(null, Color.parseColor("#262A32"), 13, "发布");

        Glide.with(this).load(titleImgUrl).centerCrop().into(mapThumbImageView);

        // The empty-string concatenation turns a missing extra into the text "null" instead of
        // passing null to setText.
        titleTv.setText(""+title);
        subTitleTv.setText("" + subTitle);
    }

    /**
     * 绑定操作
     */
    private void bindViewModel() {
        viewModel = newViewModel();
        // The single RxPermissions instance is shared by the chooser and every PermissionHelper
        // request, so picture actions depend on this method having run.
        rxPermissions = new RxPermissions(this);
        addDisposable(((RunViewModel) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent event) {
                        // All three subscriptions react only to type 4; events of any other type
                        // from this view model are ignored here.
                        if (event.type == 4) {
                            MomentModel moment = (MomentModel) event.data;

                            // After a successful publish the local cropped file is deleted.
                            // cropResult itself stays set, so cropResult!=null still tells the
                            // share screen that a picture was attached.
                            if(cropResult!=null&&cropResult.getCorpUrl()!=null){
                                File file=new File(cropResult.getCorpUrl());
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                            }
                            // A null moment skips the share screen, but the activity still
                            // finishes.
                            if (moment != null) {
                                RunShareActivity.start(PublishRunActivity.this, cropResult!=null, mapBytes, moment, distanceStr, kmTimeStr, durationStr, caloriesStr);
                            }
                            finish();
                        }
                    }
                })
        );
        addDisposable(((RunViewModel) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) {
                        if (errorEvent.type == 4) {
                            // Shows the publish error as a toast and keeps the page open so the
                            // user can try again.
                            ToastUtils.show(PublishRunActivity.this, "" + errorEvent.message);
                        }
                    }
                })
        );
        addDisposable(((RunViewModel) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                        if (loadingEvent.type == 4) {
                            setLoadingVisible(loadingEvent.loading);
                        }
                    }
                })
        );
    }


    private void setupListeners() {
        // endTextView belongs to the base activity's toolbar; its id is toolbar_end_textview,
        // which onClick maps to submitPublish.
        endTextView.setOnClickListener(this);
        pictrueView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_end_textview:
                submitPublish();
                break;
            case R.id.pictrueView:
                // Opens the full-size viewer only when a cropped image path exists; with no
                // picture the tap does nothing.
                if (cropResult != null && !TextUtils.isEmpty(cropResult.getCorpUrl())) {
                    ImageActivity.start(this, cropResult.getCorpUrl());
                }
                break;
            case R.id.deleteView:
                clearPicture();
                break;
            case R.id.cameraView:
                showPictureChooser();
                break;
        }
    }

    private void submitPublish() {
        // Sends the cropped file path, or null when no picture is attached. The typed text is
        // passed as is, including an empty string.
        if(cropResult!=null){
            ((RunViewModel) viewModel).publishMoment(cropResult.getCorpUrl(), isShow, runId, contentEdit.getText().toString());
        }else {
            ((RunViewModel) viewModel).publishMoment(null, isShow, runId, contentEdit.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back never closes the page directly. The cancel button gets a
        // null listener, and only confirming navigates to HomeActivity and finishes.
        DialogUtils.showConfirmDialog(this, "温馨提示", "您的动态还未发布\n确认退出吗?", "取消", null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.startSelect(PublishRunActivity.this);
                finish();
            }
        });
    }

    /**
     * 清理图片数据
     */
    private void clearPicture() {
        // After this, the next publish sends no image and the camera button is shown again.
        cropPath = null;
        cropResult = null;
        pictrueVG.setVisibility(View.GONE);
        cameraView.setVisibility(View.VISIBLE);
    }

    private void showPictureChooser() {
        // The action sheet is built once, on first use, and reused afterwards; its item positions
        // follow the order of the labels: 0 takes a photo, 1 picks from the album.
        if (pictureDialog == null) {
            // 相册 照相
            pictureDialog = new ActionSheetDialog(PublishRunActivity.this);
            pictureDialog.setItems(new ActionSheetDialog.ActionSheetListener() {
                @Override
                public void onItemClick(CharSequence content, final int position) {
                    // The camera needs the CAMERA permission first and then storage through
                    // checkPermissionAndPick; the album path needs only the storage permissions.
                    if (position == 0) {
                        // requestEach emits one Permission per requested name; with only CAMERA
                        // requested, this consumer runs once per request.
                        addDisposable(rxPermissions.requestEach(Manifest.permission.CAMERA)
                                .subscribe(new Consumer<com.tbruyelle.rxpermissions2.Permission>() {
                                    @Override
                                    public void accept(com.tbruyelle.rxpermissions2.Permission permission) {
                                        if (permission.granted) {
                                            checkPermissionAndPick(position);
                                        } else {
                                            ToastUtils.show(PublishRunActivity.this, "未获取到相机权限");
                                        }
                                    }
                                }));
                    } else {
                        checkPermissionAndPick(position);
                    }
                }
            }, "拍照", "从相册选择");
        }
        pictureDialog.show();
    }


    /**
     * option uses the chooser positions: 0 opens the camera, 1 the gallery, and any other value
     * does nothing even when permissions are granted.
     */
    private void checkPermissionAndPick(final int option) {
        addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (option == 0) {
                    takePhoto();
                } else if (option == 1) {
                    pickFromAlbum();
                }
            }

            @Override
            public void onDenied(String meg) {
                ToastUtils.show(PublishRunActivity.this, meg);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * 跳转到裁剪图片的Activity
     */
    public void startCrop(String path, boolean b) {
        // Records the source so onActivityResult can relaunch the camera (true) or the gallery
        // (false) if the crop is cancelled.
        isCropMode = b;
        // The crop screen reports back under REQUEST_TAKE_PHOTO (2), the code onActivityResult
        // treats as the crop result.
        startActivityForResult(CropPictureActivity.newIntent(this, path, b), REQUEST_TAKE_PHOTO);
    }


    private void showPicture(String path) {
        // Swaps the add-photo button for the preview group; clearPicture reverses both.
        pictrueVG.setVisibility(View.VISIBLE);
        cameraView.setVisibility(View.GONE);

        Glide.with(this).load(new File(path)).into(pictrueView);
    }

    /**
     * 跳转得Activity返回后 的结果处理类
     * 1. 如果取消了 且为裁剪返回的话 拍照则继续拍照 ，从相册选择继续选择相册
     * 2. 跳转返回 的是拍照获取的，则需要优先获取读取SD卡权限，然后获取绝对路径
     * 2. 跳转返回 的是相册选取的，则需要优先获取SD卡权限，然后获取绝对路径
     * 3. 得到的绝对路径则需要跳转裁剪Activity,需要裁剪
     * 4. 裁剪完成之后拿到返回值 获取绝对路径
     * 5. 获取绝对路径之后，保存为全局 ，预览界面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 没有返回内容
        if (resultCode != Activity.RESULT_OK) {
            // 裁剪被取消时，拍照的重新拍照，相册的重新选择
            if (requestCode == REQUEST_TAKE_PHOTO) {
                // A cancelled crop reopens the same source, so the user loops until they crop or
                // cancel the camera or gallery itself.
                if (isCropMode) {//重试
                    takePhoto();
                } else {
                    pickFromAlbum();
                }
            }
            // A non-OK result for codes 0 or 1 (camera or gallery cancelled) just ends the flow,
            // leaving any earlier picture in place.
            return;
        }
        // 拍照获取图片
        if (requestCode == REQUEST_PERMISSION_NONE) {
            // Storage permission is checked again before the captured file is read; on denial the
            // photo is dropped and only a toast shows.
            addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // imageUri is set only when takePhoto found a camera app, so a null value
                    // means no capture was launched. tempPhotoPath holds the matching file path.
                    if (imageUri != null) {// 获取绝对路径
                        picturePath = tempPhotoPath;
                        startCrop(picturePath, true);
                    }
                }
                @Override
                public void onDenied(String meg) {
                    ToastUtils.show(PublishRunActivity.this, meg);
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                 // 从相册获取图片
        } else if (requestCode == REQUEST_PICK_ALBUM) {
            addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                        // The gallery returns a content Uri in data; CreateImageItemUtils converts
                        // it to a file path, which the crop screen takes as input.
                        picturePath = new CreateImageItemUtils(PublishRunActivity.this).getImagePath(data.getData());
                        startCrop(picturePath, false);
                }

                @Override
                public void onDenied(String meg) {
                    ToastUtils.show(PublishRunActivity.this, meg);
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
            // 裁剪图片
        } else if (requestCode == REQUEST_TAKE_PHOTO && data != null) {
            // The crop screen returns a CropResultData Parcelable under this key; if the key is
            // missing or the value is null, the current picture is kept.
            if (data.hasExtra("CORP_PICTURE_REQUEST")) {
                CropResultData resultData = data.getParcelableExtra("CORP_PICTURE_REQUEST");
                if (resultData != null) {
                    // Replaces any earlier picture, so only the latest crop is published.
                    cropResult = resultData;
                    showPicture(resultData.getCorpUrl());
                }
            }
        }
    }


    /**
     * 取得拍照Uri
     */
    protected void takePhoto() {
        // The output file goes in the external cache directory, so the capture is refused with a
        // toast unless external storage is mounted.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File dir = getExternalCacheDir();
            // Prefixing the file name with the current milliseconds gives each capture a new file,
            // so one capture never overwrites another.
            File parentFile = new File(dir, System.currentTimeMillis() + "zhangsan.jpg");
            tempPhotoPath = parentFile.getPath();
            Intent imageCaptureIntent = new Intent();
            Uri imageUriFile;
            if (Build.VERSION.SDK_INT >= 24) {
                imageUriFile = FileProvider.getUriForFile(com.umeng.socialize.utils.ContextUtil.getContext(), "com.pelrorex.tryfits", parentFile);
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imageCaptureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {// 原来的用法
                imageUriFile = Uri.fromFile(parentFile);
            }
            imageCaptureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFile);
            // 5 * 1024 * 1024 = 5,242,880 bytes, requested as the size limit for the captured
            // image.
            imageCaptureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5 * 1024 * 1024);

            // resolveActivity returns null when no installed app handles the capture intent.
            // imageUri is stored only when the camera is actually launched.
            ComponentName componentName = imageCaptureIntent.resolveActivity(getPackageManager());
            if (componentName != null) {
                this.imageUri = imageUriFile;
                startActivityForResult(imageCaptureIntent, REQUEST_PERMISSION_NONE);
            } else {
                ToastUtils.show(this, "手机中未安装拍照应用.");
            }
        } else {
            ToastUtils.show(this, "SD卡不可用！");
        }
    }

    /**
     * 从系统相册选择图片
     */
    protected void pickFromAlbum() {
        // Opens a picker over external images; the result comes back under REQUEST_PICK_ALBUM with
        // the chosen image's Uri in the result Intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ComponentName componentName = intent.resolveActivity(getPackageManager());
        if (componentName != null) {
            startActivityForResult(intent, REQUEST_PICK_ALBUM);
        } else {
            ToastUtils.show(this, "手机中未安装相册应用");
        }
    }


    @Override
    protected String getPageTitle() {
        return "跑步动态编辑页";
    }

    /**
     * The only launcher that fills every extra read by initIntentData; callers pass the run id and
     * display strings that publishing and the share screen rely on.
     */
    public static void start(Context context,String runId,String titleImgUrl,String title,String subTitle,boolean isShow,byte[] mapBytes,String distanceStr ,String kmTimeStr, String durationStr, String caloriesStr ){
        Intent intent=new Intent(context,PublishRunActivity.class);
        intent.putExtra(EXTRA_RUN_ID,runId);
        intent.putExtra(EXTRA_TITLE_IMG_URL,titleImgUrl);
        intent.putExtra(EXTRA_TITLE,title);
        intent.putExtra(EXTRA_SUB_TITLE,subTitle);
        intent.putExtra(EXTRA_IS_SHOW,isShow);
        intent.putExtra(EXTRA_MAP_BYTES,mapBytes);
        intent.putExtra(EXTRA_DISTANCE_STR,distanceStr);
        intent.putExtra(EXTRA_KM_TIME_STR,kmTimeStr);
        intent.putExtra(EXTRA_DURATION_STR,durationStr);
        intent.putExtra(EXTRA_CALORIES_STR,caloriesStr);

        context.startActivity(intent);
    }
    /**
     * Launches with no extras, so every string is null, isShow is false and mapBytes is null; the
     * title views then show the text "null".
     */
    public static void start(Context context){
        Intent intent=new Intent(context,PublishRunActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_run_main_layout;
    }
}
