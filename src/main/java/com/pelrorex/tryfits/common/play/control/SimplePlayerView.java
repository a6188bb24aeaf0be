package com.pelrorex.tryfits.common.play.control;

import android.content.Context;
import android.util.AttributeSet;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A looping video on a TextureView. PlayerManager drives it; the page only places it and may
 * listen for the video being ready or failing.
 */
public class SimplePlayerView extends TextureVideoViewWithIjk {

    /** The address now playing, so playing it again only resumes it. */
    private String source;
    private OnLoadFinishListener loadFinishListener;

    public SimplePlayerView(Context context) {
        this(context, null);
    }

    public SimplePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLooping(true);
        setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (loadFinishListener != null) {
                    loadFinishListener.onLoadFinish();
                }
            }
        });
    }

    public void setLoadFinishListener(OnLoadFinishListener loadFinishListener) {
        this.loadFinishListener = loadFinishListener;
    }

    /**
     * Plays source from the start, or resumes it when it is the one already open.
     *
     * @param mirror shows the picture flipped left to right
     */
    void play(String source, boolean mirror) {
        if (source.equals(this.source)) {
            start();
            return;
        }
        this.source = source;
        setVideoPath(source, mirror);
    }

    void release() {
        stopPlayback();
        source = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
