/*
 * Drives a lesson's detail screen through API calls and a file download. The calls share create,
 * which feeds the API service to a function and errors when it returns null. Most calls post their
 * result through the generic request, which posts loading events and then either the data or the
 * error. loadPlan, loadBarrages and loadCourseResources subscribe by themselves, and only
 * loadCourseResources posts loading events. The lessonId set by the two lesson loaders is later
 * read by loadPlan. downloadFiles bypasses Rx: it reports progress as loading events and, once the
 * downloader finishes, records the files in the database.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.BarragesRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CancelCollectRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CollectRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.LessonRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.LessonResourceRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.OneDayLessonRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.PlanResourceRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.BarrageModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.CourseResourceData;
import com.pelrorex.tryfits.common.data.ResponseDatas.FileResourceResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.Lesson;
import com.pelrorex.tryfits.common.data.ResponseDatas.Plan;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.MusicSource;
import com.pelrorex.tryfits.common.db.entity.PlanSourceData;
import com.pelrorex.tryfits.common.db.entity.SourceData;
import com.pelrorex.tryfits.common.net.DownloadCallback;
import com.pelrorex.tryfits.common.net.DownloadProgress;
import com.pelrorex.tryfits.common.net.FileDownloader;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.utils.PlanHelper;

import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * A lesson's detail page: the lesson and its plan, joining and quitting, the barrages over the
 * plan, and downloading the plan's files before it is played. Event types: 0 lesson, 1 joined,
 * 2 quit, 3 the files to download (CourseResourceData), 4 download (loading events carry the
 * DownloadProgress; data when done), 5 a page of barrages, 6 the plan's detail.
 */
public class CourseDetailViewModel extends BaseViewModel {

    public static final int TYPE_LESSON = 0;
    public static final int TYPE_JOIN = 1;
    public static final int TYPE_QUIT = 2;
    public static final int TYPE_RESOURCES = 3;
    public static final int TYPE_DOWNLOAD = 4;
    public static final int TYPE_BARRAGES = 5;
    public static final int TYPE_PLAN = 6;

    private static final int BARRAGE_PAGE_SIZE = 20;

    private final Context context;
    /**
     * Remembered by loadLesson and loadLessonByDate so that loadPlan can ask for one day of the
     * same lesson. loadPlan therefore needs one of those two loaders to have run first; before
     * that, the id is null.
     */
    private String lessonId;

    public CourseDetailViewModel(Context context) {
        this.context = context;
    }

    public void loadLesson(final String lessonId, final boolean horVideo) {
        this.lessonId = lessonId;
        request(TYPE_LESSON, new Function<TryFitsApiService, AbsResponse<Lesson>>() {
            @Override
            public AbsResponse<Lesson> apply(TryFitsApiService api) {
                return api.fetchLesson(new LessonRequest(lessonId, horVideo));
            }
        });
    }

    /**
     * The lesson with only the plan of that index (0 = the first day).
     */
    public void loadLessonByDate(final String lessonId, final int date) {
        this.lessonId = lessonId;
        request(TYPE_LESSON, new Function<TryFitsApiService, AbsResponse<Lesson>>() {
            @Override
            public AbsResponse<Lesson> apply(TryFitsApiService api) {
                return api.fetchOneDayLesson(new OneDayLessonRequest(lessonId, date));
            }
        });
    }

