/*
 * Builds a bottom progress panel: a vertical strip with three DivideProgress bars split by two
 * dividers, plus title, index, hint and time text. A controller drives it through the
 * ProgressTitleView calls. It shows or hides the whole panel, gets layout params that pin it to
 * the bottom of a RelativeLayout parent, then pushes progress, line markers, titles and hints.
 * Progress uses a 0–1000 scale. An activeProgressType of 0, 1 or 2 picks a bar, while -1 switches
 * to single-bar mode.
 */
package com.lormevio.sports.fitness.play.wedget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.play.control.ProgressTitleView;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.widget.DivideProgress;

import java.util.List;

public class ProgressAndBottonTitleImpl extends LinearLayout implements ProgressTitleView {

    private TextView         progressHint, progressTitle, progressIndex, progressTime;
    private View             progressContainer, progressDivide1, progressDivide2;
    private DivideProgress   stateProgress, stateProgress1, stateProgress2;

    public ProgressAndBottonTitleImpl(Context context) {
        this(context, null);
    }

    public ProgressAndBottonTitleImpl(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressAndBottonTitleImpl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        // Inflating with attachToRoot true adds the layout's views as children of this
        // LinearLayout, so every lookup below searches that tree. All lookups must succeed before
        // initProgressStyle runs, since it dereferences the bars and text views.
        View view = LayoutInflater.from(context).inflate(R.layout.play_progress_and_bottom_title_layout, this, true);
        progressContainer = ButterKnife.findById(view, R.id.state_progress_container);

        progressDivide1 = ButterKnife.findById(view, R.id.progress_divide_1);
        progressDivide2 = ButterKnife.findById(view, R.id.progress_divide_2);

        stateProgress = ButterKnife.findById(view, R.id.state_progress);
        stateProgress1 = ButterKnife.findById(view, R.id.state_progress_1);
        stateProgress2 = ButterKnife.findById(view, R.id.state_progress_2);

        progressTitle = ButterKnife.findById(view, R.id.state_progress_title);
        // Fake bold is applied on the paint, so it needs no bold variant of the text's typeface.
        progressTitle.getPaint().setFakeBoldText(true);
        progressIndex = ButterKnife.findById(view, R.id.state_progress_index_type);
        progressIndex.getPaint().setFakeBoldText(true);

        progressHint = ButterKnife.findById(view, R.id.state_progress_hint);
        progressTime = ButterKnife.findById(view, R.id.state_progress_time);

        initProgressStyle(context);

        setOrientation(VERTICAL);
    }

    /**初始化进度条样式*/
    private void initProgressStyle(Context context){
        // Only the hint and time text get the typeface from DensityUtils; title and index keep the
        // layout's own.
        Typeface tf = DensityUtils.getTypeface(context);

        // All three bars share a maximum of 1000, which is why updateProgress writes 1000 to mark
        // a finished bar; a progress of 250 fills a quarter of a bar.
        stateProgress.setMax(1000);
        stateProgress1.setMax(1000);
        stateProgress2.setMax(1000);

        progressHint.setTypeface(tf);
        progressTime.setTypeface(tf);
    }

    @Override
    public void show() {
        // The four text views are forced visible too, undoing any earlier hideHint. The progress
        // container is left as it is until the first updateProgress or updateLineProgress.
        setVisibility(VISIBLE);

        progressHint.setVisibility(VISIBLE);
        progressTitle.setVisibility(VISIBLE);
        progressIndex.setVisibility(VISIBLE);
        progressTime.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        // GONE rather than INVISIBLE, so the panel stops taking space; child visibilities are kept
        // for the next show.
        setVisibility(GONE);
    }

    @Override
    public RelativeLayout.LayoutParams getControlLayoutParams() {
        // Full width and content height, aligned to the parent's bottom edge; it only applies when
        // the caller adds this view to a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return params;
    }

    @Override
    public void updateProgress(int activeProgressType, int progress, CharSequence progressHintText) {
        if(progressContainer.getVisibility() != VISIBLE)progressContainer.setVisibility(VISIBLE);
        if(progressTime.getVisibility() != VISIBLE)progressTime.setVisibility(VISIBLE);
        // Bars fill in order, with earlier bars pinned at 1000. For example, type 2 with progress
        // 400 shows 1000, 1000 and 400. A type outside -1 to 2 changes no bar but still sets the
        // time text.
        if(activeProgressType == 0){
            stateProgress.setProgress(progress);
        }else if(activeProgressType == 1) {
            stateProgress.setProgress(1000);
            stateProgress1.setProgress(progress);

            // The divider before the active bar takes the after colour.
            progressDivide1.setBackgroundColor(getContext().getResources().getColor(R.color.pcc_progress_divide_after_color));
        } else if(activeProgressType == 2) {
            stateProgress.setProgress(1000);
            stateProgress1.setProgress(1000);

            progressDivide1.setBackgroundColor(getContext().getResources().getColor(R.color.pcc_progress_divide_after_color));
            progressDivide2.setBackgroundColor(getContext().getResources().getColor(R.color.pcc_progress_divide_after_color));

            stateProgress2.setProgress(progress);
        }else if(activeProgressType == -1){
            if(stateProgress.getVisibility() != VISIBLE)stateProgress.setVisibility(VISIBLE);

            stateProgress.setProgress(progress);

            if(stateProgress1.getVisibility() != GONE)stateProgress1.setVisibility(GONE);
            if(stateProgress2.getVisibility() != GONE)stateProgress2.setVisibility(GONE);
        }

        // The third argument goes to the time view, not the hint view; the hint is set through
        // setProgressHint.
        progressTime.setText(progressHintText);
    }

    @Override
    public void updateLineProgress(int activeProgressType, List<Float> lineProgeess) {
        if(progressContainer.getVisibility() != VISIBLE)progressContainer.setVisibility(VISIBLE);

        if(activeProgressType == -1){
            stateProgress1.setVisibility(GONE);
            stateProgress2.setVisibility(GONE);

            progressDivide1.setVisibility(GONE);
            progressDivide2.setVisibility(GONE);

            stateProgress.setmLineProgress(lineProgeess);
        }else{
            stateProgress.setVisibility(VISIBLE);
            stateProgress1.setVisibility(VISIBLE);
            stateProgress2.setVisibility(VISIBLE);

            progressDivide1.setVisibility(VISIBLE);
            progressDivide2.setVisibility(VISIBLE);

            if(activeProgressType == 0){
                stateProgress.setmLineProgress(lineProgeess);
            }else if(activeProgressType == 1){
                stateProgress1.setmLineProgress(lineProgeess);
            }else if(activeProgressType == 2){
                stateProgress2.setmLineProgress(lineProgeess);
            }
        }
    }

    @Override
    public void updateTitle(CharSequence titleText, CharSequence indexText){
        if(progressTitle.getVisibility() != VISIBLE)progressTitle.setVisibility(VISIBLE);

        progressTitle.setText(titleText);

        if(progressIndex.getVisibility() != VISIBLE)progressIndex.setVisibility(VISIBLE);
        progressIndex.setText(indexText);
    }

    @Override
    public void setProgressHint(CharSequence hintText) {
        if(progressHint.getVisibility() != VISIBLE)progressHint.setVisibility(VISIBLE);
        progressHint.setText(hintText);
    }

    @Override
    public void hideHint() {
        // Only the hint is hidden; show or setProgressHint brings it back.
        progressHint.setVisibility(GONE);
    }
}
