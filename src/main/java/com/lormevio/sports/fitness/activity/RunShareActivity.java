/*
 * Shows a finished run as a shareable card and posts a picture of it to social platforms. start()
 * packs the run data into intent extras, and initData reads them back and fills one of two card
 * layouts, chosen by the hasImage flag. Tapping a platform first asks for the storage permissions.
 * shareToPlatform then draws the visible card with a separately inflated footer layout under it
 * into one bitmap and hands that bitmap to ShareHelper. The permission and capture subscriptions
 * sit in shareDisposables until onDestroy disposes them and releases the share API.
 */
package com.lormevio.sports.fitness.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.data.share.ShareConfig;
import com.lormevio.sports.fitness.helper.ShareHelper;
import com.pelrorex.tryfits.common.permission.PermissionCallback;
import com.pelrorex.tryfits.common.permission.PermissionHelper;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.TimeUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.ImageUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

@Deprecated
public class RunShareActivity extends AbsMVVMBaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys: start() writes each one and initData reads it back with the same
     * constant, so a key changed here changes both sides together.
     */
    public static final String HAS_IMAGE_TAG = "hasImage_Tag";
    public static final String MAP_BYTES_TAG = "mapBytes_Tag";
    public static final String MOMENT_MODEL_TAG = "momentModel_Tag";
    public static final String DISTANCE_STR_TAG = "distanceStr_Tag";
    public static final String KM_TIME_STR_TAG = "kmTimeStr_Tag";
    public static final String DURATION_STR_TAG = "durationStr_Tag";
    public static final String CALORIES_STR_TAG = "caloriesStr_Tag";

    @BindView(R.id.shareBitmapView01)
    LinearLayout shareBitmapView01;
    @BindView(R.id.shareBitmapView02)
    LinearLayout shareBitmapView02;
    @BindView(R.id.avatarImageView)
    ImageView avatarImageView;
    @BindView(R.id.mapImageView)
    ImageView mapImageView;
    @BindView(R.id.nameTv)
    TextView nameTv;
    @BindView(R.id.timeTv)
    TextView timeTv;
    @BindView(R.id.contentTv)
    TextView contentTv;
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.subTitleTv)
    TextView subTitleTv;
    @BindView(R.id.distanceTv)
    TextView distanceTv;
    @BindView(R.id.kmTimeTv)
    TextView kmTimeTv;
    @BindView(R.id.durationTv)
    TextView durationTv;
    @BindView(R.id.caloriesTv)
    TextView caloriesTv;

    @BindView(R.id.weiboView)
    View weiboView;
    @BindView(R.id.qqView)
    View qqView;
    @BindView(R.id.weichatView)
    View weichatView;
    @BindView(R.id.friendView)
    View friendView;
    @BindView(R.id.closeView)
    View closeView;
    @BindView(R.id.avatarImageView02)
    ImageView avatarImageView02;
    @BindView(R.id.nameTv02)
    TextView nameTv02;
    @BindView(R.id.timeTv02)
    TextView timeTv02;
    @BindView(R.id.contentTv02)
    TextView contentTv02;
    @BindView(R.id.momentImageView)
    ImageView momentImageView;
    @BindView(R.id.mapThumbImageView)
    ImageView mapThumbImageView;
    /**
     * Picks the card for both binding and capture: true uses shareBitmapView02 (moment photo),
     * false uses shareBitmapView01 (map and run stats).
     */
    private boolean hasImage = false;

    //地图截图的字节数组
    private byte[] mapBytes;

    /**
     * Both bind methods call this model's getters directly, so the launching intent has to carry
     * it.
     */
    private MomentModel momentModel;
    private String distanceStr;
    private String kmTimeStr;
    private String durationStr;
    private String caloriesStr;

    /**
     * Inflated with no parent and never attached to the window, so it gets no layout pass; the
     * capture code measures and lays it out by hand before drawing it.
     */
    private View shareView;
    /**
     * Built on the first share tap and then reused for every platform until the moment photo
     * arrives or the activity is destroyed.
     */
    private Bitmap shareBitmap;
    /**
     * Holds every permission request and capture subscription, so onDestroy can cancel any that
     * are still running in one dispose call.
     */
    private CompositeDisposable shareDisposables = new CompositeDisposable();
    /**
     * Created on the first share tap and reused for later taps.
     */
    private RxPermissions permissionHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_run_share_main_layout;
    }

    @Override
    protected String getPageTitle() {
        return "跑步动态分享页";
    }

    @Override
    protected BaseViewModel createViewModel() {
        // No view model; this page takes all of its data from the intent extras.
        return null;
    }

    @Override
    protected void initData() {
        // A missing flag reads as false, and a missing array or string extra reads as null.
        hasImage = getIntent().getBooleanExtra(HAS_IMAGE_TAG, false);
        mapBytes = getIntent().getByteArrayExtra(MAP_BYTES_TAG);
        momentModel = (MomentModel) getIntent().getParcelableExtra(MOMENT_MODEL_TAG);
        distanceStr = getIntent().getStringExtra(DISTANCE_STR_TAG);
        kmTimeStr = getIntent().getStringExtra(KM_TIME_STR_TAG);
        durationStr = getIntent().getStringExtra(DURATION_STR_TAG);
        caloriesStr = getIntent().getStringExtra(CALORIES_STR_TAG);

        // Inflated here so it already exists when a later share tap captures it below the card.
        shareView = LayoutInflater.from(this).inflate(R.layout.share_bitmap_main_layout, null);
        if (hasImage) {
            bindImageLayout();
        } else {
            bindNoImageLayout();
        }
        setClickListeners();
    }

    private void bindNoImageLayout() {
        // 显示无图片的样式布局，填充数据
        shareBitmapView01.setVisibility(View.VISIBLE);
        shareBitmapView02.setVisibility(View.GONE);

        // Glide decodes the map screenshot bytes and sets them on the map view asynchronously.
        Glide.with(this).load(mapBytes).into(mapImageView);

        // The same number typeface goes on all four stat fields so the figures match.
        distanceTv.setTypeface(DensityUtils.getNumberTypeface(this));
        kmTimeTv.setTypeface(DensityUtils.getNumberTypeface(this));
        durationTv.setTypeface(DensityUtils.getNumberTypeface(this));
        caloriesTv.setTypeface(DensityUtils.getNumberTypeface(this));

        distanceTv.setText(distanceStr);
        kmTimeTv.setText(kmTimeStr);
        durationTv.setText(durationStr);
        caloriesTv.setText(caloriesStr);

        Glide.with(this).load(momentModel.getAvatarUrl()).centerCrop().placeholder(R.drawable.default_avatar).into(avatarImageView);
        // Concatenating with "" turns a null name into the text "null" instead of passing null to
        // setText.
        nameTv.setText("" + momentModel.getName());
        timeTv.setText("" + TimeUtils.formatTime(momentModel.getCreateTime()));
        // A null or empty caption hides the text view, so the captured card has no blank row.
        if (momentModel.getContent() != null && !momentModel.getContent().equals("")) {
            contentTv.setText("" + momentModel.getContent());
        } else {
            contentTv.setVisibility(View.GONE);
        }
    }


    private void bindImageLayout() {

        // 显示带图片的样式布局，填充数据
        shareBitmapView01.setVisibility(View.GONE);
        shareBitmapView02.setVisibility(View.VISIBLE);

        Glide.with(this).load(momentModel.getAvatarUrl()).centerCrop().placeholder(R.drawable.default_avatar).into(avatarImageView02);

        //加载实际图片
        Glide.with(this).load(momentModel.getImg()).asBitmap().error(R.drawable.default_thumb_icon).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                // The image view is sized to the screen width and the height from ImageUtils
                // before the bitmap is set. The captured card then holds the whole image.
                int height = ImageUtils.getScaledHeight(bitmap, RunShareActivity.this);
                int width = DensityUtils.getScreenWidth(RunShareActivity.this);
                ViewGroup.LayoutParams lp = momentImageView.getLayoutParams();
                lp.height = height;
                lp.width = width;
                momentImageView.setLayoutParams(lp);
                momentImageView.setImageBitmap(bitmap);
                // Drops any capture made before the photo arrived, so the next share tap draws the
                // card again, this time with the photo.
                shareBitmap = null;
                // Tapping the photo opens it full screen in ImageActivity.
                momentImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageActivity.start(RunShareActivity.this, momentModel.getImg());
                    }
                });
            }
        });
        nameTv02.setText("" + momentModel.getName());
        timeTv02.setText("" + TimeUtils.formatTime(momentModel.getCreateTime()));
        if (momentModel.getContent() != null && !momentModel.getContent().equals("")) {
            contentTv02.setText("" + momentModel.getContent());
        } else {
            contentTv02.setVisibility(View.GONE);
        }

        // A null title image URL becomes the string "null" here, because of the "" prefix.
        Glide.with(this).load("" + momentModel.getTitleImg()).into(mapThumbImageView);
        titleTv.setText("" + momentModel.getTitle());
        subTitleTv.setText("" + momentModel.getSubTitle());
    }

    private void setClickListeners() {
        qqView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        weichatView.setOnClickListener(this);
        friendView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only these five ids have listeners set in setClickListeners; any other id matches no
        // case and does nothing.
        switch (v.getId()) {
            case R.id.weichatView:
            case R.id.friendView:
            case R.id.qqView:
            case R.id.weiboView:
                checkPermissionAndShare(v);
                break;
            case R.id.closeView:
                finish();
                break;
        }
    }


    /**
     * v is final so that the permission callback can pass it on, and the granted path then knows
     * which platform was tapped.
     */
    private void checkPermissionAndShare(final View v) {
        if (permissionHelper == null) {
            permissionHelper = new RxPermissions(this);
        }
        // Both storage permissions are requested together. On denial, the toast shows the
        // permission string the helper reports.
        shareDisposables.add(PermissionHelper.request(permissionHelper, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        shareToPlatform(v);
                    }

                    @Override
                    public void onDenied(String permission) {
                        ToastUtils.show(RunShareActivity.this, permission);
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ));
    }

    private void shareToPlatform(final View v) {
        // Fast path: a bitmap captured earlier is reused, and only the tapped view id decides
        // which ShareHelper method runs.
        if (shareBitmap != null) {
            final ShareConfig shareConfig = new ShareConfig();
            shareConfig.setImage(new UMImage(RunShareActivity.this, shareBitmap));
            // The share text is the fixed prefix joined to the moment title.
            shareConfig.setContent("我在Try" + momentModel.getTitle());
            final ShareHelper shareHelper = new ShareHelper(RunShareActivity.this, shareConfig);
            switch (v.getId()) {
                case R.id.weichatView:
                    shareHelper.shareToWeChat();
                    break;
                case R.id.friendView:
                    shareHelper.shareToWeChatCircle();
                    break;
                case R.id.qqView:
                    shareHelper.shareToQq();
                    break;
                case R.id.weiboView:
                    shareHelper.shareToWeibo();
                    break;
            }
        } else {
            // The loading indicator stays visible until the capture is done and the share has been
            // dispatched in accept.
            setLoadingVisible(true);
            shareDisposables.add(Flowable.create(new FlowableOnSubscribe<Bitmap>() {
                        @Override
                        public void subscribe(@NonNull FlowableEmitter<Bitmap> emitter) throws Exception {
                            // The width spec is EXACTLY the screen width, while UNSPECIFIED height
                            // lets the footer take its natural height; layout() then gives it
                            // bounds so the drawing cache has something to render.
                            shareView.setDrawingCacheEnabled(true);
                            int widthSpec = View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
                            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            //重新测量布局宽高
                            shareView.measure(widthSpec, heightSpec);
                            //布局文件测量结束，布局大小已经确定，重新放置布局，设置布局的大小
                            shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
                            shareView.buildDrawingCache();
                            Bitmap shareViewBitmap = shareView.getDrawingCache();

                            // Only the card that initData made visible is captured; the hidden one
                            // has no size to draw.
                            View innerShareBitmapView = hasImage ? shareBitmapView02 : shareBitmapView01;
                            //把当前显示的分享布局和底部布局拼接成一张图
                            Bitmap bitmap = Bitmap.createBitmap(innerShareBitmapView.getWidth(), innerShareBitmapView.getHeight() + shareViewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas bitmapCanvas = new Canvas(bitmap);
                            // A white fill first, so areas the views leave transparent come out
                            // white in the shared image.
                            bitmapCanvas.drawColor(getResources().getColor(R.color.white_color));
                            innerShareBitmapView.draw(bitmapCanvas);
                            bitmapCanvas.drawBitmap(shareViewBitmap, 0, innerShareBitmapView.getHeight(), null);
                            emitter.onNext(bitmap);
                            emitter.onComplete();
                        }
                    // Views are drawn on the main thread only.
                    }, BackpressureStrategy.ERROR).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap shareBitmap) {
                            // The result is stored before the recursive call, so shareToPlatform
                            // takes the cached branch this time and recurses only once.
                            RunShareActivity.this.shareBitmap = shareBitmap;
                            shareToPlatform(v);
                            setLoadingVisible(false);
                        }
                    }));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so it can deliver callbacks from the platform apps
        // that were opened for sharing.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API's hold on this activity, and disposing stops any capture or
        // permission callback that is still pending.
        UMShareAPI.get(this).release();
        shareDisposables.dispose();
    }


    /**
     * Entry point: each argument goes into the extra that initData reads under the matching tag
     * constant.
     */
    public static void start(Context context,
                             boolean hasImage,
                             byte[] mapBytes,
                             MomentModel momentModel,
                             String distanceStr,
                             String kmTimeStr,
                             String durationStr,
                             String caloriesStr) {
        Intent it = new Intent(context, RunShareActivity.class);
        it.putExtra(HAS_IMAGE_TAG, hasImage);
        it.putExtra(MAP_BYTES_TAG, mapBytes);
        it.putExtra(MOMENT_MODEL_TAG, momentModel);
        it.putExtra(DISTANCE_STR_TAG, distanceStr);
        it.putExtra(KM_TIME_STR_TAG, kmTimeStr);
        it.putExtra(DURATION_STR_TAG, durationStr);
        it.putExtra(CALORIES_STR_TAG, caloriesStr);
        context.startActivity(it);
    }
}
