package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.utils.TokenStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A try://link with auth gets a web token from the server and opens the page with it as a cookie;
 * the token goes to the app's own server alone, and the link opens web pages alone.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private HomeTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void linkWithAuthOpensWithTheWebTokenCookie() {
        // A page served by the in-process server, so its host is the app's own.
        String page = support.server.getBaseUrl() + "/files/agreement.html";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("try://link?url=" + page + "&auth=true"));
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        WebView webView = activity.findViewById(R.id.mWebView);

        // The cookie is read only after the WebView has loaded the page.
        HomeTestSupport.waitFor(() -> page.equals(shadowOf(webView).getLastLoadedUrl()));
        String cookie = CookieManager.getInstance().getCookie(page);
        // Keeps the cookie's webToken value, up to the next semicolon.
        String webToken = cookie.replaceAll(".*webToken=([^;]*).*", "$1");
        assertTrue(cookie, webToken.length() > 0);
        // The web token must differ from the app's session token, so the session token is not what
        // goes into the cookie.
        assertNotEquals(TokenStore.getInstance(support.context).getToken(), webToken);
    }

    @Test
    public void anOutsideHostGetsNoWebTokenAndAFileLinkIsRefused() {
        String page = "http://elsewhere.example/promo.html";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("try://link?url=" + page + "&auth=true"));
        WebView webView = Robolectric.buildActivity(WebActivity.class, link).setup().get().findViewById(R.id.mWebView);
        HomeTestSupport.waitFor(() -> page.equals(shadowOf(webView).getLastLoadedUrl()));
        // A page on another host is still loaded, but no cookie is set for it.
        assertNull(CookieManager.getInstance().getCookie(page));

        Intent file = new Intent(Intent.ACTION_VIEW, Uri.parse("try://link?url=file:///data/local/tmp/page.html"));
        // A file: URL makes the screen finish during setup instead of loading the page.
        assertTrue(Robolectric.buildActivity(WebActivity.class, file).setup().get().isFinishing());
    }
}
