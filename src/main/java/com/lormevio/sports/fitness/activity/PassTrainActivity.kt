/*
 * Lists the segments of the user's custom lesson, lets the toolbar set one feedback level from 0
 * to 6 on them, and submits them for new plan exercises. setupPage subscribes to the presenter's
 * data and error streams before asking it for the lesson, and each data event's kind decides how
 * it is handled. The lesson id arriving as a kindMessage event is kept and passed along with every
 * later list, and the answer to a commit replaces the shown list.
 */
package com.lormevio.sports.fitness.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem

import com.lormevio.sports.fitness.R
import com.lormevio.sports.fitness.adapter.TrainSegmentAdapter
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment
import com.pelrorex.tryfits.common.utils.RxSchedulers
import com.pelrorex.tryfits.common.utils.ToastUtils
import com.pelrorex.tryfits.common.viewmodel.LessonPresenter

class PassTrainActivity : AbsMVVMBaseActivity<LessonPresenter>() {
    private val pass_train_recycler by lazy { findViewById<RecyclerView>(R.id.pass_train_recycler) }
    override fun createViewModel()=createPresenter()

    /**
     * The page loads its own data, so start passes no extras.
     */
    companion object launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, PassTrainActivity::class.java))
        }
    }

    lateinit   var adapter   : TrainSegmentAdapter

    protected fun createPresenter(): LessonPresenter {
        return LessonPresenter(this)
    }

    /**
     * Last level sent to the adapter; it starts at 0, so choosing 0 first sends nothing.
     */
    var selectedFeedback: Int=0

    /**
     * Stays null until a kindMessage event arrives, and lists that arrive before that are given an
     * empty string.
     */
    var feedbackText : String?=null

    override fun initData() {
        setupPage()
    }

    fun setupPage() {
        viewModel=createPresenter()

        // A null event, a null type or a kind not listed matches no branch and is ignored.
        addDisposable((viewModel as LessonPresenter).getDataObservable().observeOn(RxSchedulers.mainThread()).subscribe { event->
            when(event?.type) {
                // kindList and kindRefresh are handled alike: each replaces the adapter's segments
                // as a whole.
                LessonPresenter.kindList->{
                    adapter.setSegments(event.data as List<TimerSegment>,feedbackText?:"")
                }
                LessonPresenter.kindMessage->{
                    feedbackText=event.data as String
                }
                LessonPresenter.kindRefresh->{
                    adapter.setSegments(event.data  as List<TimerSegment> ,feedbackText?:"")
                }
            }
        })
        // Each error the presenter reports is shown as a toast with its message.
        addDisposable((viewModel as LessonPresenter).getErrorObservable().observeOn(RxSchedulers.mainThread()).subscribe { event->
            ToastUtils.show(baseContext,event?.message?.toString())
        })
        (viewModel as LessonPresenter).fetchLessonPlans()
        pass_train_recycler.setLayoutManager( LinearLayoutManager(this))
        setToolbarTitle("跳过训练")
        setToolbarMenu(R.menu.menu_pass_train)
        adapter=TrainSegmentAdapter()
        pass_train_recycler.setAdapter(adapter)
    }

    override fun getLayoutId()=R.layout.activity_pass_train_layout

    /**
     * The ids pass_feedback_0 to pass_feedback_6 map to levels 0 to 6, and any other id goes to
     * the base class.
     */
    override fun onToolbarMenuItemClick(item: MenuItem?): Boolean {
        when(item?.itemId){
            // Sends the adapter's current exercises. The presenter answers with a kindRefresh
            // list, or an empty one on failure, and that list replaces what is shown.
            R.id.pass_commit->{
                (viewModel as LessonPresenter).fetchPlanExercise( adapter.exercises())
               return true
            }
            R.id.pass_feedback_6->{
                selectFeedback(6)
                return true
            }
            R.id.pass_feedback_5->{
                selectFeedback(5)
                return true
            }
            R.id.pass_feedback_4->{
                selectFeedback(4)
                return true
            }
            R.id.pass_feedback_3->{
                selectFeedback(3)
                return true
            }
            R.id.pass_feedback_2->{
                selectFeedback(2)
                return true
            }
            R.id.pass_feedback_1->{
                selectFeedback(1)
                return true
            }
            R.id.pass_feedback_0->{
                selectFeedback(0)
                return true
            }
        }
        return super.onToolbarMenuItemClick(item)
    }

    /**
     * Forwards the level only when it differs, so tapping the current level again does nothing.
     */
    private fun selectFeedback(feedback: Int) {
        var curFb=selectedFeedback
        if(curFb!=feedback){
            selectedFeedback=feedback
            adapter.setFeedback(feedback)
        }
    }

    override fun getPageTitle(): String = "快速通过训练页"
}
