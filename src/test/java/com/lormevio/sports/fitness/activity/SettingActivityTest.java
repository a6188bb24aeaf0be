package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.zxing.activity.MipcaActivityCapture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings as the host opens it: clearing the cache, and a scanned QR code that lands on its page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private HomeTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
        // Granted up front so the QR row can reach the scanner without a permission request in
        // between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void clearCacheEmptiesTheLocalData() {
        AppDatabase.getInstance(support.context).saveSearchRecord("跑步");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.findViewById(R.id.cacheView).performClick();

        HomeTestSupport.waitFor(() -> "清除缓存完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppDatabase.getInstance(support.context).getSearchRecords().isEmpty());
    }

    @Test
    public void scannedCodeIsPostedAndItsPageOpens() throws Exception {
        // The link wraps a URL on the test server, so both the opened page and the recorded scan
        // point back to it.
        String link = "try://link?url=" + support.server.getBaseUrl() + "/files/agreement.html";
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.findViewById(R.id.qrCodeView).performClick();
        HomeTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Robolectric records a for-result start in the plain started list as well, and this call
        // pops that entry. The later wait then only sees the page opened after the scan.
        shadowOf(activity).getNextStartedActivity();
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        assertEquals(link, scanner.decodeFrame(qrImage(link)));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Hands the scanner's result intent back as though the scanner had finished with
        // RESULT_OK.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());

        HomeTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(link, opened.getDataString());
        assertEquals(WebActivity.class.getName(),
                support.context.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        assertEquals(link, support.server.getStore().scans.get(0).get("code").getAsString());
    }

    /**
     * Renders the text as a 300 by 300 QR code, painting each set module black and every other
     * pixel white, so decodeFrame has a real image to read.
     */
    private static Bitmap qrImage(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
