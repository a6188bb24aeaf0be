/*
 * Loads the train tab's data through two paths built on create, which wraps one API call in a
 * Flowable that emits its single response and completes. The request helper posts a loading start
 * on subscribe, then the data unless isResponseError rejects the response, then a loading end, all
 * under one type. checkUpdate, loadAds, loadAchievements, readAchievement, checkWeixinBind and
 * bindSns subscribe directly and post only what each needs. Every chain subscribes on the io
 * scheduler and is registered with addDisposable. weixinChecked is the only mutable field, so the
 * WeChat check runs at most once per instance.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelrorex.tryfits.common.data.Enum.AdPosition;
import com.pelrorex.tryfits.common.data.RequestDatas.AchievementFinishRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.AdModelRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.SNSBindRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UpdateRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AchievementInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.AdModelResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.UpdateInfoResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserInfoBean;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserLesson;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import org.reactivestreams.Subscription;

import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * The train tab: the user's lesson with today's plan, and the dialogs shown on top of it one after
 * the other (update, ad, team result, WeChat rebind, killed run). Event types:
 * 0 lesson, 1 login check, 2 new achievements, 3 WeChat binding expired (Boolean),
 * 4 WeChat rebind, 6 ads, 30/40 an update (40 forced), 50 no update.
 */
public class TrainPresenter extends BaseViewModel {

    public static final int TYPE_LESSON = 0;
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_ACHIEVEMENT = 2;
    public static final int TYPE_WEIXIN = 3;
    public static final int TYPE_BIND = 4;
    public static final int TYPE_ADS = 6;
    /**
     * TYPE_UPDATE and TYPE_FORCE_UPDATE carry the UpdateInfoResponse. TYPE_NO_UPDATE carries no
     * data and is also the type the update check's response is checked under.
     */
    public static final int TYPE_UPDATE = 30;
    public static final int TYPE_FORCE_UPDATE = 40;
    public static final int TYPE_NO_UPDATE = 50;

    /**
     * The social channel of WeChat.
     */
    private static final int CHANNEL_WEIXIN = 7;

    /**
     * Used both to reach NetServiceImpl on each call and to read the installed app's version name.
     */
    private final Context context;
    /**
     * The WeChat binding is checked once: the dialog chain that asks for it runs on every refresh.
     */
    private boolean weixinChecked = false;

    public TrainPresenter(Context context) {
        this.context = context;
    }

    /**
     * Goes through request, so the view sees a loading start, then the UserLesson as TYPE_LESSON
     * data unless isResponseError rejects it, then a loading end.
     */
    public void loadLesson() {
        request(TYPE_LESSON, new Function<TryFitsApiService, AbsResponse<UserLesson>>() {
            @Override
            public AbsResponse<UserLesson> apply(TryFitsApiService api) {
                return api.fetchUserLesson();
            }
        });
    }

    /**
     * Reloads only the lesson. The update, ad, achievement and WeChat checks are left to their own
     * calls.
     */
    public void refresh() {
        loadLesson();
    }

