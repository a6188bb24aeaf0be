/*
 * Displays a body-shape report that is passed in as a Parcelable extra, and lets the user share it
 * as an image. initData reads the BodyReport and fills the score, the weight, body-fat and BMI
 * values, their descriptions, and each EnergyView's gradient colors and progress. The share button
 * requests storage permissions before anything else. It then captures the scroll view's whole
 * content into a bitmap once, caches it in screenshot, and opens a share dialog with it. The share
 * subscriptions live in shareDisposables and are disposed in onDestroy, and activity results are
 * forwarded to UMShareAPI.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.data.share.ShareConfig;
import com.lormevio.sports.fitness.widget.EnergyView;
import com.lormevio.sports.fitness.widget.ShareDialog;
import com.pelrorex.tryfits.common.permission.PermissionCallback;
import com.pelrorex.tryfits.common.permission.PermissionHelper;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * 身材评级
 */

public class ScoreActivity extends AbsMVVMBaseActivity<BaseViewModel> implements View.OnClickListener {

    /**
     * start stores the report under this key and initData reads it back, so the activity must be
     * launched through start with a non-null report, or the first getter call fails.
     */
    public static final String EXTRA_BODY_REPORT = "BODYREPORT.TAG";

    @BindView(R.id.shareView)
    View shareView;
    @BindView(R.id.closeView)
    View closeView;

    @BindView(R.id.scoreTv)
    TextView scoreTv;
    @BindView(R.id.weightTv)
    TextView weightTv;
    @BindView(R.id.bodyfatTv)
    TextView bodyfatTv;
    @BindView(R.id.bmiTv)
    TextView bmiTv;

    @BindView(R.id.weightEnergyView)
    EnergyView weightEnergyView;
    @BindView(R.id.bodyfatEnergyView)
    EnergyView bodyfatEnergyView;
    @BindView(R.id.bmiEnergyView)
    EnergyView bmiEnergyView;

    @BindView(R.id.mScrollView)
    ScrollView mScrollView;

    @BindView(R.id.scoreDescTv)
    TextView scoreDescTv;
    @BindView(R.id.weightDescTv)
    TextView weightDescTv;
    @BindView(R.id.bodyfatDescTv)
    TextView bodyfatDescTv;
    @BindView(R.id.bmiDescTv)
    TextView bmiDescTv;

    @BindView(R.id.commentTv)
    TextView commentTv;
    @BindView(R.id.exceedTv)
    TextView exceedTv;

    private BodyReport report;
    /**
     * Null until the first capture succeeds; later share taps reuse this bitmap instead of drawing
     * the scroll view again.
     */
    private Bitmap screenshot = null;
    private ShareDialog shareDialog;
    /**
     * Holds the permission request and capture subscriptions so that onDestroy can cancel them
     * together.
     */
    private CompositeDisposable shareDisposables = new CompositeDisposable();

    /**
     * Created lazily on the first share tap and reused after that.
     */
    private RxPermissions rxPermissions;

    @Override
    protected void initData() {

        report = getIntent().getParcelableExtra(EXTRA_BODY_REPORT);

        scoreTv.setTypeface(DensityUtils.getNumberTypeface(this));
        weightTv.setTypeface(DensityUtils.getNumberTypeface(this));
        bodyfatTv.setTypeface(DensityUtils.getNumberTypeface(this));
        bmiTv.setTypeface(DensityUtils.getNumberTypeface(this));
        closeView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        scoreTv.setText(report.getScore() + "");
        scoreDescTv.setText(report.getScoreDesc());
        // Each start and end value must be a color string that Color.parseColor accepts, such as
        // "#RRGGBB"; otherwise parseColor throws IllegalArgumentException.
        weightEnergyView.setColors(Color.parseColor(report.getWeightStart()), Color.parseColor(report.getWeightEnd()));
        bodyfatEnergyView.setColors(Color.parseColor(report.getShapeStart()), Color.parseColor(report.getShapeEnd()));
        bmiEnergyView.setColors(Color.parseColor(report.getBmiStart()), Color.parseColor(report.getBmiEnd()));
        weightTv.setText(report.getWeight() + "");
        // Turns the body-fat fraction into a whole percent: Math.round gives a long and the
        // division by 100 is integer division, so 0.2356 becomes 2356 and then 23.
        bodyfatTv.setText((int) (Math.round(report.getShape() * 10000.0) / 100) + "");
        bmiTv.setText(report.getBmi() + "");
        weightDescTv.setText(report.getWeightDesc());
        bodyfatDescTv.setText(report.getShapeDesc());
        bmiDescTv.setText(report.getBmiDesc());
        weightEnergyView.setProgress(report.getWeightProgress());
        bodyfatEnergyView.setProgress(report.getShapeProgress());
        bmiEnergyView.setProgress(report.getBmiProgress());
        commentTv.setText(report.getComment());
        exceedTv.setText(report.getExceed());

    }

