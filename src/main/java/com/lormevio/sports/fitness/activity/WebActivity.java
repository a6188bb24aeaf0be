/*
 * Opens a web page in a WebView, taken either from a URL extra or from an incoming link whose host
 * is "link". A link may ask for authentication. The page then loads only after the view model
 * returns an access token, which is stored as a webToken cookie for the page's host. A loading
 * overlay stays up until a second after a page finishes. If a token was used, session cookies are
 * removed when the screen is destroyed. Navigation stays inside the WebView, and the back key
 * walks its history.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.WebPresenter;
import com.pelrorex.tryfits.common.data.ResponseDatas.AccessTokenResponse;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.RxSchedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.util.concurrent.TimeUnit;

public class WebActivity extends AbsMVVMBaseActivity {
    public static final String URL_TAG = "URL_TAG";
    private static final String TAG4 = "WebActivity";
    /**
     * Selects the API 21 cookie and mixed-content calls; older versions fall back to
     * CookieSyncManager.
     */
    private static final boolean IS_LOLLIPOP_OR_LATER = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    @BindView(R.id.mWebView)
    WebView mWebView;
    @BindView(R.id.commonView)
    CommonView commonView;

    /**
     * Only the incoming-link path can set this. start never does, so screens it opens load without
     * a token.
     */
    private boolean needsAuth = false;
    private String url;


    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    protected WebPresenter newViewModel() {
        return new WebPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void initData() {
        // A URL extra is overwritten by the link's url parameter when the intent carries such a
        // link.
        url = getIntent().getStringExtra(URL_TAG);
        Uri data = getIntent().getData();
        if (data != null && "link".equals(data.getHost())) {
            url = data.getQueryParameter("url");
            // A link from outside opens web pages alone, and the web token goes to this app's server
            // alone.
            String scheme = url == null ? null : Uri.parse(url).getScheme();
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                finish();
                return;
            }
            String auth = data.getQueryParameter("auth");
            if (auth != null) {
                // Both conditions must hold: auth must parse as true (parseBoolean ignores case,
                // and any other text gives false), and the page host must equal the API base URL
                // host. For example, auth=true with a page on another host leaves needsAuth false.
                needsAuth = Boolean.parseBoolean(auth) && TextUtils.equals(Uri.parse(url).getHost(),
                        Uri.parse(ApiUrls.getInstance().getBaseUrl()).getHost());
            }
        }
        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = mWebView.getSettings();
        // Network images are allowed and load automatically.
        settings.setBlockNetworkImage(false);
        // 设置支持javascript
        settings.setJavaScriptEnabled(true);
        // 设置缩放
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // 隐藏webview 缩放按钮
        settings.setDisplayZoomControls(false);

        // File URLs and file-based cross-origin access stay off, while content provider URLs
        // remain allowed.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        //允许js 弹出窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置自动加载图片
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Each load goes to the network without using the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Pages with no title keep the current toolbar title.
                if (null != title) {
                    setToolbarTitle(title);
                }
            }
        });
        if (IS_LOLLIPOP_OR_LATER) {
            // Compatibility mode lets a secure page load some insecure content, such as images, as
            // the WebView decides.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this WebView and true is returned, so no other app is asked
                // to open it.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The overlay stays up for one second after each finished page; each page adds
                // another timer to the disposables.
                addDisposable(Flowable.timer(1000L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                commonView.showContent();
                            }
                        }));
            }
        });
        loadContent();
    }

    /**
     * Chooses the token path or a direct load from needsAuth, which initData settles first.
     */
    public void loadContent() {
        if (needsAuth) {
            loadWithToken();
        } else {
            loadUrl();
        }
    }

    private void loadUrl() {
        mWebView.loadUrl(url);
    }

    private void setWebToken(String accessToken) {
        // The sync manager must exist before getInstance().sync() is used on older versions.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Logs only whether a cookie exists, never its value.
        LogUtils.log(TAG4, "新增之前的cookies：" + (cookieManager.getCookie(url) != null));

        // For token T and page host h the cookie reads "webToken=T;Domain=h;path=/". With no
        // expiry it is a session cookie.
        String domain = URI.create(url).getHost();
        StringBuilder sb = new StringBuilder();
        sb.append("webToken=").append(accessToken).append(";");
        sb.append("Domain=").append(domain).append(";");
        sb.append("path=/");
        if (IS_LOLLIPOP_OR_LATER) {
            String cookie = sb.toString();
            CookieResultCallback callback = new CookieResultCallback(domain);
            // From API 21 the cookie is set asynchronously with a callback that logs the result,
            // and flush writes it to storage.
            cookieManager.setCookie(url, cookie, callback);
            cookieManager.flush();
        } else {
            cookieManager.setCookie(url, sb.toString());
            CookieSyncManager.getInstance().sync();
        }
        LogUtils.log(TAG4, "添加后在cookies：" + (cookieManager.getCookie(url) != null));
    }

    private void loadWithToken() {
        // Reload asks for a new token, whose data event then sets the cookie and loads the page.
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((WebPresenter) viewModel).requestAccessToken();
            }
        });

        // Replaces the view model from createViewModel, so the subscriptions and the request use
        // one instance.
        viewModel = newViewModel();
        addDisposable(((WebPresenter) viewModel).getLoadingObservable().observeOn(RxSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) throws Exception {
                switch (loadingEvent.type) {
                    case 1:// 加载页面
                        if (loadingEvent.loading) {
                            commonView.showLoading();
                        }
                        break;
                }
            }
        }));

        addDisposable(((WebPresenter) viewModel).getErrorObservable().observeOn(RxSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent errorEvent) throws Exception {
                switch (errorEvent.type) {
                    case 1:// 加载页面
                        // Code -2 shows the network error state; other codes show the server
                        // message.
                        if (-2 == errorEvent.code) {
                            commonView.showNetError();
                        } else {
                            commonView.showMessage("" + errorEvent.message);
                        }
                        break;
                }
            }
        }));

        addDisposable(((WebPresenter) viewModel).getDataObservable().observeOn(RxSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) throws Exception {
                switch (dataEvent.type) {
                    case 1://加载页面

                        AccessTokenResponse tokenResponse = (AccessTokenResponse) dataEvent.data;
                        // The cookie is set before the load so that the first request carries it.
                        setWebToken(tokenResponse.getToken());
                        loadUrl();

                        break;
                }
            }
        }));
        // Asked once the screen listens: the view model's events are not kept for later subscribers.
        ((WebPresenter) viewModel).requestAccessToken();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history before leaving the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Only screens that set a token clear cookies. removeSessionCookies drops every
            // session cookie, including webToken, since it has no expiry.
            if (needsAuth) {
                CookieManager cookieManager = CookieManager.getInstance();
                if (cookieManager != null) {
                    cookieManager.setAcceptCookie(true);
                    if (IS_LOLLIPOP_OR_LATER) {
                        cookieManager.removeSessionCookies(new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {
                                logCookie((Boolean) value);
                            }

                            public void logCookie(Boolean booleanVal) {
                                LogUtils.log(TAG4, "Boolean = " + booleanVal);
                            }
                        });
                    } else {
                        cookieManager.removeSessionCookie();
                    }
                    LogUtils.log(TAG4, "清除后的 cookies：" + (cookieManager.getCookie(url) != null));
                }
            }
            // The WebView is detached from its parent before destroy, and the field is cleared so
            // the null check skips this block on a second call.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            parent.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected String getPageTitle() {
        return "Web链接页";
    }

    /**
     * Only the URL extra is set, so the page opens without a token.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(URL_TAG, url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_main_layout;
    }

    /**
     * Logs the result of an asynchronous setCookie together with the cookie's domain.
     */
    class CookieResultCallback implements ValueCallback {
        String domain;

        public CookieResultCallback(String domain) {
            this.domain = domain;
        }

        @Override
        public void onReceiveValue(Object value) {
            logCookie((Boolean) value);
        }

        public void logCookie(Boolean booleanVal) {
            LogUtils.log(TAG4, domain + "：" + booleanVal);
        }
    }
}
