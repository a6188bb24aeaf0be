/*
 * Launch screen that prepares the app and then sends the user on. On start it either checks the
 * API domain list or loads config, checks for updates and uploads kept data. It also schedules a
 * daily reminder alarm and requests runtime permissions. Whatever the user answers, a 1.5 second
 * timer then opens the video intro when no token is stored, the ad page when the view model has an
 * ad image, or the home page. Its own CompositeDisposable holds the permission and timer
 * subscriptions and is disposed in onDestroy.
 */
package com.lormevio.sports.fitness.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.AlarmScheduler;
import com.lormevio.sports.fitness.helper.AppConstants;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.service.CheckDomainService;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.TimeUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.SplashViewModel;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends AbsMVVMBaseActivity {
    /**
     * Owned by this activity and disposed in onDestroy. Disposing also cancels a pending timer, so
     * no page opens after this activity is destroyed.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private RxPermissions rxPermissions;

    @BindView(R.id.tryTv)
    TextView tryTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so it and the full-screen
        // flag come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, for example when the app is relaunched
        // into an existing task, it finishes at once.
        if (!isTaskRoot()) {
            finish();
        }
    }

    @Override
    protected boolean isStatusBarTinted() {
        return false;
    }

    @Override
    protected void initData() {
        tryTv.setTypeface(DensityUtils.getTypeface(this));
        // In mode 2 the slogan text is replaced; otherwise the layout's text stays.
        if (AppConstants.isMode2()) {
            tryTv.setText("练就不平凡");
        }
        initDomain();
        scheduleAlarm();
        requestPermissions();
    }

    private void initDomain() {
        viewModel = newViewModel();
        ApiUrls api = ApiUrls.getInstance();
        // If the base URL is missing and is not the local test address, the configured domain list
        // is checked. Otherwise the app config is loaded, an update check runs and what was kept to
        // be sent later is sent.
        if (api.isBaseUrlMissing() && !TextUtils.equals("http://localtest.example:3500", api.getBaseUrl())) {
            // The domain list from resources is copied into a modifiable ArrayList for the domain
            // check.
            String[] urls = getResources().getStringArray(R.array.domain_list);
            ArrayList<String> list = new ArrayList<>();
            list.addAll(Arrays.asList(urls));
            CheckDomainService.startDomainCheck(this, list, true);
        } else {
            ((SplashViewModel) viewModel).loadAppConfig();
            ((SplashViewModel) viewModel).checkUpdate();
            ((SplashViewModel) viewModel).uploadKeptData();
        }
    }

    private void scheduleAlarm() {
        // Stored alarm time; TimeUtils.toMillis(19, 30) is used when none was saved.
        final long setupTime = PreferenceUtils2.getInstance(this)
                .getLong("ALARM_TIME_KEY", TimeUtils.toMillis(19, 30));
        // The alarm is on unless it was switched off, and the flag is written back as true so it
        // is stored explicitly.
        if (PreferenceUtils2.getInstance(this).getBoolean("ALARM_IS_OPEN", true)) {
            PreferenceUtils2.getInstance(this).put("ALARM_IS_OPEN", true);
            // 闹钟开始Alarm
            final long now = System.currentTimeMillis();
            long initialDelay = setupTime - now;
            // Moves the delay by whole days into 0..DAY_IN_MILLIS (86,400,000 ms). For example, a
            // 19:30 time with now at 21:00 gives -5,400,000; adding one day gives 81,000,000, so
            // the alarm fires 22.5 hours later.
            while (initialDelay < 0 || initialDelay > DateUtils.DAY_IN_MILLIS) {
                if (initialDelay < 0) {
                    initialDelay += DateUtils.DAY_IN_MILLIS;
                }
                if (initialDelay > DateUtils.DAY_IN_MILLIS) {
                    initialDelay -= DateUtils.DAY_IN_MILLIS;
                }
            }
            // Passes both the current time and the normalised first delay to the scheduler.
            AlarmScheduler.scheduleDailyAlarm(this, now, initialDelay);
        }
    }

    private void requestPermissions() {
        rxPermissions = new RxPermissions(this);
        disposables.add(rxPermissions
                .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        // The grant result is ignored, so the flow moves on whether or not every
                        // permission was granted.
                        goToNextPage();
                    }
                }));
    }

    private void goToNextPage() {
        disposables.add(Flowable.timer(1500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        String token = TokenStore.getInstance(SplashActivity.this).getToken();
                        // A null token sends the user to the video intro. With a token, the ad
                        // page opens only when the view model reports an ad image; otherwise home
                        // opens.
                        if (token == null) {
                            SplashVideoActivity.launch(SplashActivity.this);
                        } else {
                            if (((SplashViewModel) viewModel).hasAdImage()) {
                                ADActivity.start(SplashActivity.this);
                            } else {
                                HomeActivity.start(SplashActivity.this);
                            }
                        }
                        // The fade animation pair is applied right after starting the next page
                        // and before this one finishes.
                        overridePendingTransition(R.anim.splash_in_alpha, R.anim.splash_out_alpha);
                        finish();
                    }
                }));
    }

    protected SplashViewModel newViewModel() {
        return new SplashViewModel(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    protected String getPageTitle() {
        return "闪屏页";
    }

}
