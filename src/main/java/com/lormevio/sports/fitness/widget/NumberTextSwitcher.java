package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lormevio.sports.fitness.listener.Counter;
import com.pelrorex.tryfits.common.utils.DensityUtils;

/**
 * One digit of a RollNumberSwitcher that rolls upwards step by step, each new digit sliding in
 * from below. Passing 9 to 0 tells the
 * listener's update with this digit's place in its row (the carry); the end of a roll tells its
 * reset.
 */
public class NumberTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private Counter listener;
    /** The digit shown; a blank digit counts as 0. */
    private int currentNum;
    private int pendingSteps;
    private int stepDuration;
    private boolean rolling;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            nextStep();
        }
    };

    public NumberTextSwitcher(Context context) {
        super(context);
        setFactory(this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        textView.setTextColor(Color.parseColor("#FF262A32"));
        textView.setTypeface(DensityUtils.getNumberTypeface(getContext()));
        return textView;
    }

    public void setListener(Counter listener) {
        this.listener = listener;
    }

    public void setShowNum(int num) {
        currentNum = num;
        setCurrentText(String.valueOf(num));
    }

    /**
     * The digit shown; a blank digit counts as 0.
     */
    public int getCurrentTextNum() {
        return currentNum;
    }

    /**
     * Rolls up by steps, spread over duration ms.
     */
    public void roll(int duration, int steps) {
        rollFrom(duration, getCurrentTextNum(), steps);
    }

    /**
     * Rolls up by steps from the digit from; steps asked for while rolling are added on.
     */
    public void rollFrom(int duration, int from, int steps) {
        if (!rolling) {
            setShowNum(from);
        }
        pendingSteps += steps;
        stepDuration = Math.max(16, duration / Math.max(1, steps));
        if (!rolling) {
            rolling = true;
            if (pendingSteps > 0) {
                postDelayed(step, stepDuration);
            } else {
                nextStep();
            }
        }
    }

    private void nextStep() {
        if (pendingSteps <= 0) {
            rolling = false;
            if (listener != null) {
                listener.reset();
            }
            return;
        }
        pendingSteps--;
        currentNum = (currentNum + 1) % 10;
        setCurrentText(String.valueOf(currentNum));
        getCurrentView().startAnimation(slide(1f, 0f));
        if (currentNum == 0 && listener != null && getParent() instanceof ViewGroup) {
            listener.update(((ViewGroup) getParent()).indexOfChild(this));
        }
        postDelayed(step, stepDuration);
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(stepDuration);
        return animation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rolling) {
            removeCallbacks(step);
            postDelayed(step, stepDuration);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
