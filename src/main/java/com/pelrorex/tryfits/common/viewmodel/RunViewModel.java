/*
 * View model for the run screens. Each public action except saveRunSplits wraps blocking work (a
 * network call, image encoding, a database save) in a cold Flowable that runs on an io thread.
 * Each of those actions reports through postEvent, sending LoadingEvent, DataEvent or ErrorEvent
 * tagged with one of the TYPE_ codes. Upload and publish results are delivered on the main thread,
 * while saving collections delivers on an io thread. saveRunSplits instead writes straight to the
 * database on the caller's thread and posts nothing.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.pelrorex.tryfits.common.data.RequestDatas.PutRunRecordRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.RunCreateModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.RunRecordResponse;
import com.pelrorex.tryfits.common.data.objectBox.ObjectBoxManager;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.utils.FileUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * 跑步View Model
 */
public class RunViewModel extends BaseViewModel {
    /**
     * These type codes travel in every event this class posts, so a listener can tell which
     * request an event belongs to.
     */
    public final static int TYPE_UPLOAD_RUN = 1;//上传跑步记录
    public final static int TYPE_PUBLISH_MOMENT = 4;//发布动态
    public final static int TYPE_SYNC_RUN = 5;
    public final static int TYPE_SAVE_COLLECTION = 6;// 数据入库

    /**
     * Used for the network service, the database, the ObjectBox manager and isResponseError.
     */
    private Context context;

    public RunViewModel(Context context) {
        this.context = context;
    }

