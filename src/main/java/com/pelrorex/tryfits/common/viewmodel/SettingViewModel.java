/*
 * Sends the scanned text to fetchQrCode in one io task, framed by LoadingEvent(TYPE_SCAN,
 * true/false), and posts the QRCodeResponse as DataEvent(TYPE_SCAN) when isResponseError passes
 * it. No observeOn follows subscribeOn, so the consumers post their events from an io thread.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.QRCodeRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.QRCodeResponse;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

/**
 * Settings: a scanned QR code is sent to the server, which answers with the page to open.
 */
public class SettingViewModel extends BaseViewModel {
    public static final int TYPE_SCAN = 0;
    private final Context context;

    public SettingViewModel(Context context) {
        this.context = context;
    }

    public void handleScanResult(final String content) {
        addDisposable(Flowable.create(new FlowableOnSubscribe<AbsResponse<QRCodeResponse>>() {
            @Override
            public void subscribe(FlowableEmitter<AbsResponse<QRCodeResponse>> emitter) throws Exception {
                // content is sent exactly as scanned, with no parsing or check here.
                emitter.onNext(NetServiceImpl.getInstance(context).fetchQrCode(new QRCodeRequest(content)));
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR)
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) {
                        postEvent(new LoadingEvent(TYPE_SCAN, true));
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<AbsResponse<QRCodeResponse>>() {
                    @Override
                    public void accept(AbsResponse<QRCodeResponse> response) {
                        if (!isResponseError(TYPE_SCAN, response, context)) {
                            // Data comes before the end of loading; on an error answer, only the
                            // loading end is posted after isResponseError.
                            postEvent(new DataEvent(TYPE_SCAN, response.data));
                        }
                        postEvent(new LoadingEvent(TYPE_SCAN, false));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A thrown failure, such as a network exception, only ends the loading
                        // state; no ErrorEvent or DataEvent follows.
                        postEvent(new LoadingEvent(TYPE_SCAN, false));
                    }
                }));
    }
}
