/*
 * Picks a working API domain in the background and stores it for ApiUrls.getBaseUrl(). Each start
 * walks the given candidate domains in order, fetching app_domain.json from each until one yields
 * a list. It takes the first entry that builds a non-empty URL, saves it under
 * ApiUrls.tempDomainKey and posts a sticky SelectDomainData event. If the start asks for it, app
 * config and update info are then fetched in parallel, and the service stops once both finish;
 * otherwise it stops when the domain chain ends. retryIndex is shared by the deferred source, the
 * retry predicates and fetchDomainList, and the disposable fields double as in-flight markers.
 */
package com.pelrorex.tryfits.common.service;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelrorex.tryfits.common.data.RequestDatas.AppConfigRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UpdateRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AppConfigModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.DomainBean;
import com.pelrorex.tryfits.common.data.ResponseDatas.DomainResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.UpdateInfoResponse;
import com.pelrorex.tryfits.common.data.eventData.SelectDomainData;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.PreferenceUtils;
import com.pelrorex.tryfits.common.utils.SpUtils;

import io.reactivex.Flowable;
import io.reactivex.BackpressureStrategy;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiPredicate;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;
import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;

/**
 * 接口域名检测服务
 */
public class CheckDomainService extends Service {

    /**
     * Subscription of the domain-selection chain. Each new start replaces it, and stopIfFinished()
     * and onDestroy() dispose it.
     */
    private Disposable domainDisposable;
    /**
     * Stays non-null from the moment an update-info request starts until onRequestFinished()
     * clears it, and queryUpdateInfo() returns early while it is set. configDisposable plays the
     * same role for the app config request.
     */
    private Disposable updateDisposable;
    private Disposable configDisposable;
    /**
     * Holds the id of the latest start, which stopSelf(int) requires to match before it stops the
     * service.
     */
    private int startId;
    String logTag = getClass().getSimpleName();
    private static final String domainAction = "QUERY_DOMAIN_ACTION";
    private static final String apiAction = "QUERY_API_ACTION";
    /**
     * Position of the candidate domain to try next. It is volatile because the deferred source,
     * fetchDomainList and the retry predicates read and change it on io threads.
     */
    private volatile int retryIndex = 0;
    /**
     * Taken from the start intent. It decides whether app config and update info are fetched after
     * domain selection ends.
     */
    private boolean needConfigRefresh = false;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns no binder.
        return null;
    }

    /**
     * Starts a check over domainList in order. When needCheckUpdateAndInitConfig is true, app
     * config and update info are fetched once the domain search ends. The extra keys written here
     * must match the ones read in checkDomainList().
     */
    public static void startDomainCheck(Context context, ArrayList<String> domainList,boolean needCheckUpdateAndInitConfig){
        Intent intent = new Intent(context, CheckDomainService.class);
        intent.putStringArrayListExtra("domainList", domainList);
        intent.putExtra("needCheckUpdateAndInitConfig", needCheckUpdateAndInitConfig);
        intent.setAction(domainAction);
        context.startService(intent);
    }

    /**
     * Super's default return value is a sticky mode, so the system may restart the service with a
     * null intent. That case starts no check and stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recorded before the check begins, so every later stopSelf call uses the id of this
        // start.
        this.startId = startId;
        if (intent != null){
            checkDomainList(intent);
        } else {
            stopSelf(startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void checkDomainList(@Nonnull Intent intent){
        ArrayList<String> domains = intent.getStringArrayListExtra("domainList");

        // With nothing to probe, the service stops at once and no SelectDomainData event is
        // posted.
        if (domains == null || domains.isEmpty()){
            stopSelf(startId);
            return;
        }

        // A check still running from an earlier start is cancelled, so only one domain chain runs
        // at a time. retryIndex is then reset so the new list starts from its first candidate.
        if (domainDisposable != null && !domainDisposable.isDisposed()) {
            domainDisposable.dispose();
        }
        needConfigRefresh = intent.getBooleanExtra("needCheckUpdateAndInitConfig", false);
        retryIndex = 0;

        // defer rebuilds the source on each subscription, and retry resubscribes, so each attempt
        // reads the current retryIndex and emits the candidate at that position. Once the index
        // passes the end of the list, it emits an empty string instead.
        domainDisposable = Flowable.defer(new Callable<Publisher<String>>() {
            @Override
            public Publisher<String> call() throws Exception {
                return loadDomain();
            }

            public Publisher<String> loadDomain() throws Exception{
                String ret = "";
                int length = domains.size();
                String threadName = Thread.currentThread().getName();
                LogUtils.log(logTag, "defer domain on thread：" + threadName + ", index = " + retryIndex);
                if (retryIndex < length){
                    ret = domains.get(retryIndex);
                }

                return Flowable.just(ret);

            }
        })
                .subscribeOn(Schedulers.io())
                .map(new Function<String, String>(){

                    @Override
                    public String apply(String url) throws Exception {

                        return normalizeDomainUrl(url);
                    }
                })
                .flatMap(new Function<String, Publisher<List<DomainBean>>>() {
                    @Override
                    public Publisher<List<DomainBean>> apply(String url) throws Exception {
                        return fetchDomainList(url);
                    }
                })
                .retry(new BiPredicate<Integer, Throwable>() {
                    @Override
                    public boolean test(Integer integer, Throwable throwable) throws Exception {
                        String threadName = Thread.currentThread().getName();
                        LogUtils.log(logTag, "retry domains on thread：" + threadName + "，integer = " + integer + ", index = " + retryIndex);
                        if (integer < domains.size()){
                            retryIndex += 1;
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .flatMap(new Function<List<DomainBean>, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(List<DomainBean> domainBeans) throws Exception {
                        return checkOnlineDomains(domainBeans);
                    }
                })
                .retry(new BiPredicate<Integer, Throwable>() {
                    @Override
                    public boolean test(Integer integer, Throwable throwable) throws Exception {
                        String threadName = Thread.currentThread().getName();
                        LogUtils.log(logTag, "retry check online domain on thread：" + threadName + ", index = " + retryIndex);
                        if (integer < domains.size()){
                            retryIndex += 1;
                            return true;
                        }
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .take(1L)
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        String threadName = Thread.currentThread().getName();
                        LogUtils.log(logTag, "save domain  online domain on thread：" + threadName);
                        // An empty value is not stored, so getBaseUrl() keeps using whatever was
                        // stored before.
                        if (!TextUtils.isEmpty(s)) {
                            LogUtils.log(logTag, "save domain success " + s);

                            SpUtils.getInstance(CheckDomainService.this).putString(ApiUrls.tempDomainKey, s);
                        }
                        // Posted as sticky, so a subscriber that registers after selection still
                        // receives it. It is posted whether or not a domain was saved.
                        EventBus.getDefault().postSticky(new SelectDomainData());
                        // The success path does not stop the service itself. The completion
                        // callback that follows take(1) does that, or onRequestFinished() does
                        // after the two requests.
                        if (needConfigRefresh) {
                            queryAppConfig();
                            queryUpdateInfo();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Even when every candidate fails, listeners are notified so they can go
                        // on with the base URL that getBaseUrl() falls back to.
                        EventBus.getDefault().postSticky(new SelectDomainData());
                        LogUtils.log(logTag, "checkDomain service error " + throwable);
                        if (needConfigRefresh) {
                            queryAppConfig();
                            queryUpdateInfo();
                        } else {
                            stopIfFinished();
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        LogUtils.log(logTag, "checkDomain service on onComplete ");
                        // After a success, this runs right after the value callback, so the two
                        // query methods are called a second time. Their non-null disposable guards
                        // make those calls return without sending new requests. A chain that
                        // completes empty, because fetchDomainList returned Flowable.empty(),
                        // reaches here with no domain saved and no event posted.
                        if (needConfigRefresh) {
                            queryAppConfig();
                            queryUpdateInfo();
                        } else {
                            stopIfFinished();
                        }
                    }
                });

    }

    /**
     * Fetches update info through a synchronous NetServiceImpl call on an io thread and handles
     * the result on the main thread.
     */
    private void queryUpdateInfo() {
        if (updateDisposable != null) {
            return;
        }
        updateDisposable = Flowable.create(new FlowableOnSubscribe<AbsResponse<UpdateInfoResponse>>() {
                                               @Override
                                               public void subscribe(FlowableEmitter<AbsResponse<UpdateInfoResponse>> e) throws Exception {
                                                   AbsResponse<UpdateInfoResponse> response = NetServiceImpl.getInstance(CheckDomainService.this).checkUpdate(new UpdateRequest());
                                                   e.onNext(response);
                                                   e.onComplete();
                                               }
                                           }, BackpressureStrategy.ERROR
        ).subscribeOn(Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()
        ).subscribe(new Consumer<AbsResponse<UpdateInfoResponse>>() {
            @Override
            public void accept(AbsResponse<UpdateInfoResponse> updateInfoResponseAbsResponse) throws Exception {
                // Only a response with code 10000 is saved. Any other code is dropped but still
                // counts as finished.
                if (updateInfoResponseAbsResponse.code == 10000) {
                    saveUpdateInfo(updateInfoResponseAbsResponse.data);
                }
                // Disposed before onRequestFinished() so that method sees this request as done and
                // can clear the field.
                if (updateDisposable != null && !updateDisposable.isDisposed()) {
                    updateDisposable.dispose();
                }
                onRequestFinished();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.log(logTag, "query update info error " + throwable);
                if (updateDisposable != null && !updateDisposable.isDisposed()) {
                    updateDisposable.dispose();
                }
                onRequestFinished();
            }
        });
    }

    /**
     * Replaces the stored update info but carries over the stored last show time, so fresh info
     * does not reset it. A null response leaves the stored info untouched.
     */
    private void saveUpdateInfo(UpdateInfoResponse updateInfoResponse) {

        if (updateInfoResponse == null) return;

        UpdateInfoResponse old = PreferenceUtils.getUpdateInfo(this);
        if (old != null && this != null) {

            updateInfoResponse.setLastShowTime(old.getLastShowTime());

            PreferenceUtils.saveUpdateInfo(this, updateInfoResponse);
        } else if (this != null) {
            PreferenceUtils.saveUpdateInfo(this, updateInfoResponse);
        }

    }

    /**
     * Follows the same pattern as queryUpdateInfo() for the app config. The two requests run in
     * parallel, and each reports to onRequestFinished() when it ends.
     */
    private void queryAppConfig() {
        if (configDisposable != null) {
            return;
        }
        configDisposable = Flowable.create(new FlowableOnSubscribe<AbsResponse<AppConfigModel>>() {
                                               @Override
                                               public void subscribe(FlowableEmitter<AbsResponse<AppConfigModel>> e) throws Exception {
                                                   AbsResponse<AppConfigModel> response =
                                                           NetServiceImpl.getInstance(CheckDomainService.this).fetchAppConfig(new AppConfigRequest());
                                                   e.onNext(response);
                                                   e.onComplete();
                                               }
                                           }, BackpressureStrategy.ERROR
        ).subscribeOn(Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()
        ).subscribe(new Consumer<AbsResponse<AppConfigModel>>() {
            @Override
            public void accept(AbsResponse<AppConfigModel> response) throws Exception {
                if (response.code == 10000) {
                    saveAppConfig(response.data);
                }
                if (configDisposable != null && !configDisposable.isDisposed()) {
                    configDisposable.dispose();
                }
                onRequestFinished();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.log(logTag, "query app config error " + throwable);
                if (configDisposable != null && !configDisposable.isDisposed()) {
                    configDisposable.dispose();
                }
                onRequestFinished();
            }
        });
    }

    /**
     * 保存到本地Spf
     */
    private void saveAppConfig(AppConfigModel appConfigModel) {

        SharedPreferences sp = SpUtils.getInstance(this).getSharedPreferences();

        if (sp != null && appConfigModel != null) {

            // Each key is written only behind a null check, so a value the response lacks keeps
            // its earlier stored value. apply() writes to disk asynchronously.
            SharedPreferences.Editor editor = sp.edit();
            if (appConfigModel.getMaleAvatar() != null) {
                editor.putString("APPCONFIG_MALEAVATAR_KEY", appConfigModel.getTucaoMaleAvatar());
            }
            if (appConfigModel.getFemaleAvatar() != null) {
                editor.putString("APPCONFIG_FEMALEAVATAR_KEY", appConfigModel.getTucaoFemaleAvatar());
            }
            if (appConfigModel.getAppRegAgreement() != null) {
                editor.putString("APPCONFIG_APPREGAGREEMENT_KEY", appConfigModel.getAppRegAgreement());
            }
            if (appConfigModel.getTvRegAgreement() != null) {
                editor.putString("APPCONFIG_TVREGAGREEMENT_KEY", appConfigModel.getTvRegAgreement());
            }
            if (appConfigModel.getFeedbackUrl() != null) {
                editor.putString("APPCONFIG_FEEDBACKURL_KEY",appConfigModel.getFeedbackUrl());
            }
            editor.apply();
        }

    }



    /**
     * Ends the domain chain and asks Android to stop the service for the latest start id.
     */
    private void stopIfFinished() {
        if (domainDisposable != null && !domainDisposable.isDisposed()) {
            domainDisposable.dispose();
        }
        stopSelf(startId);
    }

    /**
     * Runs after each of the two requests ends and stops the service only when neither still has a
     * live disposable. Example: update info finishes first, so its field is cleared and the method
     * returns at the config check. When config finishes, the update field is already null, the
     * config field is cleared and stopIfFinished() runs. Clearing the fields also lets a later
     * start query again.
     */
    private void onRequestFinished() {
        if (updateDisposable != null && (updateDisposable == null || !updateDisposable.isDisposed())) {
            return;
        }
        updateDisposable = null;
        if (configDisposable != null && (configDisposable == null || !configDisposable.isDisposed())) {
            return;
        }
        configDisposable = null;
        stopIfFinished();
    }

    /**
     * Picks the first bean whose built URL is non-empty, blocking on the current io thread. If no
     * bean qualifies, including when the list is empty, blockingGet() returns null and the
     * resulting error triggers the second retry in checkDomainList(). The emitter ignores the
     * onComplete call that follows onError.
     */
    private Flowable<String> checkOnlineDomains(List<DomainBean> domainBeanList){
        return Flowable.create(new FlowableOnSubscribe<String>(){
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                String threadName = Thread.currentThread().getName();
                LogUtils.log(logTag, "map domain list on thread：" + threadName);
                DomainBean domainBean = Flowable.fromIterable(domainBeanList)
                        .filter(new Predicate<DomainBean>() {
                            @Override
                            public boolean test(DomainBean bean) throws Exception {
                                return !TextUtils.isEmpty(buildDomainUrl(bean));
                            }
                        })
                        .firstElement()
                        .blockingGet();

                if (domainBean == null){
                    e.onError(new Throwable("domain url is empty"));
                }else {
                    String url = buildDomainUrl(domainBean);
                    LogUtils.log(logTag, "make domainBean " + url);
                    e.onNext(url);
                }

                e.onComplete();
            }

        }, BackpressureStrategy.ERROR);
    }

    /**
     * Performs a synchronous GET of app_domain.json under url on the calling io thread, with a new
     * OkHttpClient each time. A network failure throws IOException and a non-2xx status returns an
     * error, and the first retry handles both. A 2xx response with no body or no parsed list
     * returns Flowable.empty(), which completes the chain without a value.
     */
    private Publisher<List<DomainBean>> fetchDomainList(String url) throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.method("GET", null).url(url + ApiUrls.appDomainJsonPath);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        LogUtils.log(logTag, "start get Domains list " + url);
        String threadName = Thread.currentThread().getName();
        LogUtils.log(logTag, "concatMap get on-line domains on thread：" + threadName);
        Response response = clientBuilder.build().newCall(builder.build()).execute();

        if (response.isSuccessful()) {
            if (response.body() != null) {
                String result = new String(response.body().bytes());
                GsonBuilder gsonBuilder = new GsonBuilder();
                // This Gson instance fills only fields annotated with @Expose.
                Gson gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().enableComplexMapKeySerialization().create();
                List<DomainBean> domainBeanList = gson.fromJson(result, DomainResponse.class).parseResult(gson);
                LogUtils.log(logTag, "get Domains list Successful " + url);
                if (domainBeanList != null) {
                    return Flowable.just(domainBeanList);
                }
            }
            // The index advances here, but an empty result completes rather than failing, so no
            // retry follows in this chain.
            retryIndex += 1;
            return Flowable.empty();
        } else {
            LogUtils.log(logTag, "get Domains list  error " + url);
            response.close();
            return Flowable.error(new Throwable(""));
        }
    }

    private String normalizeDomainUrl(String url){
        String response = "";

        String threadName = Thread.currentThread().getName();
        LogUtils.log(logTag, "请求的参事 " + url + "，index = " + retryIndex);
        LogUtils.log(logTag, "map check domain on thread：" + threadName);
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "https://" + url;
            }
            return url;
        }
        return response;
    }

    private String buildDomainUrl(DomainBean domainBean){
        String response = "";

        String domain = domainBean.getDomain();
        Integer port = domainBean.getPort();

        if (!TextUtils.isEmpty(domain)) {
            if (!domain.startsWith("http://") && !domain.startsWith("https://")) {
                domain = "https://" + domain;
            }

            if (domain.endsWith("/")) {
                domain = domain.substring(0, domain.lastIndexOf("/"));
            }

            if (port != null) {
                return domain + ":" + port;
            } else {
                return domain;
            }
        }

        return response;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.log(logTag, "checkDomainService onDestroy!");
        // The domain chain is disposed so its callbacks no longer run against this destroyed
        // service.
        if (domainDisposable != null) {
            if (!domainDisposable.isDisposed()) {
                domainDisposable.dispose();
            }
            domainDisposable = null;
        }
    }
}
