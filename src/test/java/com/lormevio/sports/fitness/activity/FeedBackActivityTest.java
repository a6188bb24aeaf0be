/*
 * Drives FeedBackActivity under Robolectric. open() starts it with a page url in its extra, and
 * chooseFile() acts as the web page asking for a file by calling the WebView's chrome client
 * directly, keeping whatever the activity hands back in a one-slot array. Each test then answers
 * the gallery request the activity started through the shadow's receiveResult and checks what
 * reached that callback.
 */
package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.lormevio.sports.fitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The feedback page: the url it is given, and the gallery picture it hands to the page's file input.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    /**
     * The url passed in the extra; the first test expects the WebView's last loaded url to equal
     * it exactly, so any rewriting by the activity fails that check.
     */
    private static final String PAGE = "http://127.0.0.1:18080/files/feedback.html";

    @Test
    public void pageLoadsAndAPickedPictureReachesItsFileInput() {
        FeedBackActivity activity = open();
        WebView webView = activity.findViewById(R.id.mWebView);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // A one-slot holder, because the anonymous callback can only capture effectively final
        // variables; it starts null until the callback fires.
        Uri[][] chosen = new Uri[1][];
        chooseFile(webView, chosen);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Any content uri will do: the test only checks that the same uri arrives wrapped in a
        // one-element array.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        assertArrayEquals(new Uri[]{picture}, chosen[0]);
    }

    @Test
    public void aPickWithoutPictureAnswersTheInputWithNothing() {
        FeedBackActivity activity = open();
        // Seeded with an empty array rather than null, so the final assertNull shows that the
        // callback ran and was given null, not that it was never called.
        Uri[][] chosen = {new Uri[0]};
        chooseFile((WebView) activity.findViewById(R.id.mWebView), chosen);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;

        // A RESULT_OK with no data intent is a pick that returned no picture.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);

        assertNull(chosen[0]);
    }

    private static FeedBackActivity open() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, FeedBackActivity.class).putExtra(FeedBackActivity.EXTRA_URL_TAG, PAGE);
        return Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
    }

    /**
     * The file chooser params are passed as null, so these tests rely on the activity starting its
     * pick without reading them.
     */
    private static void chooseFile(WebView webView, final Uri[][] chosen) {
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
    }
}
