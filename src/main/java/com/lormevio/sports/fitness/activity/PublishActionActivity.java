/*
 * Lets the user write a moment, optionally attach a cropped picture, and publish it, either after
 * a finished training (when a lesson plan extra is present) or as a plain or team moment chosen by
 * a moment type extra. initData reads the launch extras, subscribes to the PublishViewModel's
 * data, error and loading streams, then wires the click handlers. A picture flows from the source
 * chooser through permission checks to the camera or gallery app, then into CropPictureActivity,
 * and only the crop result is previewed and sent. Tapping the toolbar end text calls publish, and
 * the success event deletes the cropped file and either opens the share screen or finishes.
 */
package com.lormevio.sports.fitness.activity;

import android.Manifest;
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
import com.pelrorex.tryfits.common.data.Enum.MomentType;
import com.pelrorex.tryfits.common.data.ResponseDatas.LessonPlanPostBodyModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.data.commonDatas.CropResultData;
import com.pelrorex.tryfits.common.data.eventData.PublishActionSuccess;
import com.pelrorex.tryfits.common.utils.CreateImageItemUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.PublishViewModel;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.utils.ContextUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class PublishActionActivity extends AbsMVVMBaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys written by the static start methods and read back in setupHeader.
     */
    public static final String feedbackPlanResultTag = "FeedbackPlanResult_Tag";
    public static final String openTag = "Open_Tag";
    public static final String momentTypeTag = "MomentType_Tag";

    /**
     * Request codes that onActivityResult uses to tell camera, gallery and crop results apart.
     */
    public static final int requestCamera = 0;
    public static final int requestGallery = 1;
    public static final int requestCrop = 2;

    @BindView(R.id.deleteView) View deleteView;
    @BindView(R.id.cameraView) View cameraView;
    @BindView(R.id.contentEdit) EditText contentEdit;
    @BindView(R.id.trainViewGroup) View trainViewGroup;
    @BindView(R.id.feedbackImageView) ImageView feedbackImageView;
    @BindView(R.id.titleTv) TextView titleTv;
    @BindView(R.id.pictrueVG) View pictrueVG;
    @BindView(R.id.pictrueView) ImageView pictrueView;

    private RxPermissions rxPermissions;
    private LessonPlanPostBodyModel lessonPlan = null;
    /**
     * Set only after a camera app resolves, so a non-null value in onActivityResult means
     * takePhoto really launched the capture.
     */
    private Uri cameraUri = null;
    private String pictureUrl = null;
    private String picturePath = null;
    /**
     * -1 means no moment type extra was given; submitMoment then calls the publish overload
     * without a type.
     */
    private int momentType = -1;
    /**
     * Path of the file the camera app was told to write into; copied into picturePath when the
     * capture returns OK.
     */
    private String cameraPath = null;
    /**
     * Remembers which source fed the crop, so a cancelled crop reopens that same source.
     */
    private boolean cropFromCamera;
    /**
     * The only picture state that is previewed and published; null means the moment is published
     * without a picture.
     */
    private CropResultData cropResult;
    /**
     * Created lazily on first use and reused for later taps.
     */
    private ActionSheetDialog sourceDialog;

    @Override
    protected BaseViewModel createViewModel() {
        // Returns a fresh instance; bindObservers later replaces the viewModel field with another
        // new instance, and both the subscriptions and publish calls use that later one.
        return newViewModel();
    }

    protected PublishViewModel newViewModel() {
        return new PublishViewModel(this);
    }

    @Override
    protected void initData() {
        // setupHeader runs first because it configures the end text view that setClickListeners
        // attaches to, and observers are bound before any click can trigger a publish.
        setupHeader();
        bindObservers();
        setClickListeners();
    }

    private void setupHeader() {
        setEndText(null, Color.parseColor("#262A32"), 13, "发布");
        // A lesson plan extra switches the page into after-training mode; without it the moment
        // type alone picks the title and hint.
        lessonPlan = getIntent().getParcelableExtra(feedbackPlanResultTag);
        momentType = getIntent().getIntExtra(momentTypeTag, -1);
        if (lessonPlan != null) {
            setToolbarTitle("完成训练");
            // Concatenating with "" shows "null" for a missing title instead of passing null to
            // setText.
            titleTv.setText(lessonPlan.getTitle() + "");
            Glide.with(this).load(lessonPlan.getFeedback()).into(feedbackImageView);
            // With the open flag the chooser opens by itself, posted 200 ms later through titleTv
            // so it runs on the UI thread after the view is attached.
            boolean open = getIntent().getBooleanExtra(openTag, false);
            if (open) {
                titleTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPictureChooser();
                    }
                }, 200);
            }
        } else {
            setToolbarTitle("发布动态");
            if (momentType == MomentType.team.getValue()) { //小组动态
                setToolbarTitle("发布求组动态");
                contentEdit.setHint("说说你希望找什么样的伙伴…");
            }
            // The training summary block only applies to after-training posts, so it is hidden in
            // the other modes.
            trainViewGroup.setVisibility(View.GONE);
        }
    }

    private void bindObservers() {
        viewModel = newViewModel();
        rxPermissions = new RxPermissions(this);
        addDisposable(((PublishViewModel) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent event) {
                // Only events whose type is 3 are handled; the error and loading streams below use
                // the same filter.
                if (event.type == 3) {
                    MomentModel moment = (MomentModel) event.data;
                    // After a successful publish the temporary cropped file is deleted and the
                    // picture area reset, so a second tap would publish without the picture.
                    if (cropResult != null && cropResult.getCorpUrl() != null) {
                        File file = new File(cropResult.getCorpUrl());
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        clearPicture();
                    }
                    // In after-training mode the share screen opens with the returned moment and
                    // this page is not finished here; other modes show a toast and close.
                    if (lessonPlan != null) {
                        if (moment != null) {
                            ActionShareActivity.start(PublishActionActivity.this, moment);
                        }
                    } else {
                        ToastUtils.show(PublishActionActivity.this, "动态发布成功");
                        finish();
                    }
                    // Team moments also post PublishActionSuccess on the default EventBus so
                    // subscribers elsewhere can react.
                    if (momentType == MomentType.team.getValue()) {
                        EventBus.getDefault().post(new PublishActionSuccess());
                    }
                }
            }
        }));
        addDisposable(((PublishViewModel) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent error) {
                if (error.type == 3) {
                    ToastUtils.show(PublishActionActivity.this, error.message + "");
                }
            }
        }));

        addDisposable(((PublishViewModel) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loading) {
                if (loading.type == 3) {
                    setLoadingVisible(loading.loading);
                }
            }
        }));
    }

    private void setClickListeners() {
        // endTextView is the toolbar end text set up by setEndText; its id is matched as
        // toolbar_end_textview in onClick.
        endTextView.setOnClickListener(this);
        pictrueView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.deleteView:
                clearPicture();
                break;
            case R.id.toolbar_end_textview:
                submitMoment();
                break;
            case R.id.pictrueView:
                // Tapping the preview opens the full image only when a cropped path exists.
                if (cropResult != null && !TextUtils.isEmpty(cropResult.getCorpUrl())) {
                    ImageActivity.start(this, cropResult.getCorpUrl());
                }
                break;
            case R.id.cameraView:
                showPictureChooser();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back press never closes directly; it asks for confirmation, and the cancel button has no
        // listener, so it only dismisses the dialog.
        DialogUtils.showConfirmDialog(this,"温馨提示","您的动态还未发布\n确认退出吗?","取消",null, "确定",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-team moments return to the home selection screen before this page finishes.
                if(momentType != MomentType.team.getValue()) {
                    HomeActivity.startSelect(PublishActionActivity.this);
                }
                finish();
            }
        });
    }


    private void submitMoment() {
        // Four publish variants: the picture path comes from the crop or is null, the train id
        // comes from the lesson plan or is "", and momentType is passed only when it is not -1.
        if (cropResult != null) {
            if (momentType == -1) {
                ((PublishViewModel) viewModel).publish(contentEdit.getText().toString(), lessonPlan != null ? lessonPlan.getTrainId() : "", cropResult.getCorpUrl());
            } else {
                ((PublishViewModel) viewModel).publish(contentEdit.getText().toString(), lessonPlan != null ? lessonPlan.getTrainId() : "", cropResult.getCorpUrl(), momentType);
            }
        } else {
            if (momentType == -1) {
                ((PublishViewModel) viewModel).publish(contentEdit.getText().toString(), lessonPlan != null ? lessonPlan.getTrainId() : "", null);
            } else {
                ((PublishViewModel) viewModel).publish(contentEdit.getText().toString(), lessonPlan != null ? lessonPlan.getTrainId() : "", null, momentType);
            }
        }
    }

    private void clearPicture() {
        // picturePath and cameraPath are left as they are; only cropResult decides what is
        // published.
        pictureUrl = null;
        cropResult = null;
        pictrueVG.setVisibility(View.GONE);
        cameraView.setVisibility(View.VISIBLE);
    }


    /**
     * 打开选取图片的actionSheet
     */
    private void showPictureChooser() {
        if (sourceDialog == null) {
            sourceDialog = new ActionSheetDialog(this);
            sourceDialog.setItems(new ActionSheetDialog.ActionSheetListener() {
                @Override
                public void onItemClick(CharSequence title, final int which) {
                    // which 0 is the first item ("拍照", camera) and 1 the second (gallery),
                    // matching the titles passed below.
                    if (which == 0) {
                        // The camera path needs the CAMERA permission first; openImageSource then
                        // also asks for the storage permissions.
                        addDisposable(rxPermissions.requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) {
                                if (permission.granted) {
                                    openImageSource(which);
                                } else {
                                    ToastUtils.show(PublishActionActivity.this, "未获取到相机权限");
                                }
                            }
                        }));
                    } else {
                        openImageSource(which);
                    }
                }
            }, "拍照", "从相册选择");
        }
        sourceDialog.show();
    }


    /**
     * @param source 0 表示拍照  1 表示从相册获取
     */
    private void openImageSource(final int source) {
        // Both sources require storage read and write permission through PermissionHelper; a
        // denial only shows the returned message.
        addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (source == 0) {
                    takePhoto();
                } else if (source == 1) {
                    pickFromGallery();
                }
            }

            @Override
            public void onDenied(String message) {
                ToastUtils.show(PublishActionActivity.this, message);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    public void startCrop(String picturePath, boolean cropFormCamera) {
        // Stored so a cancelled crop in onActivityResult knows whether to reopen the camera or the
        // gallery.
        this.cropFromCamera = cropFormCamera;
        startActivityForResult(CropPictureActivity.newIntent(this, picturePath, cropFormCamera), requestCrop);
    }

    private void showPicturePreview(String path) {
        pictrueVG.setVisibility(View.VISIBLE);
        cameraView.setVisibility(View.GONE);
        Glide.with(this).load(new File(path)).into(pictrueView);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result returns early; a cancelled crop first restarts the same source so the
        // user can pick again, while a cancelled camera or gallery just stops.
        if (resultCode != RESULT_OK) {
            if (requestCode == requestCrop) {
                if (cropFromCamera) {
                    takePhoto();
                } else {
                    pickFromGallery();
                }
            }
            return;
        }
        if (requestCode == requestCamera) {
            // Storage permission is checked again before reading the captured file.
            addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // cameraPath holds the file the camera wrote, so it becomes the input path for
                    // the crop.
                    if (cameraUri != null) {
                        picturePath = cameraPath;
                        startCrop(picturePath, true);
                    }
                }

                @Override
                public void onDenied(String message) {
                    ToastUtils.show(PublishActionActivity.this, message);
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        } else if (requestCode == requestGallery) {
            addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // The gallery returns a content Uri, which CreateImageItemUtils turns into a
                    // file path for the crop screen.
                    picturePath = new CreateImageItemUtils(PublishActionActivity.this).getImagePath(data.getData());
                    startCrop(picturePath, false);
                }

                @Override
                public void onDenied(String message) {
                    ToastUtils.show(PublishActionActivity.this, message);
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        } else if (requestCode == requestCrop) {
            // The crop screen returns its CropResultData under the "CORP_PICTURE_REQUEST" extra; a
            // result without it leaves the current picture unchanged.
            if (data == null || !data.hasExtra("CORP_PICTURE_REQUEST")) {
                return;
            }
            CropResultData cropData = data.getParcelableExtra("CORP_PICTURE_REQUEST");
            if (cropData != null) {
                cropResult = cropData;
                showPicturePreview(cropResult.getCorpUrl());
            }
        }
    }

    //拍照
    protected void takePhoto() {
        // The photo file lives under getExternalCacheDir, so capture is refused unless external
        // storage is mounted.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.show(this, "SD卡不可用！");
            return;
        }
        // The current millisecond time prefixes the name, giving each capture its own file, e.g.
        // 1234photo.jpg.
        File file = new File(getExternalCacheDir(), System.currentTimeMillis() + "photo.jpg");
        cameraPath = file.getPath();
        Intent intent = new Intent();
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(ContextUtil.getContext(), "com.pelrorex.tryfits", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5242880);
        // resolveActivity guards against ActivityNotFoundException, and cameraUri is recorded only
        // when the capture is actually started.
        if (intent.resolveActivity(getPackageManager()) != null) {
            cameraUri = uri;
            startActivityForResult(intent, requestCamera);
        } else {
            ToastUtils.show(this, "手机中未安装拍照应用.");
        }
    }


    //从相册获取图片
    protected void pickFromGallery() {
        // Picks from external image media, restricted to image MIME types.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestGallery);
        } else {
            ToastUtils.show(this, "手机中未安装相册应用");
        }
    }


    /**
     * Starts after-training mode; isOpen makes the picture chooser open by itself shortly after
     * launch.
     */
    public static void start(Context context, LessonPlanPostBodyModel feedbackPlanResult, boolean isOpen) {
        Intent intent = new Intent(context, PublishActionActivity.class);
        intent.putExtra(feedbackPlanResultTag, feedbackPlanResult);
        intent.putExtra(openTag, isOpen);
        context.startActivity(intent);
    }

    /**
     * Starts a plain or team moment with no lesson plan; the type is later passed to publish.
     */
    public static void startWithMomentType(Context context, int momentType) {
        Intent intent = new Intent(context, PublishActionActivity.class);
        intent.putExtra(momentTypeTag, momentType);
        context.startActivity(intent);
    }

    /**
     * Starts without extras, so momentType stays -1 and the untyped publish overload is used.
     */
    public static void startBlank(Context context) {
        Intent intent = new Intent(context, PublishActionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        // Title string this page reports to the base activity.
        return "动态发布页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_main_layout;
    }
}