    /**
     * 上传跑步数据
     *
     * @param datas
     */
    public void uploadRunRecords(List<RunCreateModel> datas, final int type) {
        // The type passed in is echoed in every event this upload posts, so one method serves
        // several callers. Loading is set on when the subscription starts and set off on both the
        // success and the error path.
        addDisposable(
                putRunRecord(new PutRunRecordRequest(datas))
                        .doOnSubscribe(new Consumer<Subscription>() {
                            @Override
                            public void accept(Subscription subscription) throws Exception {
                                // This callback sits upstream of subscribeOn, so the loading-on
                                // event is posted from the io thread.
                                postEvent(new BaseViewModel.LoadingEvent(type, true));
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<AbsResponse<List<RunRecordResponse>>>() {
                            @Override
                            public void accept(AbsResponse<List<RunRecordResponse>> response) throws Exception {
                                // DataEvent is posted only when isResponseError finds no error.
                                // Loading is switched off either way.
                                if (!isResponseError(type, response, context)) {
                                    postEvent(new BaseViewModel.DataEvent(type, response.data));
                                }
                                postEvent(new BaseViewModel.LoadingEvent(type, false));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The error path posts loading-off first and then an ErrorEvent
                                // with a fixed message.
                                throwable.printStackTrace();
                                postEvent(new BaseViewModel.LoadingEvent(type, false));
                                postEvent(new BaseViewModel.ErrorEvent(type, "上传失败！"));
                            }
                        })
        );
    }

    /**
     * The Flowable is cold: each subscription makes the network call again, on the subscribing
     * thread, and emits a single response. An exception from the call becomes an onError.
     */
    public Flowable<AbsResponse<List<RunRecordResponse>>> putRunRecord(final PutRunRecordRequest request) {
        return Flowable.create(new FlowableOnSubscribe<AbsResponse<List<RunRecordResponse>>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<AbsResponse<List<RunRecordResponse>>> emitter) throws Exception {
                // A null result makes the emitter raise a NullPointerException error instead, so
                // the subscriber's error path runs.
                emitter.onNext(NetServiceImpl.getInstance(context).putRunRecord(request));
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR);
    }


    /**
     * 发布动态
     *
     * @param filePath
     * @param uploadCurrentLocation
     * @param eventContent
     * @param eventType
     */
    public void publishMoment(final String filePath, final boolean uploadCurrentLocation, final String eventContent, final String eventType) {
        // A null filePath publishes the moment without image data. Events use the fixed
        // TYPE_PUBLISH_MOMENT code rather than a type passed in by the caller.
        addDisposable(
                buildMomentRequest(filePath, uploadCurrentLocation, eventContent, eventType)
                        .doOnSubscribe(new Consumer<Subscription>() {
                            @Override
                            public void accept(Subscription subscription) throws Exception {
                                postEvent(new BaseViewModel.LoadingEvent(TYPE_PUBLISH_MOMENT, true));
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<AbsResponse<MomentModel>>() {
                                       @Override
                                       public void accept(AbsResponse<MomentModel> acrionSheetListModelAbsResponse) throws Exception {
                                           // Same rule as the upload: DataEvent only when no error
                                           // is found, and loading off either way.
                                           if (!isResponseError(TYPE_PUBLISH_MOMENT, acrionSheetListModelAbsResponse, context)) {
                                               postEvent(new BaseViewModel.DataEvent(TYPE_PUBLISH_MOMENT, acrionSheetListModelAbsResponse.data));
                                           }
                                           postEvent(new BaseViewModel.LoadingEvent(TYPE_PUBLISH_MOMENT, false));
                                       }
                                   }, new Consumer<Throwable>() {
                                       @Override
                                       public void accept(Throwable throwable) throws Exception {
                                           throwable.printStackTrace();
                                           postEvent(new BaseViewModel.LoadingEvent(TYPE_PUBLISH_MOMENT, false));
                                           postEvent(new BaseViewModel.ErrorEvent(TYPE_PUBLISH_MOMENT, "发布失败！"));
                                       }
                                   }
                        ));
    }

    /**
     * When a path is given, the image is decoded, turned upright from its stored rotation and
     * encoded as JPEG at falling quality until the bytes fit the size cap. The result is sent with
     * the text fields in one blocking request.
     */
    public Flowable<AbsResponse<MomentModel>> buildMomentRequest(
            final String filePath,
            final boolean uploadCurrentLocation,
            final String eventContent,
            final String eventType
    ) {
        return Flowable.create(new FlowableOnSubscribe<AbsResponse<MomentModel>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<AbsResponse<MomentModel>> emitter) throws Exception {
                byte[] imageData = null;
                if (filePath != null) {
                    // The rotation is read first so the bitmap can be turned upright before it is
                    // encoded.
                    int degree = FileUtils.getRotation(filePath);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int options = 100;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The first decode reads only the dimensions. The second uses the same options
                    // with bounds-only off and no sample size, so the image is decoded at full
                    // resolution.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, opts);
                    int oldX = opts.outWidth;
                    int oldY = opts.outHeight;
                    opts.inJustDecodeBounds = false;
                    // decodeFile returns null for a file it cannot decode, and the compress call
                    // below then throws, which ends in the publish error event.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
                    if (degree != 0) {
                        Matrix m = new Matrix();
                        m.setRotate(degree);
                        // The filtered copy carries the rotation. For 90 or 270 degrees its width
                        // and height are swapped.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    // The cap is 1024 * 1024 * 3 = 3,145,728 bytes. For example, if quality 100
                    // gives 4,000,000 bytes, the next pass uses 90; if that gives 2,900,000 bytes,
                    // the loop stops. If quality 0 still exceeds the cap, the next pass asks for
                    // -10, which Bitmap.compress rejects with an exception.
                    while (baos.toByteArray().length > 1024 * 1024 * 3) {
                        // Clearing the stream before each pass means it only ever holds the latest
                        // encoding.
                        baos.reset();
                        options -= 10;
                        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    }
                    imageData = baos.toByteArray();
                }
                // imageData stays null when no file path was given, and it is passed on as is.
                emitter.onNext(NetServiceImpl.getInstance(context)
                        .publishMomentWithMedia(
                        context,
                        ApiUrls.getInstance().getMomentRunUrl(),
                        imageData,
                        uploadCurrentLocation,
                        eventContent,
                        eventType
                ));
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR);
    }

    /**
     * Stores the (smoothed) splits of the run that just ended again as the last run's.
     */
    public void saveRunSplits(List<RunSplitModel> datas) {
        // Runs on the caller's thread and posts no events.
        AppDatabase.getInstance(context).saveRunSplits(datas);
    }

    /**
     * 保存整个收集的数据
     */
    public void saveCollections() {
        // Unlike the other actions, results are observed on an io thread, so all of these events
        // are posted from io. On success the DataEvent comes before loading-off; on error the
        // ErrorEvent does.
        addDisposable(
                buildSaveCollectionRequest()
                        .doOnSubscribe(new Consumer<Subscription>() {
                            @Override
                            public void accept(Subscription subscription) throws Exception {
                                postEvent(new BaseViewModel.LoadingEvent(TYPE_SAVE_COLLECTION, true));
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new Consumer<String>() {
                                       @Override
                                       public void accept(String s) throws Exception {
                                           postEvent(new BaseViewModel.DataEvent(TYPE_SAVE_COLLECTION));
                                           postEvent(new BaseViewModel.LoadingEvent(TYPE_SAVE_COLLECTION, false));
                                       }
                                   }
                                , new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        postEvent(new BaseViewModel.ErrorEvent(
                                                TYPE_SAVE_COLLECTION, "保存失败"));
                                        postEvent(new BaseViewModel.LoadingEvent(TYPE_SAVE_COLLECTION, false));
                                    }
                                }
                        )
        );
    }

    /**
     * The emitted string only signals that the save finished, and the subscriber ignores its
     * value.
     */
    private Flowable<String> buildSaveCollectionRequest() {
        return Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                ObjectBoxManager
                        .newInstance(RunViewModel.this.context)
                        .saveAllRunCollectionDatas();
                emitter.onNext("");
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR);
    }
}
