/*
 * Builds a RollNumberSwitcher in a bare Activity, starts a roll with setNumber(from, to), advances
 * the main looper and reads the digit each NumberTextSwitcher child shows. The expected values
 * show the second argument being added to the first: 19 and 1 give 20, 9 and 1 give 10 with a new
 * place, and 5 and 123 give 128.
 */
package com.lormevio.sports.fitness.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RollNumberSwitcherTest {

    private static String roll(int from, int to) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RollNumberSwitcher switcher = new RollNumberSwitcher(activity);
        activity.setContentView(switcher);
        switcher.setNumber(from, to);
        // Each step of a roll is posted when the one before runs: the clock moves in small steps.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return shown(switcher);
    }

    /** The digits the switcher shows now. */
    public static String shown(RollNumberSwitcher switcher) {
        StringBuilder shown = new StringBuilder();
        // Children are read in order, the highest place first, as "20" shows.
        for (int i = 0; i < switcher.getChildCount(); i++) {
            shown.append(((TextView) ((NumberTextSwitcher) switcher.getChildAt(i)).getCurrentView()).getText());
        }
        return shown.toString();
    }

    @Test
    public void carriesReachTheFirstDigitAndANewPlace() {
        assertEquals("20", roll(19, 1));
        assertEquals("10", roll(9, 1));
        assertEquals("128", roll(5, 123));
    }
}
