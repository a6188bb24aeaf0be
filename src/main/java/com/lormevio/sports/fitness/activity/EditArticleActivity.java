/*
 * Provides the screen for writing a new experience post, continuing a locally stored draft, or
 * editing an already published article, with the mode chosen by which intent extra the activity
 * was started with. Title, labels, a cover image path and the rich text (converted to Markdown)
 * are gathered on save or send and handed to the view model. Its results come back on data, error
 * and loading streams as events whose numeric type selects the reaction. Picking an image goes
 * through a source dialog, a permission request, a camera or gallery activity and
 * onActivityResult, with fields carrying the camera file and pending crop output across that round
 * trip.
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
import android.support.annotation.IntRange;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.helper.MarkdownCodec;
import com.lormevio.sports.fitness.widget.ActionSheetDialog;
import com.lormevio.sports.fitness.widget.CommonView;
import com.lormevio.sports.fitness.widget.LineBreakLayout;
import com.lormevio.sports.fitness.widget.RichEditor;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.permission.PermissionCallback;
import com.pelrorex.tryfits.common.permission.PermissionHelper;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.ScreenUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.ArticleEditViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel.DataEvent;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel.ErrorEvent;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel.LoadingEvent;
import com.pelrorex.tryfits.common.data.ResponseDatas.ArticleEditModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.ArticlesMomentsTagInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.ImageData;
import com.pelrorex.tryfits.common.data.eventData.ArticleUpdateData;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 创建心得界面
 */
public class EditArticleActivity extends AbsMVVMBaseActivity implements View.OnClickListener {
    /**
     * Request codes route each onActivityResult back to its flow; the values 0 to 6 are all
     * distinct, so a switch on requestCode selects the flow without ambiguity.
     */
    public static final int REQUEST_CAMERA_IMAGE = 0;
    public static final int REQUEST_GALLERY_IMAGE = 1;
    public static final int REQUEST_CROP_IMAGE = 2;
    public static final int REQUEST_CAMERA_COVER = 3;
    public static final int REQUEST_GALLERY_COVER = 4;
    public static final int REQUEST_CROP_COVER = 5;
    public static final int REQUEST_LABEL_SELECT = 6;
    /**
     * Image targets say whether a picked image goes into the body text or becomes the cover; they
     * pick the request code and the crop shape.
     */
    public static final int IMAGE_TARGET_CONTENT = 0;
    public static final int IMAGE_TARGET_COVER = 1;
    /**
     * Intent extra keys read in initFromIntent; the static start helpers set at most one of them,
     * which selects new, edit or draft mode.
     */
    public static final String EXTRA_ARTICLE_ID = "Article.ID";
    public static final String EXTRA_ARTICLE_DB_ID = "Article.DB.ID";
    @BindView(R.id.saveTv)
    View saveTv;
    @BindView(R.id.sendTv)
    View sendTv;
    @BindView(R.id.textStyleView)
    TextView textStyleView;
    @BindView(R.id.insertImageView)
    View insertImageView;
    @BindView(R.id.postCoverTV)
    TextView postCoverTV;
    @BindView(R.id.titleEdit)
    EditText titleEdit;
    @BindView(R.id.coverImageView)
    ImageView coverImageView;
    @BindView(R.id.richEditor)
    RichEditor richEditor;
    @BindView(R.id.lineBreakLayout)
    LineBreakLayout lineBreakLayout;
    @BindView(R.id.titleH1)
    View titleH1;
    @BindView(R.id.titleH2)
    View titleH2;
    @BindView(R.id.titleH3)
    View titleH3;
    @BindView(R.id.titleView)
    View titleView;
    @BindView(R.id.mScrollView)
    ScrollView mScrollView;
    @BindView(R.id.mCommonView)
    CommonView mCommonView;
    @BindView(R.id.bottomView)
    View bottomView;