    /**
     * The plan with its segments, merged into the plan as the lesson listed it.
     */
    public void loadPlan(final Plan plan) {
        addDisposable(create(new Function<TryFitsApiService, AbsResponse<Lesson>>() {
            @Override
            public AbsResponse<Lesson> apply(TryFitsApiService api) {
                // A plan without an index is requested as index 0, the first day.
                return api.fetchOneDayLesson(new OneDayLessonRequest(lessonId, plan.getIndex() == null ? 0 : plan.getIndex()));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<AbsResponse<Lesson>>() {
            @Override
            public void accept(AbsResponse<Lesson> response) {
                if (!isResponseError(TYPE_PLAN, response, context)) {
                    // Only the first plan in the answer is used. A null or empty plan list gives
                    // null to mergePlan together with the plan that was passed in.
                    List<Plan> plans = response.data == null ? null : response.data.getPlans();
                    postEvent(new DataEvent(TYPE_PLAN, PlanHelper.mergePlan(plan, plans == null || plans.isEmpty() ? null : plans.get(0))));
                }
            }
        }));
    }

    public void joinCourse(final String lessonId) {
        request(TYPE_JOIN, new Function<TryFitsApiService, AbsResponse<Void>>() {
            @Override
            public AbsResponse<Void> apply(TryFitsApiService api) {
                return api.collect(new CollectRequest(lessonId));
            }
        });
    }

    public void quitCourse(final String lessonId) {
        request(TYPE_QUIT, new Function<TryFitsApiService, AbsResponse<Void>>() {
            @Override
            public AbsResponse<Void> apply(TryFitsApiService api) {
                return api.cancelCollect(new CancelCollectRequest(lessonId));
            }
        });
    }

    /**
     * The barrages of the plan after sinceId ("" for the first page).
     */
    public void loadBarrages(final String planId, final String sinceId, final String maxId) {
        addDisposable(create(new Function<TryFitsApiService, AbsResponse<List<BarrageModel>>>() {
            @Override
            public AbsResponse<List<BarrageModel>> apply(TryFitsApiService api) {
                return api.fetchBarrages(new BarragesRequest(planId, BARRAGE_PAGE_SIZE, sinceId, maxId));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<AbsResponse<List<BarrageModel>>>() {
            @Override
            public void accept(AbsResponse<List<BarrageModel>> response) {
                // Barrages post no loading events. A successful answer with null data posts
                // nothing at all, so the screen receives no page for it.
                if (!isResponseError(TYPE_BARRAGES, response, context) && response.data != null) {
                    postEvent(new DataEvent(TYPE_BARRAGES, response.data));
                }
            }
        }));
    }

    /**
     * The files of the plan (today's training) and of the whole lesson.
     */
    public void loadCourseResources(final Lesson lesson, final Plan plan, final boolean horVideo) {
        addDisposable(create(new Function<TryFitsApiService, CourseResourceData>() {
            @Override
            public CourseResourceData apply(TryFitsApiService api) {
                // The plan's files are fetched first. The lesson's files are fetched only when the
                // plan's request succeeds, so a failure costs at most one further call.
                AbsResponse<List<FileResourceResponse>> planFiles =
                        api.fetchPlanResources(new PlanResourceRequest(plan.getId(), null, null, horVideo));
                // isResponseError has already posted the ErrorEvent at this point. Returning null
                // makes create signal an error, which takes the chain to the Throwable consumer,
                // where only the loading-off event is posted.
                if (isResponseError(TYPE_RESOURCES, planFiles, context)) {
                    return null;
                }
                AbsResponse<List<FileResourceResponse>> lessonFiles =
                        api.fetchLessonResources(new LessonResourceRequest(lesson.getId(), null, null, horVideo));
                // The same rule applies to the lesson's files: one ErrorEvent, and no data for
                // either list.
                if (isResponseError(TYPE_RESOURCES, lessonFiles, context)) {
                    return null;
                }
                CourseResourceData data = new CourseResourceData();
                // Null file lists become empty lists, so a successful CourseResourceData always
                // holds two non-null lists.
                data.setPlanFiles(planFiles.data == null ? new ArrayList<FileResourceResponse>() : planFiles.data);
                data.setLessonFiles(lessonFiles.data == null ? new ArrayList<FileResourceResponse>() : lessonFiles.data);
                return data;
            }
        }).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) {
                postEvent(new LoadingEvent(TYPE_RESOURCES, true));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<CourseResourceData>() {
            @Override
            public void accept(CourseResourceData data) {
                postEvent(new LoadingEvent(TYPE_RESOURCES, false));
                postEvent(new DataEvent(TYPE_RESOURCES, data));
            }
        }, new Consumer<Throwable>() {
            // An exception thrown by either API call also ends here. That case posts only
            // LoadingEvent(false), with no ErrorEvent.
            @Override
            public void accept(Throwable throwable) {
                // A failed answer was posted as an error already and gave no data.
                postEvent(new LoadingEvent(TYPE_RESOURCES, false));
            }
        }));
    }

    /**
     * Downloads the files; once all are there they are recorded (file names, the plan's music, the
     * plan sources), so the plan counts as downloaded. all: the files are the whole lesson's.
     */
    public void downloadFiles(List<FileResourceResponse> files, final List<PlanSourceData> sources, final Plan plan,
                              boolean all, Lesson lesson) {
        // The caller's lists are copied, so changes the caller makes during the download do not
        // alter the files recorded on completion.
        final List<FileResourceResponse> task = new ArrayList<>(files);
        final List<PlanSourceData> planSources = new ArrayList<>(sources);
        // Posted on the caller's thread before the download starts, with a zero progress, so the
        // screen shows loading right away. Later progress arrives through onDownloadProgress.
        postEvent(new LoadingEvent(TYPE_DOWNLOAD, true, new DownloadProgress(0, 0)));
        FileDownloader.getInstance(context).download(task, new DownloadCallback() {
            @Override
            public void onDownloadError() {
                postEvent(new LoadingEvent(TYPE_DOWNLOAD, false));
                // The error uses code -1 and a fixed user-facing message, because the callback
                // gives no detail about the failure.
                postEvent(new ErrorEvent(TYPE_DOWNLOAD, -1, "下载失败，请稍后重试"));
            }

            @Override
            public void onDownloadComplete() {
                AppDatabase database = AppDatabase.getInstance(context);
                List<SourceData> names = new ArrayList<>();
                for (FileResourceResponse file : task) {
                    SourceData source = new SourceData();
                    // Each downloaded file is recorded by the file name taken from its URL, one
                    // SourceData per file in the task.
                    source.setFilename(NetworkUtils.getFileName(file.getUrl()));
                    names.add(source);
                }
                database.insertSourceData(names);
                // The plan's background music is inserted only when the database does not have its
                // bgm id yet. Repeated downloads therefore do not add it twice.
                if (!database.isBgmDownloaded(plan.getBgmId())) {
                    database.insertMusicSource(new MusicSource(plan.getBgmId(), plan.getBgmName(), plan.getBgmMd5(), plan.getBgm()));
                }
                database.insertPlanSources(planSources);
                // LoadingEvent(false) and the DataEvent are posted only after all three database
                // writes have returned.
                postEvent(new LoadingEvent(TYPE_DOWNLOAD, false));
                postEvent(new DataEvent(TYPE_DOWNLOAD));
            }

            @Override
            public void onDownloadProgress(DownloadProgress progress) {
                // Each progress report is a LoadingEvent that still has loading set to true and
                // carries the DownloadProgress in its data field.
                postEvent(new LoadingEvent(TYPE_DOWNLOAD, true, progress));
            }
        });
    }

    /**
     * A request shown with loading events: its data, or its error, under one type.
     */
    private <T> void request(final int type, Function<TryFitsApiService, AbsResponse<T>> call) {
        // The order of events is LoadingEvent(true) on subscribe, then LoadingEvent(false) with
        // the answer, then either DataEvent(response.data) or the ErrorEvent from isResponseError.
        addDisposable(create(call).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) {
                postEvent(new LoadingEvent(type, true));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<AbsResponse<T>>() {
            @Override
            public void accept(AbsResponse<T> response) {
                postEvent(new LoadingEvent(type, false));
                if (!isResponseError(type, response, context)) {
                    postEvent(new DataEvent(type, response.data));
                }
            }
        }));
    }

    /**
     * Runs the function with the NetServiceImpl instance as the TryFitsApiService and emits its
     * single result. Since subscribe may throw, an exception from the call becomes an error signal
     * of the Flowable.
     */
    private <T> Flowable<T> create(final Function<TryFitsApiService, T> call) {
        return Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> emitter) throws Exception {
                T result = call.apply(NetServiceImpl.getInstance(context));
                // A null result, such as loadCourseResources returning null after an ErrorEvent,
                // becomes an IllegalStateException error, because RxJava 2 does not allow null
                // items.
                if (result == null) {
                    emitter.onError(new IllegalStateException("no result"));
                    return;
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR);
    }
}
