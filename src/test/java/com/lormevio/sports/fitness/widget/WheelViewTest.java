/*
 * Checks that a WheelView given items and setSelection(2) before it is attached scrolls to that
 * item once layout has run.
 */
package com.lormevio.sports.fitness.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void aSelectionMadeBeforeLayoutIsScrolledToOnceLaidOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        wheel.setItems(Arrays.asList("轻快节拍", "动感律动", "舒缓放松"));
        wheel.setSelection(2);
        activity.setContentView(wheel);
        // Idling lets the layout and any work posted for it run.
        shadowOf(Looper.getMainLooper()).idle();
        // Item 2 times a 40 dp row times the density: at density 1.0 that is 80 px, within half a
        // pixel.
        assertEquals(2 * 40 * activity.getResources().getDisplayMetrics().density, wheel.getScrollY(), 0.5f);
    }
}
