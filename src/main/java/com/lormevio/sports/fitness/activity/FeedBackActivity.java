/*
 * Hosts a web page in a WebView and keeps navigation inside the view. It loads the intent's URL by
 * GET, or by POST when post data is given. JavaScript and content access are on, file access is
 * off, and each page title replaces the toolbar title. When the page asks for a file,
 * openImagePicker starts the system image picker and onActivityResult hands the chosen Uri, or
 * null, back to the stored callback. The back key walks the WebView history before it closes the
 * screen.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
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

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class FeedBackActivity extends AbsMVVMBaseActivity<BaseViewModel> {

	/**
	 * Intent keys shared by start and initData.
	 */
	public static final String EXTRA_URL_TAG = "URL_TAG";
    public static final String EXTRA_URL_POST_DATA = "URL_POST_DATA";
    private String url, postData;
	@BindView(R.id.commonView)
	CommonView commonView;
    @BindView(R.id.mWebView)
    WebView mWebView;
    /**
     * Worked out once when the class loads, and decides below whether mixed-content mode is set.
     */
    private static final boolean IS_LOLLIPOP_OR_ABOVE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /**
     * Request code used by openImagePicker and matched in onActivityResult; results with any other
     * code are ignored there.
     */
    private int requestCode = 1;
    //4.4及以下
    private ValueCallback<Uri> filePathCallback = null;
    //5.0及以上
    private ValueCallback<Uri[]> filePathCallbackLollipop = null;


	@Override
	protected int getLayoutId() {
		return R.layout.activity_web_main_layout;
	}

	@Override
	protected String getPageTitle() {
		return "意见反馈";
	}

	@Override
	protected void initData() {
        url = getIntent().getStringExtra(EXTRA_URL_TAG);
        postData = getIntent().getStringExtra(EXTRA_URL_POST_DATA);
        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = mWebView.getSettings();
        //让WebView能够执行javaScript
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptEnabled(true);
        //设置为false,能够显示与前端完全相同的大小
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        //不允许网页访问本地文件
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        //让js 可以弹出新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //加入可以自定义的处理WebView的事件监听器,当网页栏不为空的时候动态改变标题栏目
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (title!= null) {
                    setTitle(title);
                }
            }
            // For Android >= 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                //上传文件
                filePathCallbackLollipop = filePathCallback;
                // The callback is kept until onActivityResult answers it, and returning true tells
                // the WebView that the chooser is handled here.
                openImagePicker();
                return true;
            }
        });
        if (IS_LOLLIPOP_OR_ABOVE) {
            //允许加载http的图片
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            //设置此属性避免进入外部浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs with this scheme are handed to whatever installed app handles them through
                // ACTION_VIEW, and if none exists the tap is dropped. Every other URL loads in
                // this WebView, and returning true in both cases stops the WebView from handling
                // the URL on its own.
                if (url.startsWith("weixin://")){
                    Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 未安装对应应用
                    }
                }else{
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The content view appears one second after the page finishes, on the main thread.
                // The timer is registered with the activity's disposables.
                addDisposable(Flowable.timer(1000L, TimeUnit.MILLISECONDS).subscribeOn
                        (Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        commonView.showContent();

                    }
                }));
            }
        });

        // Null or empty post data falls back to a plain load. Otherwise the string is encoded with
        // the platform default charset and posted, with DOM storage switched on for that case.
        if (postData != null && !postData.equals("")) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.postUrl(url, postData.getBytes());
        } else {
            mWebView.loadUrl(url);
        }
	}

    /**
     * 选择图片后返回
     */
    @Override
    protected void onActivityResult(int resultRequestCode, int resultCode, Intent intent) {
        super.onActivityResult(resultRequestCode, resultCode, intent);
        if (resultRequestCode == requestCode) {
            // No callback is waiting for a result, so there is nothing to answer.
            if (filePathCallback == null && filePathCallbackLollipop == null) {
                return;
            }
            if (resultCode != Activity.RESULT_OK) {
                // 此处webView必须给出反馈 否则input无法再次点击
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop.onReceiveValue(null);
                    filePathCallbackLollipop = null;
                }
            }
            // On success the Uri comes from the returned intent. The array callback gets null when
            // no Uri came back, and each callback is cleared after one answer so that a later
            // result cannot reach it.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                if (intent != null) {
                    uri = intent.getData();
                }
                if (filePathCallback != null && uri != null) {
                    filePathCallback.onReceiveValue(uri);
                    filePathCallback = null;
                }
                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop.onReceiveValue(uri == null ? null : new Uri[]{uri});
                    filePathCallbackLollipop = null;
                }
            }
        }
    }

    //重写返回键
    @Override
    public void onBackPressed() {
        // Back first goes through the WebView's history and leaves the screen only when no earlier
        // page is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 打开系统图片选择
     */
    private void openImagePicker() {
        // ACTION_GET_CONTENT with an image MIME type lets the user pick from any app that supplies
        // images; the result returns to onActivityResult under requestCode.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, requestCode);
    }

    public static void start(Context context, String url, String postData) {
        final Intent intent = new Intent(context, FeedBackActivity.class);
        intent.putExtra(EXTRA_URL_TAG, url);
        intent.putExtra(EXTRA_URL_POST_DATA, postData);
        context.startActivity(intent);
    }

    @Override
    protected BaseViewModel createViewModel() {
        // Returns null, because this screen talks to no presenter and all its data flow goes
        // through the WebView.
        return null;
    }
}