    /**
     * Posts no loading events. Unless isResponseError rejects the response, exactly one event
     * follows: a forced update, an optional update, or TYPE_NO_UPDATE when the data is null or its
     * version is not newer than the installed one.
     */
    public void checkUpdate() {
        addDisposable(create(new Function<TryFitsApiService, AbsResponse<UpdateInfoResponse>>() {
            @Override
            public AbsResponse<UpdateInfoResponse> apply(TryFitsApiService api) {
                return api.checkUpdate(new UpdateRequest());
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<AbsResponse<UpdateInfoResponse>>() {
            @Override
            public void accept(AbsResponse<UpdateInfoResponse> response) {
                if (isResponseError(TYPE_NO_UPDATE, response, context)) {
                    return;
                }
                UpdateInfoResponse info = response.data;
                // For example, server 2.1.0 against installed 2.0.9 gives TYPE_UPDATE, or
                // TYPE_FORCE_UPDATE when isForce is set. An equal version falls through to
                // TYPE_NO_UPDATE.
                if (info != null && isNewer(info.getVersion(), appVersion())) {
                    postEvent(new DataEvent(info.isForce() ? TYPE_FORCE_UPDATE : TYPE_UPDATE, info));
                } else {
                    postEvent(new DataEvent(TYPE_NO_UPDATE));
                }
            }
        }));
    }

    /**
     * The ads of the train tab (those with the box position).
     */
    public void loadAds() {
        addDisposable(create(new Function<TryFitsApiService, AbsResponse<List<AdModelResponse>>>() {
            @Override
            public AbsResponse<List<AdModelResponse>> apply(TryFitsApiService api) {
                return api.fetchAdModels(new AdModelRequest(AdPosition.box.getValue()));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<AbsResponse<List<AdModelResponse>>>() {
            @Override
            public void accept(AbsResponse<List<AdModelResponse>> response) {
                // The ad list is posted as it came, even when null or empty. Only loadAchievements
                // holds back null data.
                if (!isResponseError(TYPE_ADS, response, context)) {
                    postEvent(new DataEvent(TYPE_ADS, response.data));
                }
            }
        }));
    }

    /**
     * The achievements the user got and has not seen yet.
     */
    public void loadAchievements() {
        addDisposable(create(new Function<TryFitsApiService, AbsResponse<List<AchievementInfo>>>() {
            @Override
            public AbsResponse<List<AchievementInfo>> apply(TryFitsApiService api) {
                return api.fetchAchievementInfos();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<AbsResponse<List<AchievementInfo>>>() {
            @Override
            public void accept(AbsResponse<List<AchievementInfo>> response) {
                // A null list posts nothing, so this path never sends TYPE_ACHIEVEMENT with null
                // data.
                if (!isResponseError(TYPE_ACHIEVEMENT, response, context) && response.data != null) {
                    postEvent(new DataEvent(TYPE_ACHIEVEMENT, response.data));
                }
            }
        }));
    }

    /**
     * Marks an achievement as seen, so it is not shown again.
     */
    public void readAchievement(final String achievementId) {
        addDisposable(create(new Function<TryFitsApiService, AbsResponse<Void>>() {
            @Override
            public AbsResponse<Void> apply(TryFitsApiService api) {
                return api.finishAchievement(new AchievementFinishRequest(achievementId));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<AbsResponse<Void>>() {
            @Override
            public void accept(AbsResponse<Void> response) {
                // The response is only passed to isResponseError and the result is ignored, so a
                // successful read posts no event.
                isResponseError(TYPE_ACHIEVEMENT, response, context);
            }
        }));
    }

    /**
     * Asks the server whether the login still holds.
     */
    public void checkLogin() {
        // Uses request, so a login that still holds shows as TYPE_LOGIN data carrying the
        // UserInfoBean between the two loading events.
        request(TYPE_LOGIN, new Function<TryFitsApiService, AbsResponse<UserInfoBean>>() {
            @Override
            public AbsResponse<UserInfoBean> apply(TryFitsApiService api) {
                return api.fetchUserInfo();
            }
        });
    }

    /**
     * Posts whether the user's WeChat binding has expired (true: it must be bound again).
     */
    public void checkWeixinBind() {
        // The flag is set before the request is sent, so a failed or still-running check is not
        // repeated by later calls on this instance.
        if (weixinChecked) {
            return;
        }
        weixinChecked = true;
        addDisposable(create(new Function<TryFitsApiService, AbsResponse<UserInfoBean>>() {
            @Override
            public AbsResponse<UserInfoBean> apply(TryFitsApiService api) {
                return api.fetchUserInfo();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<AbsResponse<UserInfoBean>>() {
            @Override
            public void accept(AbsResponse<UserInfoBean> response) {
                if (!isResponseError(TYPE_WEIXIN, response, context)) {
                    // A null list counts as not expired. The event's data is a Boolean: for
                    // example, [7] gives true, while [3] or null gives false.
                    List<Integer> expired = response.data.getExpiredSnsTypes();
                    postEvent(new DataEvent(TYPE_WEIXIN, expired != null && expired.contains(CHANNEL_WEIXIN)));
                }
            }
        }));
    }

    /**
     * Unlike request, the loading end is posted before the data event, and a successful bind posts
     * TYPE_BIND with no data.
     */
    public void bindSns(final SNSBindRequest request) {
        addDisposable(create(new Function<TryFitsApiService, AbsResponse<Void>>() {
            @Override
            public AbsResponse<Void> apply(TryFitsApiService api) {
                return api.bindSns(request);
            }
        }).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) {
                postEvent(new LoadingEvent(TYPE_BIND, true));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<AbsResponse<Void>>() {
            @Override
            public void accept(AbsResponse<Void> response) {
                postEvent(new LoadingEvent(TYPE_BIND, false));
                if (!isResponseError(TYPE_BIND, response, context)) {
                    postEvent(new DataEvent(TYPE_BIND));
                }
            }
        }));
    }

    /**
     * A request shown with loading events: its data, or its error, under one type.
     */
    private <T> void request(final int type, Function<TryFitsApiService, AbsResponse<T>> call) {
        // doOnSubscribe sits before subscribeOn, so the loading start is posted from the io thread
        // once the subscription reaches the source, not from the caller's thread.
        addDisposable(create(call).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) {
                postEvent(new LoadingEvent(type, true));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<AbsResponse<T>>() {
            @Override
            public void accept(AbsResponse<T> response) {
                if (!isResponseError(type, response, context)) {
                    postEvent(new DataEvent(type, response.data));
                }
                // The loading end follows the data event, so the view gets the data before loading
                // stops. A rejected response still ends loading.
                postEvent(new LoadingEvent(type, false));
            }
        }));
    }

    /**
     * Each subscription calls the API once with the current NetServiceImpl, emits that one
     * response and completes. An exception thrown by call.apply is caught by Flowable.create and
     * delivered as an error instead.
     */
    private <T> Flowable<AbsResponse<T>> create(final Function<TryFitsApiService, AbsResponse<T>> call) {
        return Flowable.create(new FlowableOnSubscribe<AbsResponse<T>>() {
            @Override
            public void subscribe(FlowableEmitter<AbsResponse<T>> emitter) throws Exception {
                emitter.onNext(call.apply(NetServiceImpl.getInstance(context)));
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR);
    }

    /**
     * Returns the installed versionName, or an empty string when the package is not found. isNewer
     * reads an empty string as a single part of 0, and a null name as no parts.
     */
    private String appVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" is newer than "1.9").
     */
    static boolean isNewer(String version, String current) {
        // A missing server version is never newer.
        if (version == null) {
            return false;
        }
        String[] a = version.split("\\.");
        String[] b = current == null ? new String[0] : current.split("\\.");
        // The shorter version is padded with zeros. For example, 2.1 vs 2.1.0 compares 2=2, 1=1
        // and 0=0 and returns false, while 2.1.0 vs 2.0.9 stops at 1 > 0 and returns true.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    /**
     * Non-numeric parts count as 0, so in 2.1-beta the second part "1-beta" parses as 0.
     */
    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
