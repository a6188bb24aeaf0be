/*
 * Fetches the user's custom lesson and a set of plan exercises over the network, and publishes the
 * outcome as events that a screen reads by kind. Each request is wrapped in a Flowable that emits
 * the single blocking response and then completes, so a thrown exception arrives as onError. Both
 * chains keep only segments of type 5, reset their feedback to 0 and post them as one kindRefresh
 * data event. They fall back to an empty list when a response reports an error.
 */
package com.pelrorex.tryfits.common.viewmodel

import android.content.Context
import com.pelrorex.tryfits.common.data.RequestDatas.LessonRequest
import com.pelrorex.tryfits.common.data.RequestDatas.PlanExerciseRequest
import com.pelrorex.tryfits.common.data.ResponseDatas.Lesson
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment
import com.pelrorex.tryfits.common.data.ResponseDatas.UserLesson
import com.pelrorex.tryfits.common.net.NetServiceImpl
import com.pelrorex.tryfits.common.net.response.AbsResponse
import com.pelrorex.tryfits.common.utils.RxSchedulers

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.annotations.NonNull

class LessonPresenter(val context: Context) :BaseViewModel(){
    /**
     * The three kinds are the distinct values 0, 1 and 2 that tag posted events; listeners compare
     * against the getters.
     */
    companion object {
        private val KIND_LIST=0
        val kindList: Int
            get() = KIND_LIST

        private val KIND_MESSAGE=1
        val kindMessage: Int
            get() = KIND_MESSAGE

        private val KIND_REFRESH=2
        val kindRefresh: Int
            get() = KIND_REFRESH

    }



    /**
     * Posts the filtered list as kindRefresh, then a loading-off event. A failed response or an
     * exception posts an empty list instead, so the shown list is cleared rather than left stale.
     */
    fun fetchPlanExercise(request: PlanExerciseRequest) {
        addDisposable(createPlanExerciseSource(request)
                .compose(RxSchedulers.ioToMain())
                .map { res ->
                    if (!isResponseError(kindList, res, context)) {
                        var filterList= ArrayList<TimerSegment>();
                        // keep segments of type 5, with their feedback reset
                        res.data?.forEach {
                            // For example, segments of types 5, 3 and 5 leave two entries, both
                            // with feedback 0; the response objects are changed in place.
                            if(it.type == 5) {
                                it.feedback = 0
                                filterList.add(it)
                            }
                        }
                        filterList
                    } else {
                        val empty= ArrayList<TimerSegment>()
                        empty
                    }
                }
                .subscribe({ dataPoint ->
                    postEvent(BaseViewModel.DataEvent(kindRefresh,dataPoint))
                    postEvent(BaseViewModel.LoadingEvent(kindRefresh, false))//刷新
                }, {
                    postEvent(BaseViewModel.DataEvent(kindRefresh,ArrayList<TimerSegment>()))
                    postEvent(BaseViewModel.LoadingEvent(kindRefresh, false))//刷新
                }))
    }

    @NonNull
    private fun createPlanExerciseSource(request: PlanExerciseRequest) :Flowable<AbsResponse<List<TimerSegment>>>{
        // The call blocks inside the subscribe callback. An exception there ends the stream with
        // onError, which reaches the error branch of fetchPlanExercise.
        return Flowable.create( FlowableOnSubscribe<AbsResponse<List<TimerSegment>>> {
                 it.onNext(  NetServiceImpl.getInstance(context).fetchPlanExercises( request) )
                 it.onComplete()
        },BackpressureStrategy.ERROR)
    }

    /**
     * Loading turns on at subscription and off on completion or error. A user lesson with no id,
     * or an error response, yields an empty id that the filter drops, so the chain completes
     * without any list event.
     */
    fun fetchLessonPlans() {
        addDisposable(createUserLessonSource()
                .doOnSubscribe{ postEvent(BaseViewModel.LoadingEvent(kindRefresh, true))}//刷新
                .map { res ->
                    if (!isResponseError(kindMessage, res, context)) {
                        // A user without a custom lesson has no id: "" ends the chain below.
                        res.data?.custom?.lessonId ?: ""
                    }else{
                        postEvent(BaseViewModel.ErrorEvent(kindMessage,  res.code,res.msg))
                        ""
                    }

                }
                .filter(LessonIdFilter)
                .flatMap{ lessonId->
                    postEvent(BaseViewModel.DataEvent(kindMessage,lessonId))
                    // The id is posted as kindMessage before the lesson request, so the screen
                    // already holds it when the list arrives.
                    Flowable.create( FlowableOnSubscribe<AbsResponse<Lesson>> {
                        it.onNext(  NetServiceImpl.getInstance(context).fetchLesson(LessonRequest(lessonId,false)) )
                        it.onComplete()
                    },BackpressureStrategy.ERROR)
                }
                .map { res ->
                    if (!isResponseError(kindMessage, res, context)) {
                        val filter= ArrayList<TimerSegment>()
                        // Only the first plan's content is used; no plans or no content give an
                        // empty list.
                        val contents  = res.data?.plans?.firstOrNull()?.content
                            // keep segments of type 5, with their feedback reset
                            contents?.forEach {contentSeg->
                              if(contentSeg.type == 5){
                                   contentSeg.feedback=0
                                  filter.add(contentSeg)
                              }
                            }
                        filter
                    } else {
                        // Unlike an error in the first step, an error here still posts an empty
                        // kindRefresh list after the error event.
                        postEvent(BaseViewModel.ErrorEvent(kindRefresh, res.code,res.msg))
                        ArrayList<TimerSegment>()
                    }
                }
                // The requests above run on io, the lesson request too; only the result comes to main.
                .compose(RxSchedulers.ioToMain())
                .subscribe({ dataPoint ->
                    postEvent(BaseViewModel.DataEvent(kindRefresh,dataPoint))
                }, {
                    // On an exception no list is posted, only loading off.
                    postEvent(BaseViewModel.LoadingEvent(kindRefresh, false))//刷新
                }, {
                    postEvent(BaseViewModel.LoadingEvent(kindRefresh, false))//刷新
                }))
    }



    @NonNull
    private fun createUserLessonSource() :Flowable<AbsResponse<UserLesson>>{
        return Flowable.create( FlowableOnSubscribe<AbsResponse<UserLesson>> {
            val apiService=NetServiceImpl.getInstance(context)
            it.onNext(  apiService.fetchUserLesson() )
            it.onComplete()
        },BackpressureStrategy.ERROR)
    }

}
