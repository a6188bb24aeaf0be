/*
 * Shows either a pause panel or a feedback panel inside a playback screen, and reports the user's
 * choice through a PlayControlListener. setPaused is the entry point. It makes the view visible
 * and switches which of the two containers shows. In feedback mode it calls reset, which loads
 * seven mood faces into a three-column grid. A long-press on a face stores its position in
 * selectedIndex and shows the matching description. A click on the restart view then sends either
 * a resume code or the chosen index, and hides the view.
 */
package com.lormevio.sports.fitness.play.wedget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.MoodFaceAdapter;
import com.lormevio.sports.fitness.listener.OnItemLongClickCallback;
import com.lormevio.sports.fitness.widget.MoodFaceView;
import com.pelrorex.tryfits.common.data.commonDatas.MoodFaceData;
import com.pelrorex.tryfits.common.play.control.PlayControlListener;
import com.pelrorex.tryfits.common.play.view.PlaySegmentView;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;

import java.util.ArrayList;

/**
 * 实现训练反馈以及暂停状态操作控制UI
 */
public class FeedbackActionAndAlertImpl extends LinearLayout implements View.OnClickListener, PlaySegmentView {
    private static final String TAG = "FeedbackActionAndAlertImpl";
    private TextView pauseStateText;
    private View pauseOtherContainer;
    private TextView feedbackState;
    private View feedbackContainer;
    private RecyclerView actionRecyclerView;
    private View pauseRestartView;
    private boolean paused = false;
    /**
     * Wall-clock time in milliseconds of the last accepted click. onClick uses it to drop a second
     * click that arrives 50 ms or less after the previous one.
     */
    private long lastClickTime = 0;
    private PlayControlListener listener;
    /**
     * Adapter position of the long-pressed mood face, 0 to 6 for the seven faces. -1 means nothing
     * is chosen yet, which blocks sending feedback.
     */
    private int selectedIndex = -1;
    /**
     * Indexed by adapter position, so its seven entries must stay in the same order as the faces
     * built by getData.
     */
    private static String[] feedbackTexts = {"非常轻松,几乎不需要用力",
            "较轻松,需用力,但不太酸胀",
            "微累,最后几个出现酸胀", "较累,较酸胀,最后几个需要坚持",
            "非常累,动作已变形,需咬牙坚持", "超级累,动作严重变形,做不完 ",
            "做不动,早早放弃,离完成差很远"};//点击反馈文字提示

    public FeedbackActionAndAlertImpl(Context context) {
        this(context, null);
    }

    public FeedbackActionAndAlertImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedbackActionAndAlertImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Attaches the inflated layout to this view itself, so all the lookups below search this
        // view's children.
        View view = LayoutInflater.from(context).inflate(R.layout.play_segment_feedbackaction_and_alert, this, true);

        pauseOtherContainer = view.findViewById(R.id.segment_pause_other_container);
        pauseStateText = (TextView) view.findViewById(R.id.segment_pause_state_text);

        feedbackContainer = view.findViewById(R.id.segment_feedback_container);
        feedbackState = (TextView) view.findViewById(R.id.segment_feedback_state);
        actionRecyclerView = (RecyclerView) view.findViewById(R.id.feedback_action_recyclerview);
        pauseRestartView = view.findViewById(R.id.segment_pause_restart);

        feedbackState.getPaint().setFakeBoldText(true);
        // Assigned through the class name, so it turns animation off for every MoodFaceView, not
        // only the faces in this grid.
        MoodFaceView.animationEnabled = false;
        // Only the restart view gets this listener, so onClick is reached only from that one
        // control, in both modes.
        pauseRestartView.setOnClickListener(this);

        actionRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Example: clicks at 1000 ms and 1040 ms differ by 40, so the second is logged and
        // ignored, and lastClickTime stays at 1000.
        if ((now - lastClickTime) <= 50) {
            LogUtils.log(TAG, "两次点击事件中间时间小于最小间隔时间！");
            return;
        }
        lastClickTime = now;
        // In pause mode the click reports code 1 with index -1. In feedback mode it reports code 0
        // with the chosen position, so the third face sends onControl(0, 2), and then clears the
        // choice so the next round starts empty.
        if (paused) {
            if (listener != null) {
                listener.onControl(1, -1);
            }
            hide();
        } else {
            if (selectedIndex != -1) {
                if (listener != null) {
                    listener.onControl(0, selectedIndex);
                }
                selectedIndex = -1;
                hide();
            } else {
                // Nothing is sent and the view stays visible until a face has been long-pressed.
                ToastUtils.show(getContext(), "请先选择反馈信息");
            }
        }
    }

    /**
     * Clears the choice, restores the default hint text and gives the grid a fresh face list.
     */
    public void reset() {
        if (selectedIndex != -1) {
            selectedIndex = -1;
        }
        feedbackState.setText(getContext().getString(R.string.feedback_text_default_points));
        RecyclerView.Adapter adapter = actionRecyclerView.getAdapter();
        // Reuses an existing adapter, so the long-press callback set on first use stays attached.
        // Only the first call creates the adapter and its callback.
        if (adapter != null && adapter instanceof MoodFaceAdapter) {
            ((MoodFaceAdapter) adapter).setData(getData());
        } else {
            MoodFaceAdapter moodFaceAdapter = new MoodFaceAdapter(getData());
            actionRecyclerView.setAdapter(moodFaceAdapter);
            moodFaceAdapter.setOnItemLongClickCallback(new OnItemLongClickCallback() {
                @Override
                public boolean onItemLongClick(RecyclerView.Adapter adapter, View clickView, int position) {
                    selectedIndex = position;
                    // The bounds check stops a position beyond the text array from throwing. Such
                    // a position is still stored as the selection.
                    if (selectedIndex < feedbackTexts.length) {
                        feedbackState.setText(feedbackTexts[selectedIndex]);
                    }
                    return false;
                }
            });
        }
    }

    @NonNull
    private ArrayList<MoodFaceData> getData() {
        // The first number runs from 1 to 7, while feedback is reported by list position, 0 to 6.
        MoodFaceData moodFaceData1 = new MoodFaceData(1, R.drawable.moodface1_normal, R.drawable.moodface1_select, R.drawable.moodface1_gif, false);
        MoodFaceData moodFaceData2 = new MoodFaceData(2, R.drawable.moodface2_normal, R.drawable.moodface2_select, R.drawable.moodface2_gif, false);
        MoodFaceData moodFaceData3 = new MoodFaceData(3, R.drawable.moodface3_normal, R.drawable.moodface3_select, R.drawable.moodface3_gif, false);
        MoodFaceData moodFaceData4 = new MoodFaceData(4, R.drawable.moodface4_normal, R.drawable.moodface4_select, R.drawable.moodface4_gif, false);
        MoodFaceData moodFaceData5 = new MoodFaceData(5, R.drawable.moodface5_normal, R.drawable.moodface5_select, R.drawable.moodface5_gif, false);
        MoodFaceData moodFaceData6 = new MoodFaceData(6, R.drawable.moodface6_normal, R.drawable.moodface6_select, R.drawable.moodface6_gif, false);
        MoodFaceData moodFaceData7 = new MoodFaceData(7, R.drawable.moodface7_normal, R.drawable.moodface7_select, R.drawable.moodface7_gif, false);
        ArrayList<MoodFaceData> moodFaceDataArr = new ArrayList<>();
        moodFaceDataArr.add(moodFaceData1);
        moodFaceDataArr.add(moodFaceData2);
        moodFaceDataArr.add(moodFaceData3);
        moodFaceDataArr.add(moodFaceData4);
        moodFaceDataArr.add(moodFaceData5);
        moodFaceDataArr.add(moodFaceData6);
        moodFaceDataArr.add(moodFaceData7);
        return moodFaceDataArr;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public RelativeLayout.LayoutParams getControlLayoutParams() {
        // Fills the parent in both directions, so the panel covers the whole playback area.
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setPaused(boolean paused) {
        // show runs before a panel is chosen, so setPaused alone makes the view appear. reset only
        // runs when entering feedback mode, and it throws away any earlier selection.
        this.paused = paused;
        show();
        if (this.paused) {
            pauseOtherContainer.setVisibility(VISIBLE);
            feedbackContainer.setVisibility(GONE);
        } else {
            pauseOtherContainer.setVisibility(GONE);
            feedbackContainer.setVisibility(VISIBLE);
            reset();
        }
    }

    @Override
    public void setListener(@NonNull PlayControlListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAlertTitle(String content) {
        // Makes the title visible on first use, and parses content as HTML so any markup tags in
        // it render as styling.
        if (pauseStateText.getVisibility() != VISIBLE) {
            pauseStateText.setVisibility(VISIBLE);
        }
        pauseStateText.setText(Html.fromHtml(content));
    }
}
