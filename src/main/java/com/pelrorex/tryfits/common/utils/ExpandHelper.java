/*
 * Animates a view's layout height over 300 ms. expand shows the view and grows it from 0 to the
 * height given at construction; collapse shrinks it from its current height to 0, then sets it
 * GONE. Each call starts a new animator without cancelling earlier ones, so overlapping calls can
 * write the same view's height at once.
 */
package com.pelrorex.tryfits.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens and closes the questionnaire's panels: a panel grows from nothing to the given height and
 * shrinks back, and is GONE once closed.
 */
public class ExpandHelper {

    private static final long DURATION = 300;

    private final int height;

    public ExpandHelper(int height) {
        this.height = height;
    }

    public void expand(View view) {
        view.setVisibility(View.VISIBLE);
        // Always starts from 0, whatever the current height, so expanding a panel that is already
        // open makes it jump to zero first.
        animateHeight(view, 0, height, false);
    }

    public void collapse(View view) {
        // getHeight is the laid-out size; it is 0 before layout, in which case the view is simply
        // hidden at the end.
        animateHeight(view, view.getHeight(), 0, true);
    }

    private void animateHeight(final View view, int from, int to, final boolean hideAtEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Needs non-null layout params, so the view must already be in a parent layout.
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only collapse hides the view. After expand, the height stays fixed at the given
                // pixel value rather than returning to wrap_content.
                if (hideAtEnd) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }
}
