/*
 * Collects feedback text and picked images and submits them through ProductSuggestViewModel.
 * Typing updates a character counter and can make the submit button clickable again; an image grid
 * either asks for storage permissions and opens the gallery, or opens a preview of the chosen
 * images. A gallery pick is turned into an image item on an IO thread and added to the grid, and a
 * preview result replaces the grid's list. Submitting sends the trimmed text and images, a success
 * event shows a dialog that closes the screen when dismissed, and error events of type 0 are shown
 * as toasts.
 */
package com.lormevio.sports.fitness.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.ImagePickerAdapter;
import com.lormevio.sports.fitness.widget.dialog.ConfirmDialog;
import com.pelrorex.tryfits.common.utils.CreateImageItemUtils;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.ProductSuggestViewModel;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ProductSuggestActivity extends AbsMVVMBaseActivity {

    @BindView(R.id.product_suggest_content)
    EditText mSuggestContent;
    @BindView(R.id.product_suggest_count)
    TextView mSuggestLengthCount;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerview;
    @BindView(R.id.product_suggest_commit)
    Button mSuggestCommit;
    private final String className = getClass().getSimpleName();

    /**
     * Request codes that let onActivityResult tell gallery picks apart from returns of the preview
     * screen.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 0x01;
    private static final int REQUEST_CODE_PREVIEW = 0x02;
    /**
     * Converted to pixels and used by SpacingDecoration as the gap below each grid item.
     */
    private static final int SPACING_DP = 5;
    private ImagePickerAdapter imageAdapter;

    private RxPermissions permissions;

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    protected ProductSuggestViewModel newViewModel() {
        return new ProductSuggestViewModel(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_suggest_layout;
    }

    @Override
    protected void initData() {
        setupListeners();
        subscribeModel();
    }

    private void subscribeModel() {
        // A fresh instance replaces viewModel here, and submitSuggestion later casts and uses this
        // instance.
        viewModel = newViewModel();

        addDisposable(((ProductSuggestViewModel) viewModel)
                .getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent r) {
                        // Only data of type 0 counts as a successful submit; since the dismiss
                        // listener finishes the activity, any way of closing the dialog leaves the
                        // screen.
                        if (r.type == 0) {
                            ConfirmDialog dialog = new ConfirmDialog.Builder(ProductSuggestActivity.this).setTitle("温馨提示")
                                    .setMessage("反馈成功")
                                    .setSingleButtonText("确定")
                                    .buildSingleButton();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    }
                }));

        addDisposable(((ProductSuggestViewModel) viewModel)
                .getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent e) {
                        // Only errors of type 0 are shown; other types are dropped without a
                        // message.
                        if (e.type == 0) {
                            ToastUtils.show(ProductSuggestActivity.this, e.message + "");
                        }
                    }
                }));

        addDisposable(((ProductSuggestViewModel) viewModel)
                .getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent event) {
                        if (event.type == 0) {
                            setLoadingVisible(event.loading);
                        }
                    }
                }));
    }


    private void setupListeners() {
        setTitle("意见反馈");
        mSuggestCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSuggestion();
            }
        });

        mSuggestContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter is built from the current length, so 5 characters show as "5/200".
                mSuggestLengthCount.setText(editable.length() + "/200");
                // Makes the submit button clickable once there is text and it was not clickable;
                // nothing here makes it unclickable again.
                if (mSuggestCommit != null && editable.length() > 0 && !mSuggestCommit.isClickable()) {
                    mSuggestCommit.setClickable(true);
                }
            }
        });

        // Four images per grid row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerview.setLayoutManager(gridLayoutManager);
        mRecyclerview.addItemDecoration(new SpacingDecoration(DensityUtils.dp2px(this, SPACING_DP)));
        imageAdapter = new ImagePickerAdapter(this);
        imageAdapter.setOnItemClickListener(new ImagePickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(boolean show, int position) {
                // When show is true the click starts the permission chain that ends in the
                // gallery; otherwise it opens a preview of the current images starting at
                // position.
                if (show) {
                    requestStoragePermission();
                } else {
                    Intent it = ImagePreviewActivity.createImageIntent(ProductSuggestActivity.this, position, imageAdapter.getImages());
                    startActivityForResult(it, REQUEST_CODE_PREVIEW);
                }
            }
        });

        mRecyclerview.setAdapter(imageAdapter);
    }

    private void submitSuggestion() {

        Editable mText = mSuggestContent.getText();
        String text = null;
        // Text is trimmed, and whitespace-only input is treated as no text, leaving it null.
        if (mText != null && mText.toString().trim().length() > 0) {
            text = mText.toString().trim();
        }
        ArrayList<CreateImageItemUtils.ImageItem> images = imageAdapter.getImages();

        // With no text and no images nothing is sent and no message is shown; for example, "   "
        // with an empty grid does nothing.
        if (text != null || images.size() > 0) {
            ((ProductSuggestViewModel) viewModel).submitSuggestion(text, images);
        }
    }


    private void requestStoragePermission() {
        if (permissions == null)
            permissions = new RxPermissions(this);
        // Write access is asked first and read access only after it is granted, so the gallery
        // opens only when both are granted. A refused write permission shows a toast, while a
        // refused read permission ends silently.
        addDisposable(permissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            addDisposable(permissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .subscribe(new Consumer<Permission>() {
                                        @Override
                                        public void accept(Permission permission) {
                                            if (permission.granted) {
                                                openGallery();
                                            }
                                        }
                                    }));
                        } else {
                            ToastUtils.show(ProductSuggestActivity.this, "未能获取读写文件权限");
                        }
                    }
                }));
    }

    protected void openGallery() {
        // Picks one image from external storage; the resolveActivity check shows a toast instead
        // of starting an Intent that no app can handle.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        } else {
            ToastUtils.show(this, "手机中未安装相册应用");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            // A pick that returns no data URI cannot be read, so it only shows a toast.
            if (data == null || data.getData() == null) {
                ToastUtils.show(this, "获取图片失败");
                return;
            }
            loadSelectedImage(data);
        } else if (requestCode == REQUEST_CODE_PREVIEW) {
            if (data == null)
                return;

            // The preview screen returns the image list under "IMAGE_LIST", and it replaces the
            // adapter's list as a whole; with no result data the list is kept.
            ArrayList list = data.getParcelableArrayListExtra("IMAGE_LIST");
            imageAdapter.setImages(list);

        }
    }

    private void loadSelectedImage(final Intent data) {
        // Reading the picked image runs on the IO scheduler and the result is handled on the main
        // thread. A null item becomes an error whose message appears in a toast, and an item with
        // an empty path is rejected too. At most one item is emitted, so the ERROR backpressure
        // strategy is never triggered.
        addDisposable(Flowable.create(new FlowableOnSubscribe<CreateImageItemUtils.ImageItem>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<CreateImageItemUtils.ImageItem> emitter) throws Exception {
                CreateImageItemUtils utils = new CreateImageItemUtils(ProductSuggestActivity.this);
                CreateImageItemUtils.ImageItem imageItem = utils.createImageItem(data);
                if (imageItem != null) {
                    emitter.onNext(imageItem);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable("读取图片失败"));
                }
            }
        }, BackpressureStrategy.ERROR)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CreateImageItemUtils.ImageItem>() {
                    @Override
                    public void accept(CreateImageItemUtils.ImageItem imageItem) {
                        if (imageItem == null || TextUtils.isEmpty(imageItem.getPath())) {
                            ToastUtils.show(ProductSuggestActivity.this, "读取压缩图片失败");
                        } else {
                            imageAdapter.addImage(imageItem);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show(ProductSuggestActivity.this, throwable.getMessage() + "");
                    }
                }));
    }

    @Override
    protected String getPageTitle() {
        return "意见反馈";
    }


    public static void start(Context context) {
        Intent startIntent = new Intent(context, ProductSuggestActivity.class);
        context.startActivity(startIntent);
    }


    /**
     * Adds spacing only below each grid item, with no offset on the top or sides. As an inner
     * class it keeps a reference to the activity.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }
}
