package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.photoview.PhotoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The crop window takes the chosen ratio (the 1:1 crop and the sticker screen's result coming back
 * are in PublishActionActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CropPictureActivityTest {

    private ActivityController<CropPictureActivity> controller;

    @After
    public void tearDown() {
        // The screen leaves EventBus.getDefault(), which outlives the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void theSixteenByNineButtonNarrowsTheWindowToThatRatio() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        controller = Robolectric.buildActivity(CropPictureActivity.class,
                CropPictureActivity.newIntent(RuntimeEnvironment.getApplication(), file.getPath(), false)).setup();
        CropPictureActivity crop = controller.get();
        PhotoView photo = crop.findViewById(R.id.touchcontrol);
        // The picture is handed to the view as Glide would (Glide can't decode a local file here).
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photo.setImageDrawable(new BitmapDrawable(crop.getResources(), bitmap));
        waitFor(() -> photo.getWidth() == 320 && photo.getHeight() == 320);

        crop.findViewById(R.id.sixteen_more_than_nine).performClick();
        waitFor(() -> photo.getHeight() == 180);
        assertFalse(crop.findViewById(R.id.sixteen_more_than_nine).isEnabled());
        assertTrue(crop.findViewById(R.id.one_more_than_one).isEnabled());
        // The 300 px wide picture fills the 320x180 window: a 16:9 band of it is cropped.
        int[] rect = photo.getCropViewCoordinate();
        assertEquals(300, rect[2] - rect[0]);
        assertEquals(300 * 9 / 16, rect[3] - rect[1], 2);
        // (Cutting that band out needs BitmapRegionDecoder.decodeRegion(rect, null), which
        // Robolectric's stand-in can't do without options, so the submit isn't tried here.)
    }
}