    /**
     * Created in observeViewModel and reused by every permission request, including the ones made
     * again in onActivityResult.
     */
    private RxPermissions rxPermissions;
    /**
     * Set only when a camera app exists, just before launching it, and read back when the camera
     * result arrives, because that result carries no image data of its own.
     */
    private Uri cameraImageUri = null;
    private String cameraImagePath = null;
    /**
     * Local cover file path passed to save, post and edit; it stays null when a loaded article's
     * remote cover is only displayed and no new cover is chosen.
     */
    private String coverFilePath = null;
    private String coverUriString = null;
    /**
     * Crop output path recorded before the crop activity starts and adopted as the cover only when
     * a REQUEST_CROP_COVER result comes back OK.
     */
    private String pendingCoverPath = null;
    private ActionSheetDialog imageSourceDialog;
    private String articleId = null;
    /**
     * Version of the loaded published article, sent back with edits; stays -1 until a type 3 data
     * event supplies it.
     */
    private int articleVersion = -1;
    private long articleDbId;//草稿箱的uuid
    private float touchY = 0;


    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    protected ArticleEditViewModel newViewModel() {
        return new ArticleEditViewModel(this);
    }

    /**
     * initFromIntent must run first, because observeViewModel checks articleId to decide whether
     * to load an article from the server.
     */
    @Override
    protected void initData() {
        initFromIntent();
        observeViewModel();
        bindListeners();
    }

    private void initFromIntent() {
        // Missing extras leave articleId null and articleDbId at -1, which together mean a brand
        // new post.
        articleId = getIntent().getStringExtra(EXTRA_ARTICLE_ID);
        articleDbId = getIntent().getLongExtra(EXTRA_ARTICLE_DB_ID, -1);
        // An empty label list is set up front so the label layout has content even when neither a
        // draft nor a loaded article supplies labels.
        lineBreakLayout.setLables(new ArrayList<String>(), false);
        // Save as draft is offered only when no published article is being edited; onBackPressed
        // also uses this visibility to decide whether to warn before leaving.
        if (articleId == null) {
            saveTv.setVisibility(View.VISIBLE);
            mCommonView.showContent();
        }
        if (articleDbId != -1) {
            ArticleEditModel articleModel = AppDatabase.getInstance(this).getArticleDraft(articleDbId);
            coverFilePath = articleModel.getCoverUrl();
            if (coverFilePath != null) {
                coverUriString = "file://" + coverFilePath;
                postCoverTV.setText("重新上传");
            }
            titleEdit.setText(articleModel.getTitle());
            lineBreakLayout.setLables(articleModel.getLables(), false);
            Glide.with(this).load(coverUriString).into(coverImageView);
            // Stored content is Markdown and is parsed back into editor content; onClick converts
            // the other way with MarkdownCodec.toMarkdown.
            richEditor.setContent(MarkdownCodec.parse(articleModel.getContent()));
            mCommonView.showContent();
        }
        imageSourceDialog = new ActionSheetDialog(this);
    }


