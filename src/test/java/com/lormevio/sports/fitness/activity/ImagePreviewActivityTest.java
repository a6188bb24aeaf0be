package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.utils.CreateImageItemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    @Test
    public void aDeletedPictureLeavesThePagerAndTheResult() {
        ArrayList<CreateImageItemUtils.ImageItem> items = new ArrayList<>();
        items.add(new CreateImageItemUtils.ImageItem("/sdcard/a.jpg"));
        items.add(new CreateImageItemUtils.ImageItem("/sdcard/b.jpg"));
        Intent intent = ImagePreviewActivity.createImageIntent(RuntimeEnvironment.getApplication(), 1, items);
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.toolbar_mid_textview);
        assertEquals("2/2", title.getText().toString());

        activity.onToolbarMenuItemClick(new RoboMenuItem(R.id.menu_preview_delete));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.action_sheet_items)).getChildAt(0).performClick();

        ViewPager pager = activity.findViewById(R.id.preview_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        activity.onBackPressed();
        ArrayList<CreateImageItemUtils.ImageItem> left = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra(ImagePreviewActivity.KEY_IMAGE_LIST);
        assertEquals(1, left.size());
        assertEquals("/sdcard/a.jpg", left.get(0).getPath());
    }

    @Test
    public void theFullScreenImageClosesOnATap() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putExtra("Image.Tag", "http://127.0.0.1:1/a.png");
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        activity.findViewById(R.id.touchImageView).performClick();
        assertTrue(activity.isFinishing());
    }
}
