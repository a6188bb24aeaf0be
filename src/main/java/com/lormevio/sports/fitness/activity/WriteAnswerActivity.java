/*
 * Lets the user write a new answer to a question or edit an existing one in a rich editor, and
 * sends the result as Markdown. Intent extras choose the mode: with an answer id, the answer is
 * fetched through the view model and its Markdown is parsed into the editor; without one, the
 * editor opens blank. The activity subscribes to the view model's data, error and loading streams
 * and reacts to their numbered event types by filling the editor, finishing after a send, or
 * inserting an uploaded image. Images come from the camera or the gallery after a runtime
 * permission check, are uploaded in onActivityResult, and are inserted when the view model reports
 * them. A layout listener shows the image button bar only while the soft keyboard appears open.
 */
package com.lormevio.sports.fitness.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.IntRange;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.helper.MarkdownCodec;
import com.lormevio.sports.fitness.widget.ActionSheetDialog;
import com.lormevio.sports.fitness.widget.CommonView;
import com.lormevio.sports.fitness.widget.RichEditor;
import com.pelrorex.tryfits.common.permission.PermissionCallback;
import com.pelrorex.tryfits.common.permission.PermissionHelper;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.data.ResponseDatas.AnswerEditModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.ImageData;
import com.pelrorex.tryfits.common.data.eventData.AnswerUpdateData;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.ScreenUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.AnswerViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 回答/编辑问答页
 */
