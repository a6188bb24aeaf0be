/*
 * Shows a chosen or captured image in a photo view behind three masks that leave a square, 3:4 or
 * 16:9 window, and crops the image to that window. On load the screen is split once into a top
 * bar, a crop container and a bottom bar. Later ratio changes only animate the masks inside the
 * container and then move the photo view under the new gap. Submitting reads the window corners
 * from the photo view and crops and saves a JPEG on an I/O thread, then opens AddStikerActivity. A
 * later StikerAddSuccess event ends this screen with RESULT_OK.
 */
package com.lormevio.sports.fitness.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.photoview.PhotoView;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.data.commonDatas.CropResultData;
import com.pelrorex.tryfits.common.data.eventData.StikerAddSuccess;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.FileUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CropPictureActivity extends AbsMVVMBaseActivity {
    private static final String TAG = "CropPictureActivity";
    @BindView(R.id.touchcontrol)
    PhotoView touchcontrol;
    @BindView(R.id.crop_layout)
    LinearLayout cropLayout;
    @BindView(R.id.crop_cancle)
    TextView cropCancle;
    @BindView(R.id.indication_container)
    LinearLayout indicationContainer;
    @BindView(R.id.crop_container)
    FrameLayout cropContainer;
    @BindView(R.id.submit_container)
    RelativeLayout submitContainer;
    @BindView(R.id.crop_submit)
    ImageView cropSubmit;
    @BindView(R.id.one_more_than_one)
    TextView oneMoreThanOne;
    @BindView(R.id.three_more_than_four)
    TextView threeMoreThanFour;
    @BindView(R.id.sixteen_more_than_nine)
    TextView sixteenMoreThanNine;
    @BindView(R.id.top_mask)
    View topMask;
    @BindView(R.id.bottom_mask)
    View bottomMask;
    /**
     * Path from the "url" extra; Glide loads it for display and FileUtils.getRotation reads it for
     * the rotation angle.
     */
    String imageUrl;
    @BindView(R.id.space_mask)
    View spaceMask;
    /**
     * Kept so onDestroy can cancel an animation still running.
     */
    private ValueAnimator maskAnimator;
    /**
     * True from the start of a mask animation until its last frame; onClick ignores every button
     * while it is set.
     */
    private boolean animating = false;
    private boolean fromCamera = false;
    /**
     * 0 for square, 1 for 3:4, 2 for 16:9; it picks the output height in cropAndSave and is passed
     * to AddStikerActivity.
     */
    private int ratioMode = 0;
    /**
     * Pending crop job, disposed in onDestroy.
     */
    private Disposable cropDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_picture_layout;
    }

    /**
     * Full display size from getRealMetrics, the base for every height applyRatio computes.
     */
    private DisplayMetrics displayMetrics;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Bars are hidden and the real metrics read before super.onCreate, so the sizes include
        // the area the hidden bars would cover.
        hideSystemBars();
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        super.onCreate(savedInstanceState);


    }

    /**
     * Lays the window out under the status and navigation bars and hides both; with IMMERSIVE, a
     * swipe from an edge brings them back and clears these flags.
     */
    private void hideSystemBars() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    protected BaseViewModel createViewModel() {
        // This screen drives no view model.
        return null;
    }

    @Override
    protected void initData() {
        loadImage();

    }

    private void loadImage() {
        // Bars are sized for 3:4, but in init mode the masks start square, which matches the
        // ratioMode of 0 that applyRatio sets there.
        applyRatio(1, true);
        // The cancel label differs for a camera shot and a picked image.
        if (fromCamera) {
            cropCancle.setText("重新拍照");
        } else {
            cropCancle.setText("重新选择");
        }
        // Angle read from the image file and applied to the decoded bitmap before it is shown.
        final int rotation = FileUtils.getRotation(imageUrl);
        Glide.with(this).load(imageUrl).transform(new BitmapTransformation[]{new BitmapTransformation(this) {
            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                Matrix m = new Matrix();
                m.postRotate(rotation);//旋转
                // Copies the whole bitmap through the rotation matrix, with filtering on.
                return Bitmap.createBitmap(toTransform,0,0,toTransform.getWidth(),toTransform.getHeight(), m, true);
            }

            @Override
            public String getId() {
                // Glide puts this id in its cache key, so the same file rotated by a different
                // angle gets its own cache entry.
                return "rotate"+rotation+imageUrl;
            }
        }}).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                LogUtils.log(TAG, "图片真实高度：" + resource.getIntrinsicHeight());
                LogUtils.log(TAG, "图片真实宽度：" + resource.getIntrinsicWidth());
                // CENTER_CROP makes the image fill the photo view with no empty bands.
                touchcontrol.setScaleType(ImageView.ScaleType.CENTER_CROP);
                touchcontrol.setImageDrawable(resource);
            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Same keys that newIntent writes.
        imageUrl = intent.getStringExtra("url");
        fromCamera = intent.getBooleanExtra("isFromCamera", false);
    }

    @OnClick({R.id.crop_cancle, R.id.crop_submit, R.id.one_more_than_one, R.id.three_more_than_four, R.id.sixteen_more_than_nine})
    public void onClick(View v) {
        // Ignored during a mask animation, so a crop never reads a window that is still moving and
        // no second animation starts over a running one.
        if (animating) return;
        switch (v.getId()) {
            case R.id.crop_cancle:
                finishWithResult(null);
                break;
            case R.id.crop_submit:
                // Used as left, top, right, bottom, the order cropAndSave builds its Rect from; on
                // null nothing happens.
                int[] location = touchcontrol.getCropViewCoordinate();
                if (location == null) return;
                LogUtils.log(TAG, "坐标 ：" + Arrays.toString(location));
                // Undone in onResume and when the crop fails.
                touchcontrol.setIsFinishLoad(true);
                cropAndSave(location);
                break;
            case R.id.one_more_than_one:
                applyRatio(0, false);
                break;
            case R.id.three_more_than_four:
                applyRatio(1, false);
                break;
            case R.id.sixteen_more_than_nine:
                applyRatio(2, false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden again on each resume, not only in onCreate.
        hideSystemBars();
        // Clears the flag set on submit when the user returns to this screen.
        if (touchcontrol != null) touchcontrol.setIsFinishLoad(false);
    }

    /**
     * Splits the screen height into a top bar, the crop window and the bottom bar for one ratio.
     * With a 1080x2340 screen and position 1: ch = 1080/3*4 = 1440, scw = (2340-1440)/(3+5) =
     * 112.5, so the top bar is 337, the window 1440 and the bottom 562. Position 0 gives ch = 1080
     * and 630 per bar. Position 2 keeps topWeight = bottomWeight = 1 and gives ch = 607.5 with 866 per bar.
     */
    private void applyRatio(int position, boolean init) {
        float scw;
        float sch = displayMetrics.heightPixels;
        float cw = displayMetrics.widthPixels;
        float ch = 0;
        float topWeight = 1;
        float bottomWeight = 1;
        if (position == 0) {
            topWeight = 1;
            bottomWeight = 1;
            ch = cw;
            ratioMode = 0;
        } else if (position == 1) {
            topWeight = 3;
            bottomWeight = 5;
            ratioMode = 1;
            ch = cw / 3 * 4;
        } else if (position == 2) {
            ratioMode = 2;
            ch = cw / 16 * 9;
        }
        scw = (sch - ch) / (topWeight + bottomWeight);
        // Init lays out the bars and starts the masks square; with the 1080x2340 example each mask
        // gets (1440-1080)/2 = 180 around a 1080 gap.
        if (init) {
            ratioMode = 0;
            int screenWidth = (int) cw;
            setContainerLayout((int) (topWeight * scw), (int) ch, (int) (bottomWeight * scw), screenWidth);
            int maskHeight = (int) ((ch - cw) / 2);
            setMaskLayout(maskHeight, screenWidth, maskHeight);
        } else {
            // Centers a ch-high gap in the container's current height: in a 1440 container, 16:9
            // targets (int)((1440-607.5)/2) = 416 per mask and 607 for the gap, and animateMasks
            // grows the bottom mask to 417 so the three fill 1440.
            animateMasks((int) ((cropContainer.getHeight() - ch) / 2), topMask.getHeight(), (int) ch, spaceMask.getHeight(), (int) ((cropContainer.getHeight() - ch) / 2), bottomMask.getHeight());
        }
        // Disables the button of the ratio now shown; the init call leaves all three buttons
        // unchanged.
        if (!init) {
            oneMoreThanOne.setEnabled(position != 0);
            threeMoreThanFour.setEnabled(position != 1);
            sixteenMoreThanNine.setEnabled(position != 2);
        }
    }

    private void cropAndSave(final int[] location) {
        setLoadingVisible(true);
        // Runs on an I/O thread and delivers on the main thread; any exception thrown inside
        // subscribe reaches the error consumer below.
        cropDisposable = Flowable.create(new FlowableOnSubscribe<CropResultData>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<CropResultData> e) throws Exception {
                File cropDir = FileUtils.getCropDir(CropPictureActivity.this);
                File pictureFile = new File(cropDir, System.currentTimeMillis() + "_temp_crop.jpg");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The drawable is turned into a bitmap and JPEG-encoded in memory so
                // BitmapRegionDecoder can read it, which puts the crop rectangle in that bitmap's
                // pixels.
                Bitmap bitmap = DensityUtils.drawableToBitmap(touchcontrol.getDrawable());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                FileOutputStream fs = null;
                BufferedOutputStream bs;
                BitmapRegionDecoder decoder = null;
                try {
                    LogUtils.log(TAG, "截取前的大小：" + baos.toByteArray().length);
                    decoder = BitmapRegionDecoder.newInstance(baos.toByteArray(),
                            0, baos.toByteArray().length, true);
                    Rect rect = new Rect();
                    rect.set(location[0], location[1],
                            location[2], location[3]);
                    // Null options decode the region with default settings.
                    Bitmap bitmap1 = decoder.decodeRegion(rect, null);
                    // The buffer is reused for the cropped JPEG, which is then written to a
                    // timestamped file in the crop directory.
                    baos.reset();
                    bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    LogUtils.log(TAG, "截取后的大小：" + baos.toByteArray().length);
                    fs = new FileOutputStream(pictureFile);
                    bs = new BufferedOutputStream(fs);
                    bs.write(baos.toByteArray());
                    bs.flush();
                    bs.close();
                    fs.close();
                    bitmap1.recycle();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // Rethrown so the error consumer runs and AddStikerActivity is not started.
                    throw e1;
                } finally {
                    // Runs on success and failure; on the failure path it is the only close of fs.
                    if (decoder != null) decoder.recycle();
                    if (fs != null) {
                        try {
                            fs.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                bitmap.recycle();
                CropResultData data = new CropResultData();
                data.setCorpUrl(pictureFile.getAbsolutePath());
                // Height of a 1080-wide output for the ratio: 1080 for square, 1080/3*4 = 1440 for
                // 3:4, and 1080/16*9 = 607.5 cut to 607 for 16:9. These are fixed numbers, not the
                // size of the cropped bitmap.
                int height = 1080;
                if (ratioMode == 0) {
                    height = 1080;
                } else if (ratioMode == 1) {
                    height = 1440;
                } else {
                    height = 607;
                }
                data.setWidth(1080);
                data.setHeight(height);
                // Corners are stored exactly as received from the photo view.
                data.setLeftTopX(location[0]);
                data.setLeftTopY(location[1]);
                data.setRightBottomX(location[2]);
                data.setRightBottomY(location[3]);
                e.onNext(data);
                e.onComplete();
            }
        }, BackpressureStrategy.ERROR).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CropResultData>() {
            @Override
            public void accept(CropResultData cropResultData) {
                setLoadingVisible(false);
                // This activity stays open; it finishes when the StikerAddSuccess event arrives.
                AddStikerActivity.start(CropPictureActivity.this, cropResultData.getCorpUrl(), ratioMode);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogUtils.log(TAG, "crop failed: " + throwable);
                setLoadingVisible(false);
                // Undoes the setIsFinishLoad(true) made on submit.
                touchcontrol.setIsFinishLoad(false);
            }
        });
    }

    /**
     * Sets the three stacked sections, each cw wide: lf high for the top bar, vf for the crop
     * container and h for the bottom bar.
     */
    private void setContainerLayout(int lf, int vf, int h, int cw) {
        LogUtils.log(TAG, "lf = " + lf + ", vf = " + vf + ", height = " + indicationContainer.getHeight());
        indicationContainer.setLayoutParams(new LinearLayout.LayoutParams(cw, lf));
        cropContainer.setLayoutParams(new LinearLayout.LayoutParams(cw, vf));
        submitContainer.setLayoutParams(new LinearLayout.LayoutParams(cw, h));
    }

    /**
     * Sets the masks to h1 above, h2 for the gap and h3 below, and places the photo view over the
     * gap with height h2 and top margin h1.
     */
    private void setMaskLayout(int h1, int h2, int h3) {
        topMask.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h1));
        bottomMask.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h3));
        spaceMask.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h2));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h2);
        params.setMargins(0, h1, 0, 0);
        touchcontrol.setLayoutParams(params);
    }

    // Animates the masks from their current heights (ch*) to the target heights (h*)
    private void animateMasks(final int h1, final int ch1, final int h2, final int ch2, final int h3, final int ch3) {
        // Drives a fraction from 0 to 1 over 200 ms, and each frame maps it to mask heights.
        maskAnimator = ValueAnimator.ofFloat(0, 1);
        maskAnimator.setTarget(topMask);
        maskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                int maxHeight = cropContainer.getLayoutParams().height;
                int nh3 = h3;
                // If the targets fall short of the container height, the bottom mask takes the
                // remainder so no strip is left uncovered.
                if (h1 + h2 + h3 < maxHeight) {
                    nh3 = maxHeight - h1 - h2;
                }
                // The last frame sets the exact targets, moves the photo view under the new gap
                // and re-enables clicks. The photo view stays in place during earlier frames.
                if (v == 1) {
                    LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h1);
                    LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, nh3);
                    topMask.setLayoutParams(tp);
                    bottomMask.setLayoutParams(bp);
                    spaceMask.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h2));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h2);
                    params.setMargins(0, h1, 0, 0);
                    touchcontrol.setLayoutParams(params);
                    animating = false;
                } else if (v > 0) {
                    // Linear steps: a top mask going from 180 to 416 is 180 + (int)(0.5 * 236) =
                    // 298 at v = 0.5.
                    int nch1 = ch1 + (int) (v * (h1 - ch1));
                    int nch3 = ch3 + (int) (v * (nh3 - ch3));
                    int nch2 = ch2 + (int) (v * (h2 - ch2));
                    // Each frame gets the same padding, since the int casts can leave the sum
                    // short of the container.
                    if (nch1 + nch2 + nch3 < maxHeight) {
                        nch3 = maxHeight - nch1 - nch2;
                    }
                    topMask.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, nch1));
                    bottomMask.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, nch3));
                    spaceMask.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, nch2));
                }
            }
        });
        maskAnimator.setDuration(200);
        maskAnimator.start();
        animating = true;
    }

    @Override
    public void onBackPressed() {
        finishWithResult(null);
    }

    /**
     * Only a non-null result sets RESULT_OK and puts the data under "CORP_PICTURE_REQUEST"; null
     * cancels.
     */
    private void finishWithResult(CropResultData data) {
        if (data != null) {
            Intent intent = new Intent();
            intent.putExtra("CORP_PICTURE_REQUEST", data);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveStikerSuccess(StikerAddSuccess event) {
        // Returns the path carried by the event to the caller.
        finishWithResult(new CropResultData(event.successPath));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending crop so its callbacks are not delivered to this destroyed activity.
        if (cropDisposable != null && !cropDisposable.isDisposed()) {
            cropDisposable.dispose();
        }
        if (maskAnimator != null && maskAnimator.isRunning()) maskAnimator.cancel();
    }

    /**
     * Builds the launch intent; handleIntent reads back the same two keys.
     */
    public static Intent newIntent(Context context, String imageUrl, boolean fromCamera) {
        Intent intent = new Intent(context, CropPictureActivity.class);
        intent.putExtra("url", imageUrl);
        intent.putExtra("isFromCamera", fromCamera);
        return intent;
    }

    @Override
    protected String getPageTitle() {
        return "图片裁剪页";
    }
}
