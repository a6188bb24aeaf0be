/*
 * Covers two image screens. ImagePreviewActivity pages through a list of picture paths, deletes
 * the current picture through its toolbar menu and an action sheet, and returns the pictures left
 * as its result on back. ImageActivity shows one picture, which a pinch makes larger, a double tap
 * returns to its laid-out scale and a single tap closes. The test builds multi-finger MotionEvents
 * with touch() and reads the scale from the image matrix with zoom(). Controllers are collected so
 * that tearDown can destroy every screen a test opened.
 */
package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.utils.CreateImageItemUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    /**
     * Each test adds its controller here; a test that fails before adding one leaves nothing to
     * tear down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        // The screens leave EventBus.getDefault(), which outlives the test.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aDeletedPictureLeavesThePagerAndTheResult() {
        ArrayList<CreateImageItemUtils.ImageItem> items = new ArrayList<>();
        items.add(new CreateImageItemUtils.ImageItem("/sdcard/a.jpg"));
        items.add(new CreateImageItemUtils.ImageItem("/sdcard/b.jpg"));
        // Opens at position 1, the second of two items, so the title reads 2/2.
        Intent intent = ImagePreviewActivity.createImageIntent(RuntimeEnvironment.getApplication(), 1, items);
        controllers.add(Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup());
        ImagePreviewActivity activity = (ImagePreviewActivity) controllers.get(0).get();
        TextView title = activity.findViewById(R.id.toolbar_mid_textview);
        assertEquals("2/2", title.getText().toString());

        // The menu item is passed straight to the screen's handler, so no toolbar menu needs to be
        // inflated or clicked.
        activity.onToolbarMenuItemClick(new RoboMenuItem(R.id.menu_preview_delete));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.action_sheet_items)).getChildAt(0).performClick();

        ViewPager pager = activity.findViewById(R.id.preview_viewpager);
        // Deleting position 1 leaves only a.jpg.
        assertEquals(1, pager.getAdapter().getCount());
        // Back sets the result with the remaining list; the result intent is read from the shadow.
        activity.onBackPressed();
        ArrayList<CreateImageItemUtils.ImageItem> left = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra(ImagePreviewActivity.KEY_IMAGE_LIST);
        assertEquals(1, left.size());
        assertEquals("/sdcard/a.jpg", left.get(0).getPath());
    }

    /** A finger gesture on the image, at the times given, the fingers along one line. */
    private static MotionEvent touch(long down, long time, int action, float... xs) {
        // Pointer ids equal the index, so each x keeps the same id across the events of one
        // gesture and each finger can be tracked from event to event.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            // All fingers share y = 200, so the span between them is just their x distance.
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the coords come meta state 0, button state 0, x and y precision 1, device id 0,
        // edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(down, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static float zoom(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // MSCALE_X is the matrix's horizontal scale, used here as the zoom level.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void theFullScreenImageZoomsAndClosesOnATap() {
        // Only the view's image matrix is read, never the picture's content.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putExtra("Image.Tag", "http://127.0.0.1:1/a.png");
        controllers.add(Robolectric.buildActivity(ImageActivity.class, intent).setup());
        ImageActivity activity = (ImageActivity) controllers.get(0).get();
        ImageView image = activity.findViewById(R.id.touchImageView);
        // Idling the looper lets the view lay out and fit the image before the starting scale is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        float fitted = zoom(image);

        // Two fingers spread apart: the picture grows.
        long t = SystemClock.uptimeMillis();
        // Puts pointer index 1 into the action bits: the shift is 8, giving 256, which survives
        // the 0xff00 mask, so POINTER_DOWN and POINTER_UP name the second finger.
        int second = MotionEvent.ACTION_POINTER_INDEX_MASK & (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        image.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 70));
        // The fingers start 180 apart (70 and 250), and the moves widen the gap to 220, 260 and
        // 300, a spread ratio of about 1.67 against the 1.2 the assertion needs.
        image.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, 70, 250));
        image.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, 50, 270));
        image.dispatchTouchEvent(touch(t, t + 30, MotionEvent.ACTION_MOVE, 30, 290));
        image.dispatchTouchEvent(touch(t, t + 40, MotionEvent.ACTION_MOVE, 10, 310));
        image.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_POINTER_UP | second, 10, 310));
        image.dispatchTouchEvent(touch(t, t + 60, MotionEvent.ACTION_UP, 10));
        assertTrue(zoom(image) > fitted * 1.2f);

        // A double tap puts it back as it was laid out.
        t += 1000;
        image.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 160));
        image.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, 160));
        // The second down comes 120 ms after the first, within the platform's double-tap timeout,
        // so the pair is read as a double tap.
        image.dispatchTouchEvent(touch(t + 120, t + 120, MotionEvent.ACTION_DOWN, 160));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        image.dispatchTouchEvent(touch(t + 120, t + 170, MotionEvent.ACTION_UP, 160));
        // A double tap restores the fitted scale to within 0.001.
        assertEquals(fitted, zoom(image), 0.001f);
        // Waiting 400 ms, past the double-tap timeout, shows that the double tap is not also taken
        // as a single tap that would close the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(activity.isFinishing());

        // One tap closes it.
        t += 1000;
        image.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 160));
        image.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, 160));
        // The close is checked only after 400 ms, past the double-tap timeout, when a lone tap can
        // no longer become a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(activity.isFinishing());
    }
}
