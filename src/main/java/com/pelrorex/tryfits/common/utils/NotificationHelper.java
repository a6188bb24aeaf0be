package com.pelrorex.tryfits.common.utils;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.AdClickRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.EventRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

import java.lang.ref.WeakReference;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Tells the server of an event the user took part in (a share, a tapped link) or of a tapped ad.
 * The reports run in the background; their answers are not shown.
 */
public class NotificationHelper {

    private static final CompositeDisposable requests = new CompositeDisposable();

    public static void reportEventFeedback(final WeakReference<Context> contextRef, final String eventId) {
        report(contextRef, new Consumer<Context>() {
            @Override
            public void accept(Context context) {
                NetServiceImpl.getInstance(context).reportEvent(new EventRequest(eventId));
            }
        });
    }

    public static void reportAdClick(final WeakReference<Context> contextRef, final String adId) {
        report(contextRef, new Consumer<Context>() {
            @Override
            public void accept(Context context) {
                NetServiceImpl.getInstance(context).reportAdClick(new AdClickRequest(adId));
            }
        });
    }

    /**
     * Drops the reports still under way, when the app is left.
     */
    public static void disposeRequests() {
        requests.clear();
    }

    private static void report(final WeakReference<Context> contextRef, final Consumer<Context> call) {
        final Context context = contextRef.get();
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        requests.add(Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                call.accept(appContext);
            }
        }).subscribeOn(Schedulers.io()).onErrorComplete().subscribe());
    }
}
