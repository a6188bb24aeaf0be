/*
 * Opens the body report score screen with a report built by BodyTestServer.report(0.2) and checks
 * the BMI, body fat and BMI label it shows. It then shares the report: the share captures the
 * scroll view's whole content as one bitmap, not only the visible part, opens the share dialog,
 * and after the chat option is tapped, shows a success toast.
 */
package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.ShareDialog;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

    private BodyTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new BodyTestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theReportIsSharedAsOneLongScreenshot() throws Exception {
        BodyReport report = BodyTestServer.report(0.2);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class,
                new android.content.Intent(app, ScoreActivity.class).putExtra(ScoreActivity.EXTRA_BODY_REPORT, report)).setup().get();
        assertEquals("22.9", ((TextView) activity.findViewById(R.id.bmiTv)).getText().toString());
        assertEquals("20", ((TextView) activity.findViewById(R.id.bodyfatTv)).getText().toString());
        assertEquals("正常", ((TextView) activity.findViewById(R.id.bmiDescTv)).getText().toString());

        activity.findViewById(R.id.shareView).performClick();
        // The share dialog is awaited because it can appear after the click returns. The
        // screenshot is only read once the dialog is up.
        BodyTestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);

        ScrollView scrollView = activity.findViewById(R.id.mScrollView);
        // The private screenshot field is read by reflection. Its height equals that of the scroll
        // view's single child, the full content, and exceeds the scroll view's own height, so it
        // is one long image.
        Bitmap screenshot = ReflectionHelpers.getField(activity, "screenshot");
        assertEquals(scrollView.getChildAt(0).getHeight(), screenshot.getHeight());
        assertTrue(screenshot.getHeight() > scrollView.getHeight());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The chat share reports success by a toast, which is awaited since it arrives later.
        dialog.findViewById(R.id.share_wechat).performClick();
        BodyTestServer.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
