package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.photoview.PhotoView;
import com.pelrorex.tryfits.common.data.commonDatas.CropResultData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import java.io.FileOutputStream;

import apiserver.Account;

/**
 * Publishing a moment with a picture: the picture goes through the crop screen and the sticker
 * screen, whose StikerAddSuccess brings the crop screen back with its result.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishActionActivityTest {

    private TeamTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TeamTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private File picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(support.context.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    @Test
    public void aCroppedPictureWithAStickerIsPublishedWithTheText() throws Exception {
        Account user = support.user("小美", false);
        support.signIn(user);
        PublishActionActivity publish = Robolectric.buildActivity(PublishActionActivity.class,
                new Intent(support.context, PublishActionActivity.class)).setup().get();

        // The crop screen, as PublishAction starts it for a picture from the gallery.
        publish.startCrop(picture().getPath(), false);
        Intent cropIntent = shadowOf(publish).getNextStartedActivity();
        CropPictureActivity crop = Robolectric.buildActivity(CropPictureActivity.class, cropIntent).setup().get();
        PhotoView photo = crop.findViewById(R.id.touchcontrol);
        // Glide can't decode a local file in this JVM (Robolectric's decoder needs java.io opened to
        // it), so the picture is handed to the view as Glide would.
        Bitmap bitmap = BitmapFactory.decodeFile(cropIntent.getStringExtra("url"));
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photo.setImageDrawable(new BitmapDrawable(crop.getResources(), bitmap));
        waitFor(() -> photo.getWidth() == 320 && photo.getHeight() == 320);
        // The 300x400 picture fills the 320 px square window: its middle 300x300 is cropped.
        assertArrayEquals(new int[]{0, 50, 300, 350}, photo.getCropViewCoordinate());

        // The crop screen then opens the sticker screen on the cropped file (Robolectric's region
        // decoder can't cut it, so the whole picture goes on).
        Intent stikerIntent = new Intent(crop, AddStikerActivity.class)
                .putExtra("file_path", cropIntent.getStringExtra("url")).putExtra("type", 0);
        AddStikerActivity stiker = Robolectric.buildActivity(AddStikerActivity.class, stikerIntent).setup().get();
        ((GPUImageView) stiker.findViewById(R.id.gpu_imageview)).setImage(bitmap);
        stiker.findViewById(R.id.toolbar_end_textview).setEnabled(true);
        stiker.findViewById(R.id.toolbar_end_textview).performClick();

        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent cropResult = shadowOf(crop).getResultIntent();
        CropResultData data = cropResult.getParcelableExtra("CORP_PICTURE_REQUEST");
        assertTrue(data.getCorpUrl().endsWith("_temp_stiker.jpg"));
        assertTrue(new File(data.getCorpUrl()).length() > 0);

        shadowOf(publish).receiveResult(cropIntent, Activity.RESULT_OK, cropResult);
        ((EditText) publish.findViewById(R.id.contentEdit)).setText("今天练腿");
        publish.findViewById(R.id.toolbar_end_textview).performClick();

        waitFor(publish::isFinishing);
        assertEquals("动态发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject moment = support.server.getStore().docs.values().iterator().next();
        assertEquals("今天练腿", moment.get("content").getAsString());
        assertNotNull(moment.get("img").getAsString());
    }
}
