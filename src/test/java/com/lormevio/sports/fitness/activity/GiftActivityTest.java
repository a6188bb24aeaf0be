/*
 * Opens GiftActivity with one gift that Gson parses from JSON and passes as a parcelable list
 * extra. It then walks the two stages: first the pool title and the open button, and then, once
 * opened, the gift's details, whose button finishes the screen. The result code is read from the
 * shadow after finish() has been called.
 */
package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.ActivityGiftModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GiftActivityTest {

    @Test
    public void revealsThePoolThenTheGiftAndReturnsOk() {
        // Only the pool and gift titles and descriptions are given; Gson leaves the other
        // ActivityGiftModel fields at their defaults.
        ArrayList<ActivityGiftModel> gifts = new Gson().fromJson("[{\"poolTitle\":\"训练宝箱\",\"poolDesc\":\"打开看看\","
                + "\"giftTitle\":\"运动毛巾\",\"giftDesc\":\"速干\"}]", new TypeToken<ArrayList<ActivityGiftModel>>() {
        }.getType());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftActivity.class)
                .putParcelableArrayListExtra("GIGTMODEL_LIST", gifts);
        GiftActivity activity = Robolectric.buildActivity(GiftActivity.class, intent).setup().get();
        // Before the gift is opened, the title shows poolTitle.
        assertEquals("训练宝箱", ((TextView) activity.findViewById(R.id.gift_get_title)).getText().toString());

        activity.findViewById(R.id.gift_get_button).performClick();
        // Opening hides the pool container and fills the detail name from giftTitle.
        assertEquals(View.GONE, activity.findViewById(R.id.gift_get_container).getVisibility());
        assertEquals("运动毛巾", ((TextView) activity.findViewById(R.id.gift_have_detail_name)).getText().toString());

        // This button only finishes the screen; the result is read after the explicit finish()
        // below.
        activity.findViewById(R.id.gift_hava_detail_button).performClick();
        assertTrue(activity.isFinishing());
        // Robolectric's back press finishes without the screen's finish(); every exit goes
        // through it on a phone.
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
