/*
 * Runs the startup work behind the splash screen. It probes two API domains and stores the first
 * reachable one, then announces that with a sticky SelectDomainData event and checks for an app
 * update. It also uploads data kept offline, saves app config values to preferences and reports
 * whether a downloaded ad image exists. Every branch of selectDomain ends in checkUpdate, so the
 * update check follows domain selection. Most streams are tracked through addDisposable, while the
 * domain probe keeps its own Disposable field.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.pelrorex.tryfits.common.data.RequestDatas.AppConfigRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.PutRunRecordRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UpdateRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AppConfigModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.RunCreateModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.UpdateInfoResponse;
import com.pelrorex.tryfits.common.data.eventData.SelectDomainData;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.AdData;
import com.pelrorex.tryfits.common.db.entity.PlanTrains;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.pelrorex.tryfits.common.net.domain.DomainChecker;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.PreferenceUtils;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class SplashViewModel extends BaseViewModel {

    /**
     * Type codes passed to isResponseError to identify which request a failure came from.
     */
    public static final int TYPE_UPDATE = 0;
    public static final int TYPE_CONFIG = 1;

    private Context context;
    /**
     * Holds only the selectDomain stream, which disposes it itself after its first result or error
     * instead of registering it through addDisposable.
     */
    private Disposable disposable;

    private static final String TAG = "SplashViewModel";

    public SplashViewModel(Context context) {
        this.context = context;
    }

    /**
     * Fetches update info on the io scheduler and saves it when the response passes the error
     * check; errors are only logged.
     */
    public void checkUpdate(){
        addDisposable(
                requestUpdate()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new Consumer<AbsResponse<UpdateInfoResponse>>() {
                            @Override
                            public void accept(AbsResponse<UpdateInfoResponse> response) {
                                if (!isResponseError(TYPE_UPDATE, response, context)){
                                    saveUpdateInfo(response.data);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                com.pelrorex.tryfits.common.utils.LogUtils.log(TAG, throwable.toString());
                            }
                        }));
    }


    private Flowable<AbsResponse<UpdateInfoResponse>> requestUpdate() {
        return Flowable.create(new FlowableOnSubscribe<AbsResponse<UpdateInfoResponse>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<AbsResponse<UpdateInfoResponse>> n) throws Exception {
                // The update request is sent with a default-constructed UpdateRequest carrying no
                // arguments from this class.
                n.onNext(NetServiceImpl.getInstance(context).checkUpdate(new UpdateRequest()));
                n.onComplete();
            }
        }, BackpressureStrategy.ERROR);
    }

    public void selectDomain(){
        // Local test servers skip the domain probing
        if (!"http://localtest.service.example:3500".equals("https://app.service.example") && !"http://localtest.service.example:18097".equals("https://app.service.example")) {
           disposable = Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(@NonNull final FlowableEmitter<String> emitter) throws Exception {
                    DomainChecker client = DomainChecker.getInstance();
                    // A one-element array lets the anonymous callback count failures, because a
                    // captured local must be effectively final.
                    final int[] count = {0};
                    // Emits the first reachable domain; fails only when both domains are bad
                    DomainChecker.Callback subscriber = new DomainChecker.Callback() {
                        @Override
                        public void onResult(AbsResponse<Long> response) {
                            // Code 10000 counts as reachable, and the response message is emitted
                            // as the domain string that is stored later.
                            if (response.code == 10000){
                                emitter.onNext(response.getMsg());
                            }else {
                                count[0] = count[0]+1;
                                // A first failure emits an empty string, which the filter drops,
                                // and the second failure ends the stream with an error. For
                                // example, if the backup fails (count 1, "") and the main domain
                                // then succeeds, its message is the value taken; if both fail, the
                                // error consumer runs.
                                if (count[0]!=2){
                                    emitter.onNext("");
                                }else {
                                    emitter.onError(new Throwable("two domain both bad"));

                                }
                            }
                        }
                    };
                    // Both probes start together and may answer in either order; whichever success
                    // reaches take(1) first wins.
                    client.check("https://app.backup.example",subscriber);
                    client.check("https://app.service.example",subscriber);
                }
            }, BackpressureStrategy.ERROR)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .filter(new Predicate<String>() {
                        @Override
                        public boolean test(@NonNull String s) throws Exception {
                            // Drops the empty placeholder that a single failed probe emits.
                            return !TextUtils.isEmpty(s);
                        }
                    })
                    .take(1L)
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            com.pelrorex.tryfits.common.utils.LogUtils.log(TAG,"接受到的："+s);

                            if (!TextUtils.isEmpty(s)) {
                                PreferenceUtils2.getInstance(context).put(ApiUrls.tempDomainKey,s);
                            }
                            // The event is posted sticky so a subscriber that registers after this
                            // point still receives it.
                            EventBus.getDefault().postSticky(new SelectDomainData());
                            checkUpdate();

                            if (!disposable.isDisposed()) {
                                disposable.dispose();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            com.pelrorex.tryfits.common.utils.LogUtils.log(TAG,throwable.toString());
                            // When both domains fail, or on any other error, nothing is stored, so
                            // an earlier saved domain stays in place; startup still proceeds with
                            // the event and the update check.
                            EventBus.getDefault().postSticky(new SelectDomainData());
                            checkUpdate();

                            if (!disposable.isDisposed()) {
                                disposable.dispose();
                            }
                        }
                    });
        }else {
            // When probing is skipped, listeners still get SelectDomainData and the update check
            // still runs, as in the probing path.
            EventBus.getDefault().postSticky(new SelectDomainData());
            checkUpdate();

        }
    }


    /**
     * Copies lastShowTime from the previously saved info so that a fresh server response does not
     * reset it; with a null context nothing is saved.
     */
    private void saveUpdateInfo(UpdateInfoResponse updateInfo) {
        UpdateInfoResponse info = PreferenceUtils.getUpdateInfo(context);
        if (info != null && context != null) {
            updateInfo.setLastShowTime(info.getLastShowTime());
            PreferenceUtils.saveUpdateInfo(context, updateInfo);
        } else if(context != null){
            PreferenceUtils.saveUpdateInfo(context, updateInfo);
        }
    }

    /**
     * Returns true only when the first ad record is marked downloaded and the image file exists
     * under the app files dir; an empty ad list gives false. The database read runs on the calling
     * thread.
     */
    public boolean hasAdImage() {
        List<AdData> dataList = AppDatabase.getInstance(context).getAdDataList();
        if (dataList.size() != 0 && dataList.get(0).isImageDowned()) {
            File file = new File(context.getFilesDir(), AdViewModel.AD_IMAGE_NAME);
            return file.exists();
        } else {
            return false;
        }
    }

    /**
     * Sends what was kept to be sent later, the trainings left by FeedbackPlan's 稍后上传 and the
     * runs RunFinish saved offline, and deletes each once the server has it; the rest waits for
     * the next start.
     */
    public void uploadKeptData() {
        addDisposable(Flowable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All uploads run in one callable on the io scheduler, one record per request, and
                // each record is deleted only after a code-10000 reply, so failed records stay for
                // a later run.
                AppDatabase database = AppDatabase.getInstance(context);
                TryFitsApiService api = NetServiceImpl.getInstance(context);
                // A FeedbackViewModel is created here only so that its createTrainingRequest can
                // build the training request from stored PlanTrains.
                FeedbackViewModel feedback = new FeedbackViewModel(context);
                for (PlanTrains trains : database.getPlanTrains()) {
                    if (api.fetchPlanTraining(feedback.createTrainingRequest(trains)).code == 10000) {
                        database.deletePlanTrains(trains);
                    }
                }
                // The map key is the stored run's database id, used to delete it, and each run is
                // wrapped in a single-element list for its own request.
                for (Map.Entry<Long, RunCreateModel> run : database.getRunCreates().entrySet()) {
                    if (api.putRunRecord(new PutRunRecordRequest(Collections.singletonList(run.getValue()))).code == 10000) {
                        database.deleteRunCreate(run.getKey());
                    }
                }
                return true;
            }
        }).onErrorReturnItem(false).subscribeOn(Schedulers.io()).subscribe());
    }

    /**
     * Unlike the other requests here, the result is observed on the main thread before the config
     * values are written to preferences.
     */
    public void loadAppConfig() {
        addDisposable(requestAppConfig(new AppConfigRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AbsResponse<AppConfigModel>>() {
                    @Override
                    public void accept(AbsResponse<AppConfigModel> absResponse) throws Exception {
                        // Only the preference keys whose checks below pass are overwritten, so
                        // config fields that are absent leave the earlier stored values in place.
                        if (!isResponseError(TYPE_CONFIG, absResponse, context)) {
                            AppConfigModel model = absResponse.data;
                            if(model.getMaleAvatar() != null) {
                                PreferenceUtils2.getInstance(context).put("APPCONFIG_MALEAVATAR_KEY", model.getTucaoMaleAvatar());
                            }
                            if(model.getFemaleAvatar() != null) {
                                PreferenceUtils2.getInstance(context).put("APPCONFIG_FEMALEAVATAR_KEY", model.getTucaoFemaleAvatar());
                            }
                            if(model.getAppRegAgreement() != null){
                                PreferenceUtils2.getInstance(context).put("APPCONFIG_APPREGAGREEMENT_KEY", model.getAppRegAgreement());
                            }
                            if(model.getTvRegAgreement() != null){
                                PreferenceUtils2.getInstance(context).put("APPCONFIG_TVREGAGREEMENT_KEY", model.getTvRegAgreement());
                            }
                            if(model.getFeedbackUrl() != null){
                                PreferenceUtils2.getInstance(context).put("APPCONFIG_FEEDBACKURL_KEY", model.getFeedbackUrl());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        com.pelrorex.tryfits.common.utils.LogUtils.log(TAG, throwable.toString());
                    }
                }));
    }

    /**
     * Same wrapper pattern as requestUpdate: the blocking config fetch runs at subscription time,
     * and its one response is emitted before completing.
     */
    private Flowable<AbsResponse<AppConfigModel>> requestAppConfig(final AppConfigRequest req) {
        return Flowable.create(new FlowableOnSubscribe<AbsResponse<AppConfigModel>>() {
            @Override
            public void subscribe(FlowableEmitter<AbsResponse<AppConfigModel>> emitter) throws Exception {
                emitter.onNext(NetServiceImpl.getInstance(context).fetchAppConfig(req));
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR);
    }
}