public class WriteAnswerActivity extends AbsMVVMBaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in readIntentExtras and written by the two static start methods, so
     * both sides must use these same constants.
     */
    private static final String QUESTION_TAG_KEY = "QUESTION_TAG";
    private static final String ANSWER_TAG_KEY = "ANSWER_TAG";

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a camera result from a gallery result.
     */
    public static final int REQUEST_CAMERA = 0;
    public static final int REQUEST_GALLERY = 1;
    public static final int REQUEST_CROP = 2;
    /**
     * The source value that openCamera and openGallery require before launching anything; the
     * image button always passes it.
     */
    public static final int SOURCE_CAMERA = 0;

    @BindView(R.id.mCommonView)
    CommonView mCommonView;
    @BindView(R.id.sendTv)
    TextView sendTv;
    @BindView(R.id.richEditor)
    RichEditor richEditor;
    @BindView(R.id.bottomView)
    View bottomView;
    @BindView(R.id.emptyEditView)
    View emptyEditView;
    /**
     * Stored by openCamera just before the capture intent starts and read in onActivityResult once
     * the camera returns, to upload the photo from that file.
     */
    private Uri cameraUri = null;
    private String cameraPath = null;
    /**
     * A non-null answerId makes observeViewModel load that answer and makes a successful send post
     * AnswerUpdateData(1) rather than AnswerUpdateData(0).
     */
    private String answerId;
    private String questionId;
    /**
     * Filled only when a loaded answer arrives; in onClick its presence, not answerId, decides
     * between update and publish, and it supplies the version for the update.
     */
    private AnswerEditModel editModel;
    private RxPermissions rxPermissions;
    /**
     * Created once at the end of observeViewModel and refilled with items each time the image
     * button is tapped.
     */
    private ActionSheetDialog actionSheet;

    @Override
    protected BaseViewModel createViewModel() {
        // Returns a fresh AnswerViewModel from the factory method below.
        return newViewModel();
    }

    /**
     * Factory for the view model, called from createViewModel and again from observeViewModel; a
     * subclass can override it to supply another AnswerViewModel.
     */
    protected AnswerViewModel newViewModel() {
        return new AnswerViewModel(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_write_answer_main_layout;
    }

    @Override
    protected String getPageTitle() {
        return "\u7f16\u8f91\u56de\u7b54\u9875";
    }

    @Override
    protected void initData() {
        // Order matters: the ids must be read before observeViewModel decides whether to load, and
        // the reload listener set up afterwards calls into the view model with answerId.
        readIntentExtras();
        observeViewModel();
        setupListeners();
    }

    private void readIntentExtras() {
        questionId = getIntent().getStringExtra(QUESTION_TAG_KEY);
        answerId = getIntent().getStringExtra(ANSWER_TAG_KEY);
        // In edit mode the soft keyboard stays hidden when the window opens; a blank write page
        // keeps the default input mode.
        if (answerId != null && !answerId.equals("")) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    private void observeViewModel() {
        // Assigns a fresh instance to viewModel; the subscriptions below and every later call in
        // this class go through it.
        viewModel = newViewModel();
        rxPermissions = new RxPermissions(this);
        // Each subscription is registered with addDisposable and delivered on the main thread,
        // because every handler touches views.
        this.addDisposable(((AnswerViewModel) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {

                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) throws Exception {
                        // Type 0 carries the loaded AnswerEditModel; its Markdown is parsed into
                        // editor content and the content view replaces the loading state.
                        if (dataEvent.type == 0) { // 回答内容加载完成
                            editModel = (AnswerEditModel) dataEvent.data;
                            richEditor.setContent(MarkdownCodec.parse(editModel.getMarkdownContent()));
                            mCommonView.showContent();
                        } else if (dataEvent.type == 1) { // 发布成功
                            ToastUtils.show(WriteAnswerActivity.this, "\u56de\u7b54\u53d1\u5e03\u6210\u529f!");
                            if (answerId != null) {
                                EventBus.getDefault().post(new AnswerUpdateData(1));
                            } else {
                                EventBus.getDefault().post(new AnswerUpdateData(0));
                            }
                            finish();
                        } else if (dataEvent.type == 2) { // 发布成功
                            ToastUtils.show(WriteAnswerActivity.this, "\u56de\u7b54\u53d1\u5e03\u6210\u529f!");
                            if (answerId != null) {
                                EventBus.getDefault().post(new AnswerUpdateData(1));
                            } else {
                                EventBus.getDefault().post(new AnswerUpdateData(0));
                            }
                            finish();
                        } else if (dataEvent.type == 3) { // 图片上传完成
                            // The uploaded image's network URL and bytes are both handed to the
                            // editor, which places the image itself.
                            ImageData imageData = (ImageData) dataEvent.data;
                            richEditor.insertImage(imageData.getNetUrl(), imageData.getBytes());
                        }
                    }
                }));

        this.addDisposable(((AnswerViewModel) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {

                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) throws Exception {
                        // Only type-0 errors, from loading the answer, change the page state: code
                        // -2 shows the network error view and any other code shows the empty view.
                        // Errors of every type also show their message as a toast.
                        if (errorEvent.type == 0) {
                            if (errorEvent.code == -2) {
                                mCommonView.showNetError();
                            } else {
                                mCommonView.showEmpty();
                            }
                        }
                        ToastUtils.show(WriteAnswerActivity.this, errorEvent.message + "");
                    }
                }));

        this.addDisposable(((AnswerViewModel) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {

                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) throws Exception {
                        // Type 0 only switches the page into its loading state; the content or
                        // error handlers leave it later. Types 1 to 3 show and hide the overlay
                        // both ways.
                        if (loadingEvent.type == 0) {
                            if (loadingEvent.loading) {
                                mCommonView.showLoading();
                            }
                        } else if (loadingEvent.type == 1) {
                            setLoadingVisible(loadingEvent.loading);
                        } else if (loadingEvent.type == 2) {
                            setLoadingVisible(loadingEvent.loading);
                        } else if (loadingEvent.type == 3) {
                            setLoadingVisible(loadingEvent.loading);
                        }
                    }
                }));

        // Only edit mode fetches anything; a new answer shows the editor at once.
        if (answerId != null) {
            ((AnswerViewModel) viewModel).loadAnswer(answerId);
        } else {
            mCommonView.showContent();
        }
        // The dialog is built here, once, and reused by showImageSourceDialog.
        actionSheet = new ActionSheetDialog(this);
    }

    private void setupListeners() {
        // All three click targets share onClick, which dispatches by view id.
        sendTv.setOnClickListener(this);
        bottomView.setOnClickListener(this);
        emptyEditView.setOnClickListener(this);

        // Reload repeats the load with the same answerId; it is reached from the error views shown
        // for type-0 errors.
        mCommonView.setReloadListener(new CommonView.ReloadListener() {

            @Override
            public void onReload() {
                ((AnswerViewModel) viewModel).loadAnswer(answerId);
            }
        });

        // The bar heights are measured once and captured by the listener below, which subtracts
        // them so that only the height taken by the keyboard remains.
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        int navigationHeihgt = ScreenUtils.getNavigationBarHeight(this);
        final int barsHeight = statusBarHeight + navigationHeihgt;

        //监听键盘展开或关闭
        final View activityRoot = findViewById(R.id.activityRoot);
        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Example: root view 2000 px, activity root 1100 px and bars 150 px give a
                // difference of 750, more than 50 dp (150 px at density 3), so the keyboard counts
                // as open and bottomView is shown. With the keyboard closed, the difference stays
                // near 0 and the bar is hidden.
                int heightDiff = activityRoot.getRootView().getHeight() - activityRoot.getHeight() - barsHeight;
                if (heightDiff > DensityUtils.dp2px(WriteAnswerActivity.this, 50.0F)) { // 说明键盘是弹出状态
                    // This listener runs on every layout pass, so visibility is set to VISIBLE
                    // only when it is not already VISIBLE.
                    if (bottomView.getVisibility() != View.VISIBLE) {
                        bottomView.setVisibility(View.VISIBLE);
                    }
                } else {
                    bottomView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendTv:
                // The editor content is turned back into Markdown; null or whitespace-only text is
                // rejected with a toast and nothing is sent.
                String content = MarkdownCodec.toMarkdown(richEditor.getContent());
                if (content == null || content.trim().equals("")) {
                    ToastUtils.show(this, "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
                    return;
                }
                // A loaded answer is updated using its id and the version taken from the model;
                // otherwise a new answer is published under questionId.
                if (editModel == null) {
                    ((AnswerViewModel) viewModel).publishAnswer(questionId, content);
                } else {
                    ((AnswerViewModel) viewModel).updateAnswer(answerId, content, editModel.getVersion().intValue());
                }
                break;
            case R.id.bottomView:
                // bottomView is the bar that is shown only while the keyboard is open; it opens
                // the image source sheet.
                showImageSourceDialog(SOURCE_CAMERA);
                break;
            case R.id.emptyEditView:
                // Tapping the empty area hides the keyboard for the editor's last field, if the
                // editor has one.
                EditText editText = richEditor.getLastEdit();
                if (editText != null) {
                    NetworkUtils.hideKeyboard(this, editText);
                }
                break;
        }
    }

    /**
     * @param source value参照{@link #SOURCE_CAMERA}
     */
    private void showImageSourceDialog(final int source) {
        // The listener matches these labels by their text, so the strings added here and the ones
        // compared below must stay identical.
        List<CharSequence> items = new ArrayList<>();
        items.add("\u62cd\u7167");
        items.add("\u4ece\u76f8\u518c\u9009\u62e9");
        actionSheet.setItems(new ActionSheetDialog.ActionSheetListener() {

            @Override
            public void onItemClick(CharSequence text, int index) {
                // The choice is decided by the label text, not the index, so reordering the items
                // does not change the routing.
                String content = text.toString();
                if (content.equals("\u62cd\u7167")) {
                    requestCameraPermission(source);
                } else if (content.equals("\u4ece\u76f8\u518c\u9009\u62e9")) {
                    requestGalleryPermission(source);
                }
            }
        }, items);
        actionSheet.show();
    }

    /**
     * Camera capture asks for the camera permission plus both storage permissions; openCamera runs
     * only once the helper reports all of them granted, and a denial shows the helper's message.
     */
    public void requestCameraPermission(final int source) {
        this.addDisposable(PermissionHelper.request(
                rxPermissions,
                new PermissionCallback() {

                    @Override
                    public void onGranted() {
                        openCamera(source);
                    }

                    @Override
                    public void onDenied(String message) {
                        ToastUtils.show(WriteAnswerActivity.this, message);
                    }
                },
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ));
    }

    /**
     * Picking from the gallery asks only for the two storage permissions before openGallery runs.
     */
    public void requestGalleryPermission(final int source) {
        this.addDisposable(PermissionHelper.request(
                rxPermissions,
                new PermissionCallback() {

                    @Override
                    public void onGranted() {
                        openGallery(source);
                    }

                    @Override
                    public void onDenied(String message) {
                        ToastUtils.show(WriteAnswerActivity.this, message);
                    }
                },
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ));
    }

    /**
     * @param source value参照{@link #SOURCE_CAMERA}
     */
    protected void openCamera(@IntRange(from = 0, to = 1) int source) {
        // The photo is written to a file in the external cache directory, so external media must
        // be mounted; the current time in milliseconds prefixes the name, giving each capture its
        // own file.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(getExternalCacheDir(), System.currentTimeMillis() + "capture.jpg");
            Intent intent = new Intent();
            Uri uri;
            // From API 24 the camera app receives a content URI from the FileProvider together
            // with read and write grants; older versions receive a plain file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(com.umeng.socialize.utils.ContextUtil.getContext(), "com.pelrorex.tryfits", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Size limit of 1024 * 1024 * 5 = 5,242,880 bytes, that is 5 MB.
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 5);
            // The URI and path are stored only when some app can handle the capture intent, so a
            // later camera result uploads from the file prepared here.
            if (intent.resolveActivity(getPackageManager()) != null) {
                cameraUri = uri;
                cameraPath = file.getPath();
                // The intent is launched only for SOURCE_CAMERA, the value the image button
                // passes.
                if (source == SOURCE_CAMERA) {
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
            } else {
                ToastUtils.show(this, "\u624b\u673a\u4e2d\u672a\u5b89\u88c5\u62cd\u7167\u5e94\u7528.");
            }
        } else {
            ToastUtils.show(this, "SD\u5361\u4e0d\u53ef\u7528\uff01");
        }
    }

    protected void openGallery(@IntRange(from = 0, to = 1) int source) {
        // A pick intent over external images, limited to image MIME types.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            if (source == SOURCE_CAMERA) {
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        } else {
            ToastUtils.show(this, "\u624b\u673a\u4e2d\u672a\u5b89\u88c5\u76f8\u518c\u5e94\u7528");
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed camera or gallery result stops here and nothing is uploaded.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Storage permissions are requested again before the upload. The camera case uploads from
        // the stored URI and file path, the gallery case from the result's URI with no path, and
        // the uploaded image comes back as data event type 3.
        if (requestCode == REQUEST_CAMERA) {
            this.addDisposable(PermissionHelper.request(
                    rxPermissions,
                    new PermissionCallback() {

                        @Override
                        public void onGranted() {
                            // If openCamera never stored a URI, nothing is uploaded.
                            if (cameraUri != null) {
                                if (requestCode == REQUEST_CAMERA) {
                                    ((AnswerViewModel) viewModel).uploadImage(cameraUri, cameraPath);
                                }
                            }
                        }

                        @Override
                        public void onDenied(String message) {
                            ToastUtils.show(WriteAnswerActivity.this, message);
                        }
                    },
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ));
        } else if (requestCode == REQUEST_GALLERY) {
            this.addDisposable(PermissionHelper.request(
                    rxPermissions,
                    new PermissionCallback() {

                        @Override
                        public void onGranted() {
                            // The picked image's URI comes from the result intent captured by this
                            // callback.
                            if (requestCode == REQUEST_GALLERY) {
                                ((AnswerViewModel) viewModel).uploadImage(data.getData(), null);
                            }
                        }

                        @Override
                        public void onDenied(String message) {
                            ToastUtils.show(WriteAnswerActivity.this, message);
                        }
                    },
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ));
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the page directly: a confirm dialog opens, and only the confirm button
        // finishes the page, because the other button is given no listener.
        DialogUtils.showConfirmDialog(this, "\u6e29\u99a8\u63d0\u793a",
                "\u60a8\u7684\u56de\u7b54\u8fd8\u672a\u53d1\u5e03\uff0c\u662f\u5426\u786e\u8ba4\u9000\u51fa",
                "\u53d6\u6d88", null, "\u786e\u5b9a", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }

    /**
     * Opens the page in edit mode; the answer id in the intent makes the page load that answer
     * before editing.
     */
    public static void startEdit(Context context, String questionId, String answerId) {
        Intent intent = new Intent(context, WriteAnswerActivity.class);
        intent.putExtra(QUESTION_TAG_KEY, questionId);
        intent.putExtra(ANSWER_TAG_KEY, answerId);
        context.startActivity(intent);
    }

    /**
     * Opens the page for a new answer: with no answer id extra, getStringExtra returns null, so
     * nothing is loaded and a send publishes.
     */
    public static void startWrite(Context context, String questionId) {
        Intent intent = new Intent(context, WriteAnswerActivity.class);
        intent.putExtra(QUESTION_TAG_KEY, questionId);
        context.startActivity(intent);
    }
}
