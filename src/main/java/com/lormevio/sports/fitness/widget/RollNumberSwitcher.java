/*
 * Shows a number as a centered row of NumberTextSwitcher digit views, rebuilt from scratch by each
 * setNumber call from a starting value and an amount to roll by. Only the rightmost digit is
 * started. Each digit gets a Counter listener whose update advances the digit to its left by one
 * step, so carries move leftward one place at a time. A reset whose count matches the last index
 * is passed on to the outer listener set through setListener.
 */
package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.lormevio.sports.fitness.listener.Counter;

import java.util.ArrayList;

public class RollNumberSwitcher extends LinearLayout {

	public RollNumberSwitcher(Context context) {
		this(context, null);
	}

	public RollNumberSwitcher(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RollNumberSwitcher(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	void init(Context context){
		setGravity(Gravity.CENTER);
	}

	/**
	 * animDuration caps the rightmost digit's roll time in ms. reductionDuration is the ms per
	 * unit of to for that roll and the time of each one-step carry roll.
	 */
	int animDuration = 1200;
	int reductionDuration = 250;
	int defaultRollCount = 8;
	/**
	 * Digit views from left to right, in the same order as the children, so a Counter index can
	 * look up the matching switcher.
	 */
	ArrayList<NumberTextSwitcher> switchers = new ArrayList<>();
	Counter listener;

	public void setAnimDuration(int animDuration) {
		this.animDuration = animDuration;
	}

	public void setReductionDuration(int reductionDuration) {
		this.reductionDuration = reductionDuration;
	}

	public void setDefaultRollCount(int defaultRollCount) {
		this.defaultRollCount = defaultRollCount;
	}

	public void setListener(Counter listener) {
		this.listener = listener;
	}

	/**
	 * Clears the previous digits first, so a null from or to leaves the view empty.
	 */
	public void setNumber(Integer from, Integer to) {
		removeAllViews();
		switchers.clear();
		if(from == null || to == null)
			return;

		int fromSize = from.toString().toCharArray().length;
		// Places for the sum too, so a carry out of the leftmost digit has a place: 9 + 1 shows 10.
		int toSize = Math.max(to.toString().toCharArray().length, String.valueOf(from + to).length());

		// Example: from 12 and to 3 give fromSize 2 and toSize 2 (the sum 15 has two digits), so
		// there is one place per digit of from. From 95 and to 7 give toSize 3 from the sum 102,
		// so the else branch shows "", "9", "5".
		if(fromSize >= toSize){
			char[] fromChars = from.toString().toCharArray();
			for (int i = 0; i < fromChars.length; i++) {
				int k = fromChars[i] - '0';
				NumberTextSwitcher switcher  = new NumberTextSwitcher(getContext());
				switcher.setShowNum(k);
				addDigit(to, i == fromChars.length - 1, i, switcher);
			}
		}else{
			// When to has more digits, from's digits are right-aligned and the leading places
			// start blank: from 5 and to 123 give "", "", "5".
			char[] fromChars = from.toString().toCharArray();
			char[] toChars = to.toString().toCharArray();
			for (int i = 0; i < toSize; i++) {

				NumberTextSwitcher switcher  = new NumberTextSwitcher(getContext());
				if(i >= toSize - fromSize){
					int k = fromChars[i - (toSize - fromSize)] - '0';
					switcher.setShowNum(k);
				}else {
					switcher.setCurrentText("");
				}
				addDigit(to, i == toSize - 1, i, switcher);
			}
		}
	}

	private void addDigit(Integer to, boolean b, final int i, NumberTextSwitcher switcher) {
		if(b){
			// The roll time is to times reductionDuration, capped at animDuration: with the
			// defaults, to 3 gives 750 ms and to 10 gives 1200 ms.
			switcher.roll(to * reductionDuration > animDuration ? animDuration : to * reductionDuration, to);
		}
		switcher.setListener(new Counter(i) {
			@Override
			public void update(int count) {
				// Steps to the switcher left of count and advances it by one. Indexes beyond the
				// list are ignored.
				count--;
				if(count >= 0 && count < switchers.size()){
					int curTextNum = switchers.get(count).getCurrentTextNum();
					switchers.get(count).rollFrom(reductionDuration, curTextNum, 1);
				}
			}

			@Override
			public void reset() {
				if(count == switchers.size() - 1 && listener != null){
					listener.reset();
				}
			}
		});
		switchers.add(switcher);
		addView(switcher);
	}
}
