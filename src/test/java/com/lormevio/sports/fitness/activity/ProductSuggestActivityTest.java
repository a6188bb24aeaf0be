/*
 * Opens the suggestion screen against the test server and checks what reaches the server's
 * feedback store. pick() feeds pictures in through onActivityResult and waits for the picture grid
 * to grow. The store is read after the confirm dialog shows, or after the main looper has idled.
 */
package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A suggestion, its text and two gallery pictures, is stored by the server; an empty one is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductSuggestActivityTest {

    private HomeTestSupport support;
    private ProductSuggestActivity activity;

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
        activity = Robolectric.buildActivity(ProductSuggestActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void suggestionWithTwoPicturesIsStored() throws Exception {
        ((EditText) activity.findViewById(R.id.product_suggest_content)).setText("希望增加夜跑路线");
        pick(picture("a.jpg"));
        pick(picture("b.jpg"));

        activity.findViewById(R.id.product_suggest_commit).performClick();

        // The confirm dialog is the sign that the commit has finished, so the store is read only
        // after it shows.
        HomeTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        JsonObject stored = support.server.getStore().feedback.get(0);
        assertEquals("希望增加夜跑路线", stored.get("content").getAsString());
        assertEquals(2, stored.getAsJsonArray("images").size());
    }

    @Test
    public void emptySuggestionIsNotSent() {
        activity.findViewById(R.id.product_suggest_commit).performClick();
        // Runs what the click queued on the main looper before the store is checked for an empty
        // list.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(support.server.getStore().feedback.isEmpty());
    }

    private void pick(Uri picture) {
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        int before = grid.getAdapter().getItemCount();
        // The pick result goes straight to onActivityResult with the screen's own request code and
        // RESULT_OK, as a gallery pick would return it.
        activity.onActivityResult(ProductSuggestActivity.REQUEST_CODE_PICK_IMAGE, Activity.RESULT_OK, new Intent().setData(picture));
        // The count is taken before the result, so each pick waits for exactly one more item; a
        // grid holding 1 must reach 2.
        HomeTestSupport.waitFor(() -> grid.getAdapter().getItemCount() == before + 1);
    }

    private Uri picture(String name) throws Exception {
        // Each picture is a small file in the activity's cache directory, handed over as a file
        // Uri.
        File file = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        out.close();
        return Uri.fromFile(file);
    }
}
