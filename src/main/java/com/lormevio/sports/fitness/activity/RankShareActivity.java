/*
 * Shows a share card with the user's own rank figures over the blurred ranking screenshot, and
 * shares a capture of that card to a social platform. start() stores the screenshot path, rank
 * type, sub type and response in static fields, picks the user's own entry, and then launches the
 * activity. initData reads those fields to set up the window and fill the views. Tapping a
 * platform icon requests storage permission, draws llContent into a bitmap on the main thread and
 * hands it to a ShareAction. The callbacks of that ShareAction show a toast for the outcome.
 */
package com.lormevio.sports.fitness.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.data.share.ShareConfig;
import com.lormevio.sports.fitness.helper.AppConstants;
import com.lormevio.sports.fitness.widget.RoundImageView;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.RankHelper;
import com.pelrorex.tryfits.common.data.Enum.RankType;
import com.pelrorex.tryfits.common.data.Enum.SubRankType;
import com.pelrorex.tryfits.common.data.ResponseDatas.RankModelResponse;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.NotificationHelper;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 排行榜分享页面
 */

public class RankShareActivity extends AbsMVVMBaseActivity<BaseViewModel> {

    // 分享数据由 start() 通过静态字段传入
    static String imagePath;
    static int rankType;
    static int subRankType;
    static RankModelResponse rankResponse;
    /**
     * The user's own entry, picked by start() from the sub-list matching subRankType. Being
     * static, it keeps an earlier value when start() matches no sub type.
     */
    static RankModelResponse.RankListBean myRankItem;
    @BindView(R.id.tv_share_name)
    TextView tvShareName;
    @BindView(R.id.tv_share_rank_name)
    TextView tvShareRankName;
    @BindView(R.id.tv_share_number)
    TextView tvShareNumber;
    @BindView(R.id.iv_content)
    ImageView ivContent;
    @BindView(R.id.tv_share_data)
    TextView tvShareData;
    @BindView(R.id.tv_share_data_unit)
    TextView tvShareDataUnit;
    @BindView(R.id.tv_share_energy)
    TextView tvShareEnergy;
    @BindView(R.id.tv_share_energy_unit)
    TextView tvShareEnergyUnit;
    @BindView(R.id.tv_share_total_time_name)
    TextView tvShareTotalTimeName;
    @BindView(R.id.tv_share_total_time)
    TextView tvShareTotalTime;
    @BindView(R.id.tv_share_total_time_unit)
    TextView tvShareTotalTimeUnit;
    @BindView(R.id.friendImageView)
    ImageView friendImageView;
    @BindView(R.id.wechatImageView)
    ImageView wechatImageView;
    @BindView(R.id.qqImageView)
    ImageView qqImageView;
    @BindView(R.id.weiboImageView)
    ImageView weiboImageView;
    @BindView(R.id.tv_share_energy_name)
    TextView tvShareEnergyName;
    @BindView(R.id.cancleBt)
    Button cancleBt;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.shareViewbottomViewGroup01)
    RelativeLayout shareViewbottomViewGroup01;
    @BindView(R.id.shareViewGroup)
    LinearLayout shareViewGroup;
    @BindView(R.id.riv_icon)
    RoundImageView rivIcon;
    @BindView(R.id.ll_content)
    View llContent;
    @BindView(R.id.fl_icon)
    FrameLayout flIcon;
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;

    /**
     * Created on the first share tap and reused for later taps.
     */
    private RxPermissions permissions = null;
    private CompositeDisposable disposables = new CompositeDisposable();
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtils.show(RankShareActivity.this, "分享成功");
            // After a successful share, also reports a feedback event with a fixed identifier,
            // passing this activity through a WeakReference.
            NotificationHelper.reportEventFeedback(new WeakReference<Context>(RankShareActivity.this),
                    "ee66527a-ad1b-4a0f-881d-5d5df4a3b370");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtils.show(RankShareActivity.this, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtils.show(RankShareActivity.this, "取消分享");
        }

    };


    @Override
    protected void initData() {
        setupWindow();
        fillViews();
    }


    private void setupWindow() {
        // On API 21 and up, the layout extends behind a transparent status bar. On API 19 and 20,
        // the translucent-status flag is added to the window attributes instead.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getWindow()
                    .getAttributes();
            localLayoutParams.flags = (
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | localLayoutParams.flags);
        }
    }

    private void fillViews() {
        // 未开启时隐藏QQ和微博分享
        if (!AppConstants.isMode0()) {
            // With isMode0() false, only wechatImageView and friendImageView remain visible, so
            // only those two share targets can be tapped.
            qqImageView.setVisibility(View.GONE);
            weiboImageView.setVisibility(View.GONE);
        }
        // imagePath is the blurred screenshot saved by the ranking page, and it serves as the
        // card's background image.
        ivContent.setImageURI(Uri.fromFile(new File(imagePath)));
        shareViewGroup.setVisibility(View.VISIBLE);

        // No own entry: every figure shows a dash, the data unit shows the no-data text and both
        // unit labels are hidden.
        if (myRankItem == null) {
            Glide.with(this).load("").error(R.drawable.default_avatar).into(rivIcon);
            tvShareName.setText("-");
            tvShareNumber.setText("-");
            tvShareEnergy.setText("-");
            tvShareTotalTime.setText("-");
            tvShareDataUnit.setText("暂无运动数据");
            tvShareTotalTimeUnit.setVisibility(View.INVISIBLE);
            tvShareEnergyUnit.setVisibility(View.INVISIBLE);
        } else {
            Glide.with(this).load(myRankItem.getAvatar()).error(R.drawable.default_avatar).into(rivIcon);
            tvShareName.setText(myRankItem.getName());
            // Calorie is rounded to a whole number, e.g. 123.6 becomes "124". A no-data branch
            // below may overwrite it with a dash.
            tvShareEnergy.setText(String.format(Locale.getDefault(), "%.0f", myRankItem.getCalorie()));
            tvShareEnergyUnit.setText("千卡");
            // Run ranking: distance is the headline figure and total minutes the second stat. A
            // zero distance switches all figures to dashes and hides their units.
            if (subRankType == SubRankType.run.getValue()) {
                if (myRankItem.getDistance() == 0) {
                    tvShareData.setVisibility(View.INVISIBLE);
                    tvShareDataUnit.setText("暂无运动数据");
                    tvShareEnergy.setText("-");
                    tvShareEnergyUnit.setVisibility(View.INVISIBLE);
                    tvShareTotalTime.setText("-");
                    tvShareTotalTimeUnit.setVisibility(View.INVISIBLE);
                } else {
                    tvShareData.setVisibility(View.VISIBLE);
                    // %s prints the distance in its default string form without rounding, unlike
                    // the calorie figure.
                    tvShareData.setText(String.format("%s", myRankItem.getDistance()));
                    tvShareDataUnit.setText("千米");
                    tvShareTotalTime.setText(String.format(Locale.getDefault(), "%d", myRankItem.getTime()));
                    tvShareTotalTimeUnit.setText("分钟");
                    tvShareEnergyUnit.setVisibility(View.VISIBLE);
                    tvShareTotalTimeUnit.setVisibility(View.VISIBLE);
                }
                // Set in both branches, so for runs the second stat is always labelled as total
                // duration.
                tvShareTotalTimeName.setText("累计时长");
            } else if (subRankType == SubRankType.sport.getValue()) {
                if (myRankItem.getTime() == 0) {
                    tvShareData.setVisibility(View.INVISIBLE);
                    tvShareDataUnit.setText("暂无运动数据");
                    tvShareEnergy.setText("-");
                    tvShareEnergyUnit.setVisibility(View.INVISIBLE);
                    tvShareTotalTime.setText("-");
                    tvShareTotalTimeUnit.setVisibility(View.INVISIBLE);
                    tvShareTotalTimeName.setText("运动次数");
                } else {
                    tvShareData.setText(String.format(Locale.getDefault(), "%d", myRankItem.getTime()));
                    tvShareDataUnit.setText("分钟");
                    tvShareTotalTime.setText(String.format(Locale.getDefault(), "%d", myRankItem.getCount()));
                    tvShareTotalTimeUnit.setText("次");
                    tvShareTotalTimeName.setText("运动次数");
                    tvShareData.setVisibility(View.VISIBLE);
                    tvShareEnergyUnit.setVisibility(View.VISIBLE);
                    tvShareTotalTimeUnit.setVisibility(View.VISIBLE);
                }
            } else if (subRankType == SubRankType.fitness.getValue()) {
                if (myRankItem.getTime() == 0) {
                    tvShareData.setVisibility(View.INVISIBLE);
                    tvShareDataUnit.setText("暂无运动数据");
                    tvShareEnergy.setText("-");
                    tvShareEnergyUnit.setVisibility(View.INVISIBLE);
                    tvShareTotalTime.setText("-");
                    tvShareTotalTimeUnit.setVisibility(View.INVISIBLE);
                    tvShareTotalTimeName.setText("运动次数");
                } else {
                    tvShareData.setText(String.format(Locale.getDefault(), "%d", myRankItem.getTime()));
                    tvShareDataUnit.setText("分钟");
                    tvShareTotalTime.setText(String.format(Locale.getDefault(), "%d", myRankItem.getCount()));
                    tvShareTotalTimeUnit.setText("次");
                    tvShareTotalTimeName.setText("运动次数");
                    tvShareData.setVisibility(View.VISIBLE);
                    tvShareEnergyUnit.setVisibility(View.VISIBLE);
                    tvShareTotalTimeUnit.setVisibility(View.VISIBLE);
                }
            }

            // A sort of 0 means the user is unranked. Otherwise, e.g. sort 3 reads as overall rank
            // 3 for the total type, and as friends rank 3 for every other type.
            if (rankType == RankType.total.getValue()) {
                if (myRankItem.getSort() == 0) {
                    tvShareNumber.setText("未进入排行榜");
                } else {
                    tvShareNumber.setText(String.format(Locale.getDefault(), "总榜第%d名", myRankItem.getSort()));
                }
            } else {
                if (myRankItem.getSort() == 0) {
                    tvShareNumber.setText("未进入排行榜");
                } else {
                    tvShareNumber.setText(String.format(Locale.getDefault(), "好友榜第%d名", myRankItem.getSort()));
                }
            }
        }
        // The title prefix depends on the sub type and is followed by the suffix RankHelper
        // derives from the full response. A sub type matching none of the three leaves the title
        // text from the layout.
        if (subRankType == SubRankType.run.getValue()) {
            tvShareRankName.setText(String.format("跑步排行%s", RankHelper.getRankSuffix(rankResponse, subRankType)));
        } else if (subRankType == SubRankType.sport.getValue()) {
            tvShareRankName.setText(String.format("运动排行%s", RankHelper.getRankSuffix(rankResponse, subRankType)));
        } else if (subRankType == SubRankType.fitness.getValue()) {
            tvShareRankName.setText(String.format("健身排行%s", RankHelper.getRankSuffix(rankResponse, subRankType)));
        }
        // The three numeric fields share the typeface from DensityUtils; the unit and name labels
        // keep the layout's font.
        tvShareTotalTime.setTypeface(DensityUtils.getTypeface(this));
        tvShareEnergy.setTypeface(DensityUtils.getTypeface(this));
        tvShareData.setTypeface(DensityUtils.getTypeface(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rank_share;
    }

    @Override
    protected String getPageTitle() {
        return "排行榜分享页";
    }

    @Override
    protected BaseViewModel createViewModel() {
        // Returns null because this page reads all its data from the static fields set by start().
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the permission request subscriptions held in this set. The inner share stream is
        // registered through addDisposable instead.
        disposables.dispose();
    }

    private void shareToPlatform(final SHARE_MEDIA platform) {
        if (permissions == null) {
            permissions = new RxPermissions(this);
        }
        // requestEach emits one Permission result per requested permission, here only the storage
        // one, and the handler runs on the main thread.
        disposables.add(permissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            addDisposable(Flowable.create(new FlowableOnSubscribe<ShareConfig>() {
                                @Override
                                public void subscribe(FlowableEmitter<ShareConfig> e) throws Exception {
                                    // The capture draws views, so the stream is subscribed on the
                                    // main thread. It emits exactly one config and then completes,
                                    // so the ERROR backpressure strategy has nothing to overflow.
                                    Bitmap captureContent = captureContent();

                                    ShareConfig config = new ShareConfig();
                                    config.setPlatform(platform);
                                    config.setImage(new UMImage(RankShareActivity.this, captureContent));
                                    config.setContent("");
                                    e.onNext(config);
                                    e.onComplete();
                                }
                            }, BackpressureStrategy.ERROR)
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<ShareConfig>() {
                                        @Override
                                        public void accept(ShareConfig config) throws Exception {

                                            // Only Weibo keeps the empty text; every other
                                            // platform is given null text alongside the image.
                                            if (config.platform != SHARE_MEDIA.SINA) {
                                                config.content = null;
                                            }

                                            new ShareAction(RankShareActivity.this)
                                                    .withText(config.content)
                                                    .withMedia(config.image)
                                                    .setPlatform(config.platform)
                                                    .setCallback(shareListener).share();

                                        }
                                    }));
                        } else {
                            // Permission denied: a toast says there is no file read/write
                            // permission, and nothing is shared.
                            ToastUtils.show(RankShareActivity.this, "没有文件读写权限");
                        }
                    }
                }));
    }


    @NonNull
    private Bitmap captureContent() {
        // The bitmap is sized to llContent's current size, so the view must already be laid out. A
        // zero width or height makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(llContent.getWidth(), llContent.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling with white first makes transparent parts of the layout come out white in the
        // ARGB bitmap instead of transparent.
        canvas.drawColor(getResources().getColor(R.color.white_color));
        llContent.draw(canvas);
        return bitmap;
    }

    /**
     * Must run before the activity is created, since initData reads these fields. rankResponse
     * must be non-null and hold the sub-list for subRankType, which is dereferenced to find the
     * user's own entry.
     */
    public static void start(Activity activity, String imagePath, int rankType, int subRankType, RankModelResponse rankResponse) {
        RankShareActivity.imagePath = imagePath;
        RankShareActivity.rankType = rankType;
        RankShareActivity.subRankType = subRankType;
        RankShareActivity.rankResponse = rankResponse;
        if (RankShareActivity.subRankType == SubRankType.run.getValue()) {
            myRankItem = RankShareActivity.rankResponse.getRun().getMyself();
        } else if (RankShareActivity.subRankType == SubRankType.sport.getValue()) {
            myRankItem = RankShareActivity.rankResponse.getSport().getMyself();
        } else if (RankShareActivity.subRankType == SubRankType.fitness.getValue()) {
            myRankItem = RankShareActivity.rankResponse.getTrain().getMyself();
        }

        activity.startActivity(new Intent(activity, RankShareActivity.class));
    }

    @OnClick({R.id.wechatImageView, R.id.qqImageView, R.id.weiboImageView, R.id.friendImageView,
            R.id.cancleBt,

    })
    public void onViewClicked(View view) {
        // WeChat chat, QQ, Weibo and WeChat Moments icons each map to one SHARE_MEDIA target, and
        // the cancel button closes the page without sharing.
        switch (view.getId()) {
            case R.id.wechatImageView:
                shareToPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.qqImageView:
                shareToPlatform(SHARE_MEDIA.QQ);
                break;
            case R.id.weiboImageView:
                shareToPlatform(SHARE_MEDIA.SINA);
                break;
            case R.id.friendImageView:
                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.cancleBt:
                finish();
                break;
        }
    }

}
