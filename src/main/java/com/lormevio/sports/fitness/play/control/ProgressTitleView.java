package com.lormevio.sports.fitness.play.control;

import android.widget.RelativeLayout;

import java.util.List;

/**
 * The player's bottom bar: progress (per mille, in one bar or up to three parts), the marks
 * between actions, the action's title and a hint.
 */
public interface ProgressTitleView {

    void show();

    void hide();

    RelativeLayout.LayoutParams getControlLayoutParams();

    void updateProgress(int activeProgressType, int progress, CharSequence progressHintText);

    void updateLineProgress(int activeProgressType, List<Float> lineProgeess);

    void updateTitle(CharSequence titleText, CharSequence indexText);

    void setProgressHint(CharSequence hintText);

    void hideHint();
}
