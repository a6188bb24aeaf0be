package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;

/**
 * The state cover of a page: loading, a network or server error with a retry button, an empty
 * list or a message. showContent hides it so the page's own content shows.
 */
public class CommonView extends FrameLayout {

    private ProgressBar progressBar;
    private TextView messageView;
    private TextView retryView;
    private ReloadListener reloadListener;

    public CommonView(Context context) {
        this(context, null);
    }

    public CommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.widgets_page_bg));
        // Touches stop here so the content underneath can't be used while the cover shows.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_common_view, this, true);
        progressBar = (ProgressBar) findViewById(R.id.common_view_progress);
        messageView = (TextView) findViewById(R.id.common_view_message);
        retryView = (TextView) findViewById(R.id.common_view_retry);
        retryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reloadListener != null) {
                    reloadListener.onReload();
                }
            }
        });
    }

    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public void showLoading() {
        show(true, getResources().getString(R.string.common_view_loading), false);
    }

    public void showContent() {
        setVisibility(GONE);
    }

    public void showNetError() {
        show(false, getResources().getString(R.string.common_view_net_error), true);
    }

    /**
     * The server answered with an error or could not be reached for another reason.
     */
    public void showError() {
        show(false, getResources().getString(R.string.common_view_error), true);
    }

    public void showEmpty() {
        show(false, getResources().getString(R.string.common_view_empty), false);
    }

    public void showMessage(String message) {
        show(false, message, false);
    }

    private void show(boolean loading, String message, boolean retry) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        messageView.setText(message);
        retryView.setVisibility(retry ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    public interface ReloadListener {
        void onReload();
    }
}
