/*
 * Presents the first gift in a list handed over by start, in two stages. First comes a claim panel
 * with the pool's image, title and text; after the button or image is tapped, a detail view
 * inflated from a ViewStub shows the gift itself. handleIntent stores the list, initData fills the
 * claim panel or finishes when the list is unusable, and onClick drives the switch to the detail
 * view and the exit. On API 21 and above, entry and exit use 500 ms fades and a scene transition;
 * below that, fixed window animations are used.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.transition.Fade;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.ActivityGiftModel;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

public class GiftActivity extends AbsMVVMBaseActivity implements View.OnClickListener {
    /**
     * Request code that start passes to startActivityForResult. Because finish always sets
     * RESULT_OK, the caller sees that result whenever this screen closes, including when initData
     * rejects its input.
     */
    public static final int REQUEST_CODE = 10001;
    public static final int GIFT_GET_CODE = 10013;
    public static final int GIFT_HAVE_CODE = 10014;
    /**
     * Fade window transitions and scene-transition options need API 21, so each transition path
     * branches on this flag.
     */
    public static final boolean SUPPORT_TRANSITION = Build.VERSION.SDK_INT >= 21;
    private ArrayList<ActivityGiftModel> giftList;
    @BindView(R.id.gift_get_container)
    View gContainer;

    @BindView(R.id.gift_get_info_img)
    ImageView gInfoImg;

    @BindView(R.id.gift_get_button)
    TextView gButton;

    @BindView(R.id.gift_get_info_detail)
    TextView gInfoDetail;

    @BindView(R.id.gift_get_title)
    TextView gTitle;

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    @Override
    protected void initData() {
        // Only element 0 is ever used. A null list, an empty list or a null first entry all lead
        // to a log line and finish.
        if (giftList != null && giftList.size() > 0 && giftList.get(0) != null) {
            ActivityGiftModel model = giftList.get(0);
            Glide
                    .with(this)
                    .load(model.getPoolImg())
                    .placeholder(R.drawable.default_gain_icon)
                    .into(gInfoImg);
            gTitle.setText(model.getPoolTitle());
            gInfoDetail.setText(model.getPoolDesc());
            gButton.setText("点击获取");
            gButton.setOnClickListener(this);
            gInfoImg.setOnClickListener(this);
            // The playSingle call with the claim code is posted on the button's queue to run 100
            // ms later, rather than called directly.
            gButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playSingle(GIFT_GET_CODE);
                }
            }, 100);
        } else {
            LogUtils.log("参数错误");
            finish();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The key matches the one start writes. When the extra is missing this is null, which
        // initData treats as bad input.
        giftList = intent.getParcelableArrayListExtra("GIGTMODEL_LIST");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate because a window feature has to be requested before the
        // content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (SUPPORT_TRANSITION) {
            Fade fade = new Fade();
            fade.setDuration(500);
            getWindow().setEnterTransition(fade);
        } else {
            overridePendingTransition(R.anim.splash_in_alpha_half, R.anim.splash_out_alpha_half);
        }
    }

    @Override
    public void finish() {
        // The result is set before super.finish so that it reaches the caller.
        setResult(Activity.RESULT_OK);
        if (SUPPORT_TRANSITION) {
            Fade fade = new Fade();
            fade.setDuration(500);
            getWindow().setExitTransition(fade);
        } else {
            overridePendingTransition(R.anim.splash_in_alpha_half, R.anim.splash_out_alpha_half);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift_get_button:
            case R.id.gift_get_info_img:
                showGiftDetail();
                break;
            // The detail view's close button goes through onBackPressed, which by default ends in
            // the overridden finish and its RESULT_OK.
            case R.id.gift_hava_detail_button:
                onBackPressed();
                break;
        }
    }

    private void showGiftDetail() {
        // Hiding the claim panel first leaves only the detail view visible.
        gContainer.setVisibility(View.GONE);
        playSingle(GIFT_HAVE_CODE);
        // A ViewStub replaces itself when inflated, so this lookup returns null once the stub has
        // been inflated; this step works only on the first call.
        View view = ((ViewStub) findViewById(R.id.gift_viewstub)).inflate();
        ImageView detailBg = (ImageView) view.findViewById(R.id.gift_have_bg);
        View bgContaner = view.findViewById(R.id.gift_have_bg_container);
        ImageView imageView = (ImageView) view.findViewById(R.id.gift_have_detail_img);
        TextView giftName = (TextView) view.findViewById(R.id.gift_have_detail_name);
        TextView giftDesc = (TextView) view.findViewById(R.id.gift_have_detail_info);
        View btn = view.findViewById(R.id.gift_hava_detail_button);
        btn.setOnClickListener(this);
        ViewGroup.LayoutParams params = bgContaner.getLayoutParams();
        // The background box is made 1.05 times the screen width tall, truncated to int; a width
        // of 1080 gives 1134.
        params.height = (int) (DensityUtils.getScreenWidth((Context) this) * 1.05F);
        bgContaner.setLayoutParams(params);
        ActivityGiftModel model = giftList.get(0);
        giftDesc.setText(model.getGiftDesc());
        giftName.setText(model.getGiftTitle());
        Glide
                .with(this)
                .load(model.getGiftImg())
                .placeholder(R.drawable.default_gain_icon)
                .into(imageView);
    }

    /**
     * The list is copied into an ArrayList because the Parcelable-list extra needs that type; a
     * null list would throw in the copy.
     */
    public static void start(Activity activity, @NonNull List<ActivityGiftModel> pools) {
        Intent intent = new Intent(activity, GiftActivity.class);
        intent.putParcelableArrayListExtra("GIGTMODEL_LIST", new ArrayList<>(pools));
        // On API 21 and above the launch carries a scene-transition bundle, matching the fades set
        // in onCreate and finish.
        if (SUPPORT_TRANSITION) {
            activity.startActivityForResult(intent, REQUEST_CODE, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    protected String getPageTitle() {
        return "领取礼物页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gift_layout;
    }

    @Override
    protected boolean isTranslucentStatus() {
        return true;
    }
}
