/*
 * Shows the ad image saved in the app's files directory, counts down the seconds on the skip
 * label, and opens HomeActivity when the countdown ends or the label is tapped. Both paths go
 * through openHome, whose isFinishing check lets only the first of them start the home page.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.viewmodel.AdViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import java.io.File;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * The start ad: the downloaded ad image for three seconds, or until skipped, then the home page.
 */
public class ADActivity extends AbsMVVMBaseActivity<BaseViewModel> {

    /**
     * Length of the countdown; the one-second ticks below are cut to this many.
     */
    private static final int SHOW_SECONDS = 3;

    @BindView(R.id.adImageView)
    ImageView adImageView;
    @BindView(R.id.skipTv)
    TextView skipTv;

    @Override
    protected void initData() {
        File image = new File(getFilesDir(), AdViewModel.AD_IMAGE_NAME);
        // decodeFile returns null when the file is missing or cannot be decoded, which leaves the
        // image view empty rather than failing.
        adImageView.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
        skipTv.setText("跳过 " + SHOW_SECONDS);
        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHome();
            }
        });
        addDisposable(Flowable.interval(1, TimeUnit.SECONDS).take(SHOW_SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) {
                        // Tick n arrives n+1 seconds in, so with 3 seconds the ticks 0, 1, 2 give
                        // left = 2, 1, 0: the label counts 2 then 1, and the third tick opens the
                        // home page.
                        long left = SHOW_SECONDS - tick - 1;
                        if (left > 0) {
                            skipTv.setText("跳过 " + left);
                        } else {
                            openHome();
                        }
                    }
                }));
    }

    private void openHome() {
        // Keeps the home page from being started twice when the skip tap and the last tick both
        // arrive.
        if (!isFinishing()) {
            HomeActivity.start(this);
            finish();
        }
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ADActivity.class));
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    @Override
    protected String getPageTitle() {
        return "启动广告页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad_layout;
    }
}
