package com.lormevio.sports.fitness.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.tryfits.common.data.RequestDatas.CollectRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.PlanTrainingRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.LessonPlanPostBodyModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import apiserver.Account;

/**
 * The training screens' tests: TeamTestSupport's in-process server and sign-in, a signed-in user
 * who joined a lesson, trainings posted as the feedback screen posts them, and list rows.
 */
class PlayTestSupport extends TeamTestSupport {

    static final String LESSON = "L1001";

    final Account me;

    PlayTestSupport() throws Exception {
        me = user("小练", false);
        signIn(me);
    }

    void joinLesson() {
        NetServiceImpl.getInstance(context).collect(new CollectRequest(LESSON));
    }

    /** Posts a training of the lesson's day 1 and returns what the server answered. */
    LessonPlanPostBodyModel postTraining(long durationMs, int feedback, String exercisesJson) {
        PlanTrainingRequest request = new PlanTrainingRequest(LESSON, LESSON + "-1", durationMs, feedback, segments(exercisesJson));
        return NetServiceImpl.getInstance(context).fetchPlanTraining(request).data.get(0);
    }

    private final CountDownLatch gate = new CountDownLatch(1);

    /**
     * Holds the app's API calls until release(). On a phone the main looper runs what a screen
     * queued in onCreate (its subscriptions' first drains) long before an answer comes back;
     * Robolectric runs it only when idled, so without this an instant answer can overtake it.
     */
    void hold() {
        final TryFitsApiService real = NetServiceImpl.getInstance(context);
        NetServiceImpl.setDelegate((TryFitsApiService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TryFitsApiService.class}, (proxy, method, args) -> {
                    gate.await();
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
    }

    /**
     * The next count API calls fail as a lost connection does (code -2), then calls go through.
     */
    void failCalls(int count) {
        final TryFitsApiService real = NetServiceImpl.getInstance(context);
        final int[] left = {count};
        NetServiceImpl.setDelegate((TryFitsApiService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TryFitsApiService.class}, (proxy, method, args) -> {
                    if (left[0]-- > 0) {
                        AbsResponse<Object> failure = new AbsResponse<>();
                        failure.code = -2;
                        failure.msg = "timeout";
                        return failure;
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
    }

    void release() {
        shadowOf(Looper.getMainLooper()).idle();
        gate.countDown();
    }

    static List<TimerSegment> segments(String json) {
        return new Gson().fromJson(json, new TypeToken<List<TimerSegment>>() {
        }.getType());
    }

    /** The row at position, after laying the list out on a phone-sized screen. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
