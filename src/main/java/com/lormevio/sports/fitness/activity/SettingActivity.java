/*
 * Settings page that sends each row tap to a sub-page, a cache clear or a QR scan. A scan first
 * asks for camera permission, then opens the capture screen for a result. The scanned text goes to
 * the SettingViewModel, and its reply returns as a type 0 data event whose link is opened and
 * whose message is shown. Clearing the cache runs the database and Glide disk clears on the io
 * scheduler behind the loading indicator, then reports completion with a toast and a log line.
 * Error and loading events of type 0 show a toast or toggle the loading indicator.
 */
package com.lormevio.sports.fitness.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.AppUtils;
import com.pelrorex.tryfits.common.data.ResponseDatas.QRCodeResponse;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.SettingViewModel;
import com.pelrorex.tryfits.common.zxing.activity.MipcaActivityCapture;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SettingActivity extends AbsMVVMBaseActivity implements View.OnClickListener {
    /**
     * Request code that ties the capture screen's result back to onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN = 1;

    @BindView(R.id.pushView)
    View pushView;
    @BindView(R.id.aboutUsView)
    View aboutUsView;
    @BindView(R.id.cacheView)
    View cacheView;
    @BindView(R.id.qrCodeView)
    View qrCodeView;
    @BindView(R.id.runSettingView)
    View runSettingView;

    /**
     * Created once in setupViewModel and used for the camera permission request in openScanner.
     */
    private RxPermissions rxPermissions;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    @Override
    protected void initData() {
        setupViewModel();
        bindClickListeners();
    }

    private void setupViewModel() {
        setTitle("设置");
        viewModel = newViewModel();
        rxPermissions = new RxPermissions(this);

        // A type 0 data event carries the QRCodeResponse for a handled scan. Its url goes to
        // AppUtils.handleLink and its message is shown as a toast.
        addDisposable(viewModel.getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent event) {
                        if (event.type == 0) {
                            QRCodeResponse response = (QRCodeResponse) event.data;
                            String msg = response.getMsg();
                            String url = response.getUrl();
                            AppUtils.handleLink(SettingActivity.this, url);
                            ToastUtils.show(SettingActivity.this, msg + "");
                        }
                    }
                }));

        addDisposable(viewModel.getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent event) {
                        // Only type 0 errors are shown to the user, as a toast of the message.
                        if (event.type == 0) {
                            ToastUtils.show(SettingActivity.this, event.message + "");
                        }
                    }
                }));

        addDisposable(viewModel.getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent event) {
                        if (event.type == 0) {
                            // Type 0 loading events show or hide the shared loading indicator.
                            setLoadingVisible(event.loading);
                        }
                    }
                }));
    }

    private void bindClickListeners() {
        pushView.setOnClickListener(this);
        cacheView.setOnClickListener(this);
        aboutUsView.setOnClickListener(this);
        qrCodeView.setOnClickListener(this);
        runSettingView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Push settings and clear cache also log a Umeng analytics event by id; the other rows
        // only navigate or scan.
        switch (v.getId()) {
            case R.id.pushView:
                AlarmActivity.start((Activity) this);
                MobclickAgent.onEvent(this, "PushSettingID");
                break;
            case R.id.aboutUsView:
                AboutUsActivity.start((Context) this);
                break;
            case R.id.cacheView:
                clearCache();
                MobclickAgent.onEvent(this, "ClearCacheID");
                break;
            case R.id.qrCodeView:
                openScanner();
                break;
            case R.id.runSettingView:
                RunSettingActivity.start((Context) this);
                break;
        }
    }

    private void openScanner() {
        // The scanner opens only when camera permission is granted; a refusal shows a toast
        // instead.
        addDisposable(rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            Intent intent = new Intent(SettingActivity.this, MipcaActivityCapture.class);
                            startActivityForResult(intent, REQUEST_CODE_SCAN);

                        } else {
                            ToastUtils.show(SettingActivity.this, "没有相机权限");
                        }
                    }
                }));
    }

    private void clearCache() {
        // The indicator is shown before the work starts and hidden in the consumer once the single
        // item arrives on the main thread.
        setLoadingVisible(true);
        addDisposable(Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<String> emitter) throws Exception {
                // The database clear and Glide's clearDiskCache run on the io scheduler, off the
                // main thread, which Glide requires for clearing its disk cache.
                AppDatabase.getInstance(getApplicationContext()).clearAll(SettingActivity.this);
                com.bumptech.glide.Glide.get(getApplicationContext()).clearDiskCache();
                // Emits one placeholder item and then completes. The consumer only needs the
                // signal, so it ignores the value.
                emitter.onNext("");
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        setLoadingVisible(false);
                        ToastUtils.show(SettingActivity.this, "清除缓存完成");
                        LogUtils.log("清除缓存完成");
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for REQUEST_CODE_SCAN is handled. The text is read from the
        // "result" extra and passed to the view model, whose answer returns as the type 0 data
        // event handled in setupViewModel.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SCAN) {
            Bundle bundle = data.getExtras();
            String content = bundle.getString("result");
            ((SettingViewModel) viewModel).handleScanResult(content);
        }
    }

    /**
     * Opens this page from any Context with no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SettingActivity.class);
        context.startActivity(starter);
    }

    protected SettingViewModel newViewModel() {
        return new SettingViewModel(this);
    }

    @Override
    protected String getPageTitle() {
        return "设置页";
    }
}