    @Override
    protected BaseViewModel createViewModel() {
        // This screen uses no view model; all of its data comes from the intent extra.
        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeView:

                finish();

                break;
            case R.id.shareView:

                if (rxPermissions == null)
                    rxPermissions = new RxPermissions(this);
                // Both storage permissions are requested. If they are granted, the screenshot path
                // starts; if one is denied, its permission string is shown as a toast.
                shareDisposables.add(PermissionHelper.request(rxPermissions, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        //截图
                        showShareDialog();
                    }

                    @Override
                    public void onDenied(String permission) {

                        ToastUtils.show(ScoreActivity.this, permission);

                    }
                }, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"));

                break;
        }
    }

    @Override
    protected String getPageTitle() {
        return "身材分享页";
    }


    /**
     * Works in two passes: with no cached screenshot, it captures one and the success consumer
     * calls this method again, which then takes the dialog branch.
     */
    private void showShareDialog() {

        if (screenshot != null) {

            ShareConfig shareConfig = new ShareConfig();
            shareConfig.setImage(new UMImage(this, screenshot));
            shareDialog = new ShareDialog(this, shareConfig, "分享到");
            shareDialog.show();

        } else {

                setLoadingVisible(true);

            // Both subscribe and observe are on the main thread, because reading view sizes and
            // drawing the views must happen there.
            shareDisposables.add(
                    Flowable.create(new FlowableOnSubscribe<Bitmap>() {
                        @Override
                        public void subscribe(@NonNull FlowableEmitter<Bitmap> emitter) throws Exception {

                            // Sums the heights of the children so the bitmap covers the full
                            // scrolled content and not just the visible viewport. For example, a
                            // 2400 px child in a 1200 px scroll view gives a 2400 px tall bitmap.
                            int h = 0;
                            for (int i = 0; i < mScrollView.getChildCount(); i++) {
                                h += mScrollView.getChildAt(i).getHeight();
                            }
                            // 创建对应大小的bitmap
                            Bitmap bitmap = Bitmap.createBitmap(mScrollView.getWidth(), h,
                                    Bitmap.Config.ARGB_8888);

                            // createBitmap throws when the width or height is 0, and
                            // Flowable.create routes that to the error consumer, which hides the
                            // loading indicator.
                            Canvas canvas = new Canvas(bitmap);
                            // The dark fill is drawn first, so transparent parts of the views come
                            // out on that color in the image.
                            canvas.drawColor(Color.parseColor("#454159"));
                            mScrollView.draw(canvas);

                            emitter.onNext(bitmap);
                            emitter.onComplete();

                        }
                    }, BackpressureStrategy.ERROR)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Bitmap>() {
                                @Override
                                public void accept(@NonNull Bitmap bitmap) throws Exception {

                                    screenshot = bitmap;
                                    showShareDialog();
                                    // Hides the loading indicator after the dialog has been
                                    // shown; the error consumer hides it too.
                                    setLoadingVisible(false);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Exception {
                                    setLoadingVisible(false);
                                }
                            }));

        }

    }


    @Override
    protected void onDestroy() {
        // Releases the share SDK and disposes pending share work, so a capture that finishes late
        // cannot open a dialog on a destroyed activity.
        super.onDestroy();

        UMShareAPI.get(this).release();
        shareDisposables.dispose();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to the share SDK so that a share started from the dialog can deliver
        // its outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public static void start(Context context, BodyReport report) {
        Intent startIntent = new Intent(context, ScoreActivity.class);
        startIntent.putExtra(EXTRA_BODY_REPORT, report);
        context.startActivity(startIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_score_main_layout;
    }

}
