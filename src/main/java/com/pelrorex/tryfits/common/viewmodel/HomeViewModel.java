package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.Enum.AdPosition;
import com.pelrorex.tryfits.common.data.RequestDatas.AdModelRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AdModelResponse;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.AdData;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The home screen's work in the background: it fetches the start position's ad and keeps its
 * image (AdViewModel.AD_IMAGE_NAME in the app's files) and its AdData, so the next start shows
 * the ad page. Nothing is shown from here, so it posts no events.
 */
public class HomeViewModel extends BaseViewModel {

    private final Context context;

    public HomeViewModel(Context context) {
        this.context = context.getApplicationContext();
    }

    public void requestAd(final int position) {
        // Only the start position's ad is kept: another one would replace the start ad.
        if (position != AdPosition.start.getValue()) {
            return;
        }
        addDisposable(Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                AbsResponse<List<AdModelResponse>> response =
                        NetServiceImpl.getInstance(context).fetchAdModels(new AdModelRequest(position));
                if (response.code != 10000) {
                    return;
                }
                if (response.data == null || response.data.isEmpty()) {
                    // The start ad was withdrawn: the kept image goes, so the next start goes home.
                    new File(context.getFilesDir(), AdViewModel.AD_IMAGE_NAME).delete();
                    return;
                }
                downloadImage(response.data.get(0).getImgUrl());
                AdData adData = new AdData();
                adData.setImageDowned(true);
                AppDatabase.getInstance(context).saveAdData(adData);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action() {
            @Override
            public void run() {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // No image (or no record) is kept, so the next start goes straight home.
                LogUtils.log("HomeViewModel", "start ad not kept: " + throwable);
            }
        }));
    }

    /**
     * Writes to a temporary file first, so a broken download never leaves a half image under the
     * name the start screen reads.
     */
    private void downloadImage(String url) throws Exception {
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IllegalStateException("ad image answered " + response.code());
            }
            File target = new File(context.getFilesDir(), AdViewModel.AD_IMAGE_NAME);
            File part = new File(context.getFilesDir(), AdViewModel.AD_IMAGE_NAME + ".part");
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
            if (!part.renameTo(target)) {
                throw new IllegalStateException("ad image not moved into place");
            }
        } finally {
            response.close();
        }
    }
}