    /**
     * Subscribes to the view model's three streams on the main thread, registering each with
     * addDisposable, then starts loading the article when an id was given.
     */
    private void observeViewModel() {
        viewModel = newViewModel();
        rxPermissions = new RxPermissions(this);
        addDisposable(((ArticleEditViewModel) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DataEvent>() {
            @Override
            public void accept(DataEvent t) {
                // Type 3 is the loaded article: tag infos are flattened to plain label strings,
                // stored back on the model and shown, and the version is kept for the later edit
                // call.
                if (t.type == 3) {
                    ArticleEditModel articleModel = (ArticleEditModel) t.data;
                    titleEdit.setText(articleModel.getTitle());
                    List<ArticlesMomentsTagInfo> list = articleModel.getTagInfos();
                    List<String> lables = new ArrayList<>();
                    for (ArticlesMomentsTagInfo tagInfo : list) {
                        lables.add(tagInfo.getTag());
                    }
                    articleModel.setLables(lables);
                    lineBreakLayout.setLables(lables, false);
                    if (articleModel.getCoverUrl() != null) {
                        postCoverTV.setText("重新上传");
                        Glide.with(EditArticleActivity.this).load(articleModel.getCoverUrl()).into(coverImageView);
                    }
                    richEditor.setContent(MarkdownCodec.parse(articleModel.getContent()));
                    articleVersion = articleModel.getVersion();
                    mCommonView.showContent();
                } else if (t.type == 0) {
                    ToastUtils.show(EditArticleActivity.this, "发布成功!");
                    if(articleDbId!=-1){
                        AppDatabase.getInstance(EditArticleActivity.this).deleteArticleDraft(articleDbId);
                        EventBus.getDefault().post(new ArticleUpdateData(3));
                    }else {
                        EventBus.getDefault().post(new ArticleUpdateData(0));
                    }
                    finish();
                } else if (t.type == 1) {
                    ToastUtils.show(EditArticleActivity.this, "发布成功!");
                    EventBus.getDefault().post(new ArticleUpdateData(1));
                    finish();
                } else if(t.type==4){
                    ToastUtils.show(EditArticleActivity.this, "保存成功!");
                    EventBus.getDefault().post(new ArticleUpdateData(2));
                    finish();
                } else if (t.type == 2) {
                    ImageData imageData = (ImageData) t.data;
                    richEditor.insertImage(imageData.getNetUrl(), imageData.getBytes());
                }
            }
        }));
        addDisposable(((ArticleEditViewModel) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ErrorEvent>() {
            @Override
            public void accept(ErrorEvent t) {
                // Type 3 errors belong to the initial article load and swap the whole page to an
                // error view, a network error view for code -2; other errors only show a toast,
                // and concatenating with an empty string yields a String even when message is
                // null.
                if (t.type == 3) {
                    if (t.code == -2) {
                        mCommonView.showNetError();
                    } else {
                        mCommonView.showError();
                    }
                } else {
                    ToastUtils.show(EditArticleActivity.this, t.message + "");
                }
            }
        }));
        addDisposable(((ArticleEditViewModel) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LoadingEvent>() {
            @Override
            public void accept(LoadingEvent t) {
                // For the article load only the loading state is shown here; it is replaced later
                // by showContent or an error view, so a false flag is ignored. Other requests
                // toggle the activity's loading overlay.
                if (t.type == 3) {
                    if (t.loading) {
                        mCommonView.showLoading();
                    }
                } else {
                    setLoadingVisible(t.loading);
                }
            }
        }));
        if (articleId != null) {
            ((ArticleEditViewModel) viewModel).loadArticle(articleId);
        }
    }

