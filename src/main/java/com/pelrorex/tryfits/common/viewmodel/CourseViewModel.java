/*
 * Loads course labels and course lists in the background and reports each request as events tagged
 * with one of the TYPE_ constants. loadLabelsAndIntros fetches the labels and then, in the same
 * chain, the courses of the first label, combining both into one result. The other public methods
 * all go through loadCoursesOfType, which wraps one blocking fetch from fetchCourseList in a
 * Flowable. Every chain posts a LoadingEvent(true) on subscribe, a DataEvent only when the
 * response passes isResponseError, and then a LoadingEvent(false). Work and subscribers both run
 * on the io scheduler, so events are posted from a background thread.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.CourseListRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.CourseIntroduction;
import com.pelrorex.tryfits.common.data.ResponseDatas.CourseLabelAndIntro;
import com.pelrorex.tryfits.common.data.ResponseDatas.CourseLable;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import org.reactivestreams.Subscription;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CourseViewModel extends BaseViewModel {

    /**
     * These type codes go into every LoadingEvent, DataEvent and isResponseError call, so a
     * receiver can tell which request an event belongs to.
     */
    public static final int TYPE_INIT = 0;

    public static final int TYPE_LOAD_1 = 1;

    public static final int TYPE_SEARCH = 2;

    public static final int TYPE_LOAD_3 = 3;

    public static final int TYPE_LOAD_4 = 4;

    private Context context;

    public CourseViewModel(Context context) {
        this.context = context;
    }

    public void loadLabelsAndIntros() {
        // The source emits exactly one response and completes, so the ERROR backpressure strategy
        // has no buffering to handle.
        addDisposable(Flowable.create(new FlowableOnSubscribe<AbsResponse<List<CourseLable>>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<AbsResponse<List<CourseLable>>> emitter) throws Exception {
                emitter.onNext(NetServiceImpl.getInstance(context).fetchCourseLabels());
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                postEvent(new LoadingEvent(TYPE_INIT, true));
            }
        }).subscribeOn(Schedulers.io()).map(new Function<AbsResponse<List<CourseLable>>, CourseLabelAndIntro>() {
            @Override
            public CourseLabelAndIntro apply(@NonNull AbsResponse<List<CourseLable>> response) throws Exception {
                CourseLabelAndIntro labelIntros = new CourseLabelAndIntro();
                // The course request runs only for a label response that passes the error check
                // and holds at least one label; otherwise the new CourseLabelAndIntro is returned
                // with neither list set.
                if (!isResponseError(TYPE_INIT, response, context) && !response.data.isEmpty()) {
                    // Courses of the first label are loaded together with the labels
                    String tag = response.data.get(0).getTag();
                    // This second request runs synchronously inside map on the io thread, so it
                    // always follows the label fetch rather than running alongside it.
                    AbsResponse<List<CourseIntroduction>> introResponse = fetchCourseList(tag, "");
                    if (!isResponseError(TYPE_INIT, introResponse, context)) {
                        // Both lists are set only when the course request also succeeds, so a
                        // failed course fetch leaves the labels unpublished too.
                        labelIntros.setLableList(response.data);
                        labelIntros.setIntroList(introResponse.data);
                    }
                }
                return labelIntros;
            }
        }).observeOn(Schedulers.io()).subscribe(new Consumer<CourseLabelAndIntro>() {
            @Override
            public void accept(CourseLabelAndIntro labelAndIntro) throws Exception {
                // A null intro list marks a failed or empty load and suppresses the DataEvent, but
                // the loading-off event is still posted below.
                if (labelAndIntro.getIntroList() != null) {
                    postEvent(new DataEvent(TYPE_INIT, labelAndIntro));
                }
                postEvent(new LoadingEvent(TYPE_INIT, false));
            }
        }));
    }

    /**
     * The four public loaders differ only in the event type they report under; only searchCourses
     * passes a caller's sinceId, and the others send an empty one.
     */
    public void loadCourses(String tag) {
        loadCoursesOfType(tag, "", TYPE_LOAD_1);
    }

    public void loadCoursesOfType3(String tag) {
        loadCoursesOfType(tag, "", TYPE_LOAD_3);
    }

    public void loadCoursesOfType4(String tag) {
        loadCoursesOfType(tag, "", TYPE_LOAD_4);
    }

    public void searchCourses(String tag, String sinceId) {
        loadCoursesOfType(tag, sinceId, TYPE_SEARCH);
    }

    /**
     * Shared pipeline for the single-list loads, where type decides which TYPE_ code the loading
     * and data events carry.
     */
    private void loadCoursesOfType(final String tag, final String sinceId, final int type) {
        addDisposable(requestCourseIntros(tag, sinceId).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                postEvent(new LoadingEvent(type, true));
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<AbsResponse<List<CourseIntroduction>>>() {
            @Override
            public void accept(AbsResponse<List<CourseIntroduction>> response) throws Exception {
                if (!isResponseError(type, response, context)) {
                    postEvent(new DataEvent(type, response.data));
                }
                postEvent(new LoadingEvent(type, false));
            }
        }));
    }

    /**
     * The fetch runs only when the Flowable is subscribed, on the scheduler chosen by subscribeOn,
     * and its single response is emitted before completing.
     */
    private Flowable<AbsResponse<List<CourseIntroduction>>> requestCourseIntros(final String tag, final String sinceId) {
        return Flowable.create(new FlowableOnSubscribe<AbsResponse<List<CourseIntroduction>>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<AbsResponse<List<CourseIntroduction>>> emitter) throws Exception {
                emitter.onNext(fetchCourseList(tag, sinceId));
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR);
    }

    private AbsResponse<List<CourseIntroduction>> fetchCourseList(String tag, String sinceId) {
        CourseListRequest req = new CourseListRequest();
        req.setTag(tag);
        req.setSinceId(sinceId);
        // Each request asks for a fixed page of 50 courses.
        req.setCount(50);
        return NetServiceImpl.getInstance(context).fetchCourseList(req);
    }

}
