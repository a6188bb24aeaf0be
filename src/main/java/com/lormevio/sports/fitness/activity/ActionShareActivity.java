/*
 * Shows one workout moment passed in the launch intent (avatar, photo, title, content, duration,
 * calories, count) and lets the user share a picture of it to QQ, Weibo, WeChat or WeChat Moments.
 * initData fills the views from the moment, then wires the buttons. Every share button first
 * requests camera and storage permissions. On grant, shareToPlatform renders the on-screen card
 * plus an inflated footer layout into one bitmap, caches it and hands it to ShareHelper.
 * Permission and render subscriptions live in shareDisposables until onDestroy, and UMShareAPI
 * receives activity results and is released on destroy.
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
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.ImageUtils;
import com.pelrorex.tryfits.common.utils.TimeUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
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
 * 动作分享主页面
 */
@Deprecated
public class ActionShareActivity extends AbsMVVMBaseActivity implements View.OnClickListener {
    /**
     * Intent extra key. start() writes the MomentModel under it and showMoment reads it
     * back, so both sides must use this constant.
     */
    public static final String MOMENT_MODEL_TAG = "MomentModel.Tag";
    @BindView(R.id.avatarImageView)
    ImageView avatarImageView;
    @BindView(R.id.nameTv)
    TextView nameTv;
    @BindView(R.id.timeTv)
    TextView timeTv;
    @BindView(R.id.contentTv)
    TextView contentTv;
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.feedbackImageView)
    ImageView feedbackImageView;
    /**
     * shareVG01 and shareVG02 are alternative share button groups; showMoment makes exactly one
     * visible depending on whether shareBitmapView is taller than the screen.
     */
    @BindView(R.id.shareVG01)
    View shareVG01;
    @BindView(R.id.usertimeTv)
    TextView usertimeTv;
    @BindView(R.id.usercalorieTv)
    TextView usercalorieTv;
    @BindView(R.id.usercountTv)
    TextView usercountTv;
    @BindView(R.id.shareVG02)
    View shareVG02;
    @BindView(R.id.qqView)
    View qqView;
    @BindView(R.id.weiboView)
    View weiboView;
    @BindView(R.id.weichatView)
    View weichatView;
    @BindView(R.id.friendView)
    View friendView;
    @BindView(R.id.momentImageView)
    ImageView momentImageView;
    @BindView(R.id.shareBitmapView)
    LinearLayout shareBitmapView;
    @BindView(R.id.qqbottomView)
    View qqbottomView;
    @BindView(R.id.weibobottomView)
    View weibobottomView;
    @BindView(R.id.weichatbottomView)
    View weichatbottomView;
    @BindView(R.id.friendbottomView)
    View friendbottomView;
    @BindView(R.id.closeView)
    View closeView;
    /**
     * Footer layout inflated without a parent and never attached, so it has to be measured and
     * laid out by hand before it can be drawn into the share bitmap.
     */
    private View shareView;
    /**
     * Read from the intent in showMoment; also used by the image click handler and for the share
     * text.
     */
    private MomentModel moment;
    /**
     * Null until the first share renders it; later shares reuse the cached bitmap instead of
     * drawing again.
     */
    private Bitmap shareBitmap;
    /**
     * Created lazily on the first share click.
     */
    private RxPermissions permissionHelper;

    /**
     * Holds the permission requests and bitmap renders so their callbacks stop running once
     * onDestroy disposes them.
     */
    private CompositeDisposable shareDisposables = new CompositeDisposable();

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    @Override
    protected void initData() {
        // showMoment must run first because shareToPlatform reads moment, and no share click can
        // happen before the listeners exist.
        showMoment();
        bindClickListeners();
    }

    private void showMoment() {
        moment = getIntent().getParcelableExtra(MOMENT_MODEL_TAG);

        Glide.with(this).load(moment.getAvatarUrl()).centerCrop().placeholder(R.drawable.default_avatar).into(avatarImageView);

        // Loaded as a raw Bitmap into a SimpleTarget so its size can set the view's layout params
        // before the image is shown; Glide does not set the image itself here.
        Glide.with(this).load(moment.getImg()).asBitmap().placeholder(R.drawable.default_thumb_icon).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                // The view gets full screen width and the height ImageUtils computes for this
                // bitmap.
                int height = ImageUtils.getScaledHeight(bitmap, ActionShareActivity.this);
                int screenWidth = DensityUtils.getScreenWidth(ActionShareActivity.this);
                ViewGroup.LayoutParams para = momentImageView.getLayoutParams();
                para.height = height;
                para.width = screenWidth;
                momentImageView.setLayoutParams(para);
                momentImageView.setImageBitmap(bitmap);

                momentImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageActivity.start(ActionShareActivity.this, moment.getImg());
                    }
                });

                // post runs after the next layout pass, so getHeight includes the resized image;
                // for example, a 2100 px card on a 1920 px tall screen hides shareVG01 and shows
                // shareVG02.
                shareBitmapView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (shareBitmapView.getHeight() > NetworkUtils.getScreenSize(ActionShareActivity.this)[1]) {
                            shareVG01.setVisibility(View.GONE);
                            shareVG02.setVisibility(View.VISIBLE);
                        } else {
                            shareVG01.setVisibility(View.VISIBLE);
                            shareVG02.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // Concatenating with "" means setText always gets a String; a null field shows as the text
        // null.
        nameTv.setText("" + moment.getName());
        timeTv.setText("" + TimeUtils.formatTime(moment.getCreateTime()));
        // Null or empty content hides the text view instead of leaving a blank line.
        if (moment.getContent() == null || moment.getContent().equals("")) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setText("" + moment.getContent());
        }
        titleTv.setText("" + moment.getTitle());

        Glide.with(this).load(moment.getFeedback()).into(feedbackImageView);
        usertimeTv.setText("" + TimeUtils.formatDuration(moment.getTotalDuration()));
        usercalorieTv.setText("" + moment.getTotalCalorie());
        usercountTv.setText("" + moment.getTotalTimes());

        usertimeTv.setTypeface(DensityUtils.getTypeface(this));
        usercalorieTv.setTypeface(DensityUtils.getTypeface(this));
        usercountTv.setTypeface(DensityUtils.getTypeface(this));
        // Inflated with a null parent, so it has no layout params and is measured explicitly in
        // shareToPlatform.
        shareView = LayoutInflater.from(this).inflate(R.layout.share_bitmap_main_layout, null);

        // The same height check runs after the first layout, so a group is chosen even before the
        // photo finishes loading; the image callback repeats it once the card has grown.
        shareBitmapView.post(new Runnable() {
            @Override
            public void run() {
                if (shareBitmapView.getHeight() > NetworkUtils.getScreenSize(ActionShareActivity.this)[1]) {
                    shareVG01.setVisibility(View.GONE);
                    shareVG02.setVisibility(View.VISIBLE);
                } else {
                    shareVG01.setVisibility(View.VISIBLE);
                    shareVG02.setVisibility(View.GONE);
                }
            }
        });
    }

    private void bindClickListeners() {
        closeView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        weichatView.setOnClickListener(this);
        friendView.setOnClickListener(this);
        qqbottomView.setOnClickListener(this);
        weichatbottomView.setOnClickListener(this);
        weibobottomView.setOnClickListener(this);
        friendbottomView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The close button navigates back; every other id goes through the permission check,
        // passing the clicked view so shareToPlatform can pick the platform from its id.
        switch (view.getId()) {
            case R.id.closeView:
                onBackPressed();
                break;
            case R.id.qqView:
                checkPermissionAndShare(view);
                break;
            case R.id.weiboView:
                checkPermissionAndShare(view);
                break;
            case R.id.weichatView:
                checkPermissionAndShare(view);
                break;
            case R.id.friendView:
                checkPermissionAndShare(view);
                break;
            case R.id.qqbottomView:
                checkPermissionAndShare(view);
                break;
            case R.id.weichatbottomView:
                checkPermissionAndShare(view);
                break;
            case R.id.weibobottomView:
                checkPermissionAndShare(view);
                break;
            case R.id.friendbottomView:
                checkPermissionAndShare(view);
                break;

        }
    }


    @Override
    public void onBackPressed() {
        HomeActivity.startSelect(this);
        finish();

    }

    private void checkPermissionAndShare(final View view) {
        if (permissionHelper == null) {
            permissionHelper = new RxPermissions(this);
        }
        // All three permissions are requested together; on grant the same view is forwarded to
        // shareToPlatform, on denial the failure text is toasted and nothing is shared.
        shareDisposables.add(PermissionHelper.request(permissionHelper, new PermissionCallback() {
            @Override
            public void onGranted() {
                shareToPlatform(view);
            }

            @Override
            public void onDenied(String failString) {
                ToastUtils.show(ActionShareActivity.this, failString);
            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * Works in two passes: without a cached bitmap it renders one, stores it and calls itself
     * again, and that second call takes the first branch and dispatches to ShareHelper.
     */
    private void shareToPlatform(final View view) {
        if (shareBitmap != null) {
            ShareConfig config = new ShareConfig();
            config.setImage(new UMImage(this, shareBitmap));
            config.setContent("我在Try" + moment.getTitle());
            ShareHelper helper = new ShareHelper(this, config);
            // Top and bottom buttons for the same platform map to the same ShareHelper method.
            switch (view.getId()) {
                case R.id.qqView:
                    helper.shareToQq();
                    break;
                case R.id.weiboView:
                    helper.shareToWeibo();
                    break;
                case R.id.weichatView:
                    helper.shareToWeChat();
                    break;
                case R.id.friendView:
                    helper.shareToWeChatCircle();
                    break;
                case R.id.qqbottomView:
                    helper.shareToQq();
                    break;
                case R.id.weichatbottomView:
                    helper.shareToWeChat();
                    break;
                case R.id.weibobottomView:
                    helper.shareToWeibo();
                    break;
                case R.id.friendbottomView:
                    helper.shareToWeChatCircle();
                    break;
            }
        } else {
            // The loading indicator stays on until the rendered bitmap has been handed to the
            // share dispatch in accept.
            setLoadingVisible(true);
            // Render the share card plus the footer layout into one bitmap, then share it
            shareDisposables.add(Flowable.create(new FlowableOnSubscribe<Bitmap>() {
                        @Override
                        public void subscribe(@NonNull FlowableEmitter<Bitmap> emitter) throws Exception {
                            shareView.setDrawingCacheEnabled(true);
                            // The width is forced to the display width and the height is left
                            // unspecified, so the footer takes its natural height before being
                            // laid out at that size.
                            shareView.measure(
                                    View.MeasureSpec.makeMeasureSpec(getResources()
                                            .getDisplayMetrics().widthPixels,
                                            View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED));
                            shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
                            shareView.buildDrawingCache();
                            Bitmap bitmap = shareView.getDrawingCache();
                            // The result is as wide as the card and as tall as card plus footer;
                            // for example, a 1080x1800 card and a 300 px footer give 1080x2100,
                            // with the footer drawn starting at y=1800.
                            Bitmap resultBitmap = Bitmap.createBitmap(shareBitmapView.getWidth(), shareBitmapView.getHeight() + bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas cv = new Canvas(resultBitmap);
                            // A new ARGB_8888 bitmap starts transparent, so it is filled white
                            // before the card and footer are drawn onto it.
                            cv.drawColor(getResources().getColor(R.color.white_color));
                            shareBitmapView.draw(cv);
                            cv.drawBitmap(bitmap, 0, shareBitmapView.getHeight(), null);
                            emitter.onNext(resultBitmap);
                            emitter.onComplete();
                        }
                    }, BackpressureStrategy.ERROR)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Bitmap>() {
                                @Override
                                public void accept(Bitmap bitmap) {
                                    // Caching the bitmap before the recursive call makes the
                                    // second call take the direct share branch.
                                    ActionShareActivity.this.shareBitmap = bitmap;
                                    shareToPlatform(view);
                                    setLoadingVisible(false);
                                }
                            })
            );


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Umeng share SDK can finish callbacks from the platform apps
        // it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops pending permission or render callbacks from touching views of a
        // destroyed activity.
        shareDisposables.dispose();
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    /**
     * moment must not be null; showMoment reads it without checking.
     */
    public static void start(Context context, MomentModel moment) {
        Intent intent = new Intent(context, ActionShareActivity.class);
        intent.putExtra(MOMENT_MODEL_TAG, moment);
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "动态分享页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_action_share_main_layout;
    }
}