    private void bindListeners() {
        saveTv.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        textStyleView.setOnClickListener(this);
        insertImageView.setOnClickListener(this);
        postCoverTV.setOnClickListener(this);
        titleH1.setOnClickListener(this);
        titleH2.setOnClickListener(this);
        titleH3.setOnClickListener(this);
        // Tapping the labels opens the label picker with the current list; its answer returns
        // through REQUEST_LABEL_SELECT.
        lineBreakLayout.setLableClickListener(new LineBreakLayout.OnLableClickListener() {
            @Override
            public void onLableClick(List<String> lables) {
                ArticleLableActivity.start(EditArticleActivity.this, (ArrayList<String>) lables, REQUEST_LABEL_SELECT);
            }
        });
        // Reload repeats the article load after an error view; it passes articleId, which is only
        // non-null in edit mode.
        mCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((ArticleEditViewModel) viewModel).loadArticle(articleId);
            }
        });
        // Status and navigation bar heights are subtracted so only the space taken by the soft
        // keyboard remains in heightDiff.
        final int offset = ScreenUtils.getStatusBarHeight(this) + ScreenUtils.getNavigationBarHeight(this);
        final View rootView = findViewById(R.id.activityRoot);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a 1920 px root view, a 1100 px activity root and a 180 px offset give
                // 640 px, above 50 dp (150 px at density 3), so the formatting bar is shown; once
                // the keyboard hides, both the bar and the heading menu are hidden.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight() - offset;
                if (heightDiff > DensityUtils.dp2px(EditArticleActivity.this, 50)) { // if more than 50dp, its probably a keyboard...
                    if (bottomView.getVisibility() != View.VISIBLE) bottomView.setVisibility(View.VISIBLE);
                } else {
                    bottomView.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                }
            }
        });
        richEditor.setEditTextStyleListener(new RichEditor.TextStyleListener() {
            @Override
            public void onTextSizeChanged(float sp) {
                // The value is compared with spToPx results, so it is in pixels. 24–26 sp maps to
                // heading 1, 19–21 sp to heading 2 and 14–16 sp to body text. Sizes outside these
                // bands leave the label unchanged.
                if (sp <= DensityUtils.spToPx(EditArticleActivity.this, 26) && sp >= DensityUtils.spToPx(EditArticleActivity.this, 24)) {
                    textStyleView.setText("标题1");
                } else if (sp <= DensityUtils.spToPx(EditArticleActivity.this, 21) && sp >= DensityUtils.spToPx(EditArticleActivity.this, 19)) {
                    textStyleView.setText("标题2");
                } else if (sp <= DensityUtils.spToPx(EditArticleActivity.this, 16) && sp >= DensityUtils.spToPx(EditArticleActivity.this, 14)) {
                    textStyleView.setText("正文");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each formatting button sets the editor's title type and the matching label text, then
        // closes the heading menu.
        switch (v.getId()) {
            case R.id.saveTv:
                // A draft needs only a title; the body may be empty.
                if (NetworkUtils.isEmpty(titleEdit)) {
                    ToastUtils.show(EditArticleActivity.this, "标题不能为空");
                } else {
                    String content = MarkdownCodec.toMarkdown(richEditor.getContent());
                    ((ArticleEditViewModel) viewModel).saveDraft(articleDbId,coverFilePath, titleEdit.getText().
                            toString(), lineBreakLayout.getLables(), content);
                }
                break;
            case R.id.sendTv:
                // Sending needs a title and Markdown that is not blank after trimming; an empty
                // body returns early with a toast.
                if (NetworkUtils.isEmpty(titleEdit)) {
                    ToastUtils.show(EditArticleActivity.this, "标题不能为空");
                } else {
                    String content = MarkdownCodec.toMarkdown(richEditor.getContent());
                    if (content == null || content.trim().equals("")) {
                        ToastUtils.show(EditArticleActivity.this, "内容不能为空");
                        return;
                    }
                    // In edit mode the version recorded at load time goes with the edit; otherwise
                    // a new article is posted without one.
                    if (articleId != null) {
                        ((ArticleEditViewModel) viewModel).editArticle(articleId, coverFilePath, titleEdit.getText().
                                toString(), lineBreakLayout.getLables(), content, articleVersion);
                    } else {
                        ((ArticleEditViewModel) viewModel).postArticle(coverFilePath, titleEdit.getText().
                                toString(), lineBreakLayout.getLables(), content);
                    }
                }
                break;
            case R.id.insertImageView:
                showImageSourceDialog(IMAGE_TARGET_CONTENT);
                break;
            case R.id.textStyleView:
                titleView.setVisibility(titleView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.titleH1:
                // Heading 1 uses title type 0, heading 2 type 1, and body text type 3.
                richEditor.setTitleType(0);
                textStyleView.setText("标题1");
                titleView.setVisibility(View.GONE);
                break;
            case R.id.titleH2:
                richEditor.setTitleType(1);
                textStyleView.setText("标题2");
                titleView.setVisibility(View.GONE);
                break;
            case R.id.titleH3:
                richEditor.setTitleType(3);
                textStyleView.setText("正文");
                titleView.setVisibility(View.GONE);
                break;
            case R.id.postCoverTV:
                showImageSourceDialog(IMAGE_TARGET_COVER);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * With the save button visible the user gets a confirm dialog and only its confirm button
     * finishes the activity; with it hidden, back leaves at once.
     */
    @Override
    public void onBackPressed() {
        if (saveTv.getVisibility() == View.VISIBLE) {
            DialogUtils.showConfirmDialog(EditArticleActivity.this, "温馨提示", "您的心得还未保存，是否确定退出",
                    "取消", null, "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }

    /**
     * Items are told apart by their text, so the strings compared in the listener must match the
     * two added here; target is carried through the permission request to the camera or gallery
     * launch.
     */
    private void showImageSourceDialog(final int target) {
        List<CharSequence> sourceList = new ArrayList<>();
        sourceList.add("拍照");
        sourceList.add("从相册选择");
        imageSourceDialog.setItems(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(CharSequence sequence, int id) {
                String text = sequence.toString();
                if (text.equals("拍照")) {
                    requestCameraPermission(target);
                } else if (text.equals("从相册选择")) {
                    requestGalleryPermission(target);
                }
            }
        }, sourceList);
        imageSourceDialog.show();
    }

    /**
     * 检查拍照的权限并拍照
     */
    public void requestCameraPermission(final int target) {
        // Taking a photo needs camera and storage permissions; a denial shows the reason text from
        // PermissionHelper.
        addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                openCamera(target);
            }

            @Override
            public void onDenied(String failStr) {
                ToastUtils.show(EditArticleActivity.this, failStr);
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    /**
     * 检查相册的权限并从相册中选取
     */
    public void requestGalleryPermission(final int target) {
        // Choosing from the gallery asks only for the storage permissions.
        addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                openGallery(target);
            }

            @Override
            public void onDenied(String failStr) {
                ToastUtils.show(EditArticleActivity.this, failStr);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    protected void openCamera(@IntRange(from = IMAGE_TARGET_CONTENT, to = IMAGE_TARGET_COVER) int target) {
        // The photo is written to the external cache directory, so it is refused when external
        // storage is not mounted.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtils.show(this, "SD卡不可用！");
            return;
        }

        // The millisecond timestamp in the file name gives each capture its own file.
        File file = new File(getExternalCacheDir(), System.currentTimeMillis() + "camera.jpg");
        Uri coverUri;

        Intent intent = new Intent();

        //7.0 以上需要通过 FileProvider 创建uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            coverUri = FileProvider.getUriForFile(
                    com.umeng.socialize.utils.ContextUtil.getContext(),
                    "com.pelrorex.tryfits",
                    file);
            //添加权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            coverUri = Uri.fromFile(file);
        }

        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, coverUri);
        // The size limit is 5 × 1024 × 1024 = 5,242,880 bytes.
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 5);

        // Nothing is recorded or launched when no app can take the picture, so the stored camera
        // fields keep their earlier values.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtils.show(this, "手机中未安装拍照应用.");
        } else {
            cameraImageUri = coverUri;
            cameraImagePath = file.getPath();
            if (target == IMAGE_TARGET_CONTENT) {
                startActivityForResult(intent, REQUEST_CAMERA_IMAGE);
            } else if (target == IMAGE_TARGET_COVER) {
                startActivityForResult(intent, REQUEST_CAMERA_COVER);
            }
        }
    }


    /**
     * ACTION_PICK returns the chosen image's content URI in the result intent's data, which
     * onActivityResult reads.
     */
    protected void openGallery(@IntRange(from = IMAGE_TARGET_CONTENT, to = IMAGE_TARGET_COVER) int target) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtils.show(this, "手机中未安装相册应用");
        } else {
            if (target == IMAGE_TARGET_CONTENT) {
                startActivityForResult(intent, REQUEST_GALLERY_IMAGE);
            } else if (target == IMAGE_TARGET_COVER) {
                startActivityForResult(intent, REQUEST_GALLERY_COVER);
            }
        }
    }

    /**
     * Start activity
     *
     * @param imageUri 要裁剪的图片uri
     */
    public void cropImage(Uri imageUri, @IntRange(from = IMAGE_TARGET_CONTENT, to = IMAGE_TARGET_COVER) int target) {

        // A null URI stops here with a toast before any file or intent is created.
        if (imageUri == null) {
            ToastUtils.show(this, "获取图片失败！");
            return;
        }

        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtils.show(this, "SD卡不可用！");
            return;
        }

        File file = new File(getExternalCacheDir(), System.currentTimeMillis() + "zoom.jpg");

        if (file != null && file.exists()) {
            file.deleteOnExit();
        }

        // The crop is done by an external activity reached through this action string, configured
        // with extras rather than returning data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");

        intent.putExtra("crop", true);
        // Body images are cropped square at 300 × 300; covers are cropped 16:9 at screen width.
        if (target == IMAGE_TARGET_CONTENT) {
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

        } else if (target == IMAGE_TARGET_COVER) {
            intent.putExtra("aspectX", 16);
            intent.putExtra("aspectY", 9);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int with = dm.widthPixels;
            // Integer division truncates first: a 1080 px wide screen gives 1080 / 16 = 67, times
            // 9 = 603 px high.
            int height = (with / 16) * 9;
            LogUtils.log("TAG", "width = " + with + ", height = " + height);
            intent.putExtra("outputX", with);
            intent.putExtra("outputY", height);
        }
        // With return-data false the cropped image is not returned in the intent; it is written to
        // the output file URI instead.
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("output", Uri.parse("file://" + file.getPath()));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // set the flags
        // The output path is recorded before the crop starts. A successful REQUEST_CROP_COVER
        // result adopts it as the cover, so it can be displayed and save or send can pass it on.
        pendingCoverPath = file.getPath();
        if (target == IMAGE_TARGET_CONTENT) {
            startActivityForResult(intent, REQUEST_CROP_IMAGE);
        } else if (target == IMAGE_TARGET_COVER) {
            startActivityForResult(intent, REQUEST_CROP_COVER);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the camera fields and pendingCoverPath
        // as they were.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_CAMERA_IMAGE:
            case REQUEST_CAMERA_COVER: {
                // Storage permissions are requested again before the captured file is used; body
                // photos upload straight away with both URI and path, cover photos go on to the
                // crop step.
                addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if (cameraImageUri != null) {
                            if (requestCode == REQUEST_CAMERA_IMAGE) {
                                ((ArticleEditViewModel) viewModel).uploadImage(cameraImageUri, cameraImagePath);
                            } else if (requestCode == REQUEST_CAMERA_COVER) {
                                cropImage(cameraImageUri, IMAGE_TARGET_COVER);
                            }
                        }
                    }

                    @Override
                    public void onDenied(String failStr) {
                        ToastUtils.show(EditArticleActivity.this, failStr);
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE));
                break;
            }
            case REQUEST_GALLERY_IMAGE:
            case REQUEST_GALLERY_COVER: {
                // Gallery picks use the URI from the result intent; body images upload with no
                // file path, and covers go on to the crop step.
                addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if (requestCode == REQUEST_GALLERY_IMAGE) {
                            ((ArticleEditViewModel) viewModel).uploadImage(data.getData(), null);
                        } else if (requestCode == REQUEST_GALLERY_COVER) {
                            cropImage(data.getData(), IMAGE_TARGET_COVER);
                        }
                    }

                    @Override
                    public void onDenied(String failStr) {
                        ToastUtils.show(EditArticleActivity.this, failStr);
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE));
                break;
            }
            case REQUEST_CROP_COVER: {
                // The recorded crop output becomes the cover: it is shown and kept for the next
                // save or send.
                if (pendingCoverPath != null) {
                    coverFilePath = pendingCoverPath;
                    coverUriString = "file://" + coverFilePath;
                    Glide.with(this).load(coverUriString).into(coverImageView);
                    postCoverTV.setText("重新上传");
                }
                break;
            }
            // Body images are uploaded without cropping, so a crop result for them does nothing.
            case REQUEST_CROP_IMAGE: {
                break;
            }
            case REQUEST_LABEL_SELECT: {
                // The label picker returns its list under LABLE_TAGS, which replaces the shown
                // labels.
                ArrayList<String> list = data.getStringArrayListExtra("LABLE_TAGS");
                lineBreakLayout.setLables(list, false);
                break;
            }
        }

    }

    /**
     * Starting with no extras opens the screen for a new post, with the draft button shown.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, EditArticleActivity.class));
    }

    /**
     * Passing a server article id opens edit mode, loading the article through the view model.
     */
    public static void startWithArticleId(Context context, String articleId) {
        Intent intent = new Intent(context, EditArticleActivity.class);
        intent.putExtra(EXTRA_ARTICLE_ID, articleId);
        context.startActivity(intent);
    }

    /**
     * Passing a draft's database id reopens that draft from the local database.
     */
    public static void startWithDbId(Context context, Long id) {
        Intent intent = new Intent(context, EditArticleActivity.class);
        intent.putExtra(EXTRA_ARTICLE_DB_ID, id);
        context.startActivity(intent);
    }

    /**
     * Layout inflated by the base activity; it must contain every id bound above, including
     * activityRoot, which is used for keyboard detection.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_article_main_layout;
    }

    @Override
    protected String getPageTitle() {
        return "心得添加/编辑页";
    }
}
