/*
 * Checks the sticker editor from start to finish. A 300x300 JPEG is written to the cache and
 * passed in as file_path. A sticker is picked and drawn over the picture, a filter tab is chosen,
 * and saving must post a StikerAddSuccess event that names a new JPEG. SavedPath is an EventBus
 * subscriber that records the posted path. It is registered just before saving, and tearDown
 * unregisters it and takes the controller through pause, stop and destroy.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.eventData.StikerAddSuccess;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The sticker screen: a sticker and a filter chosen, the picture saved as a jpg with the sticker
 * on it, and its path sent on (StikerAddSuccess).
 */
@RunWith(RobolectricTestRunner.class)
public class AddStikerActivityTest {

    /**
     * This subscriber keeps only the most recent successPath it has received.
     */
    public static class SavedPath {
        String path;

        @Subscribe
        public void onSaved(StikerAddSuccess event) {
            path = event.successPath;
        }
    }

    private final SavedPath saved = new SavedPath();
    private ActivityController<AddStikerActivity> controller;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(saved);
        controller.pause().stop().destroy();
    }

    @Test
    public void aStickerAndAFilterAreChosenAndTheJpgIsSavedWithTheSticker() throws Exception {
        // The source picture is solid blue, 300x300, saved as JPEG at quality 90. Its width is
        // checked against the saved file at the end.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        controller = Robolectric.buildActivity(AddStikerActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddStikerActivity.class)
                .putExtra("file_path", file.getPath()).putExtra("type", 0)).setup();
        AddStikerActivity stiker = controller.get();
        // The picture is handed to the view as Glide would (Glide can't decode a local file here).
        ((GPUImageView) stiker.findViewById(R.id.gpu_imageview)).setImage(bitmap);
        View stikerView = stiker.findViewById(R.id.stiker_view);
        // The wait ends once layout has given the sticker view a width of 320. The 320x320 bitmap
        // it is drawn into below depends on that size.
        waitFor(() -> stikerView.getWidth() == 320);

        RecyclerView stickers = stiker.findViewById(R.id.stiker_recyclerview);
        // The sticker list must hold 18 entries before anything is clicked.
        assertEquals(18, stickers.getAdapter().getItemCount());
        // The list is measured and laid out by hand so that child 0 exists as a view to click.
        stickers.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        stickers.layout(0, 0, 320, 100);
        stickers.getChildAt(0).performClick();
        // The first sticker shows over the picture.
        Bitmap shown = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        stikerView.draw(new Canvas(shown));
        assertTrue(shadowOf(shown).getDescription().contains("stiker_new_big_1"));

        ((TabLayout) stiker.findViewById(R.id.stiker_tablayout)).getTabAt(1).select();
        // The second tab brings up the filter row, which fills in asynchronously with 9 entries,
        // and hides the sticker list.
        ViewGroup filters = stiker.findViewById(R.id.filter_linear);
        waitFor(() -> filters.getChildCount() == 9);
        assertEquals(View.GONE, stickers.getVisibility());
        // Clicking filter 3 must select it and clear the selection from filter 0, so only one
        // filter is selected at a time.
        filters.getChildAt(3).performClick();
        assertTrue(filters.getChildAt(3).isSelected());
        assertFalse(filters.getChildAt(0).isSelected());

        // The subscriber is registered only now, so only the event from this save is recorded.
        EventBus.getDefault().register(saved);
        View next = stiker.findViewById(R.id.toolbar_end_textview);
        next.setEnabled(true);
        next.performClick();
        waitFor(stiker::isFinishing);
        // The saved file ends in _temp_stiker.jpg. Its width is 300, the source picture's size,
        // not the 320 used on screen.
        assertTrue(saved.path.endsWith("_temp_stiker.jpg"));
        assertEquals(300, BitmapFactory.decodeFile(saved.path).getWidth());
    }
}
