package com.pelrorex.tryfits.common.play.control;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A looping video on a TextureView. PlayerManager drives it; the page only places it and may
 * listen for the video being ready or failing.
 */
public class SimplePlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final TextureView textureView;
    private Surface surface;
    private IjkMediaPlayer player;
    /** The address now playing, so playing it again only resumes it. */
    private String source;
    private float leftVolume = 1.0F;
    private float rightVolume = 1.0F;
    private OnLoadFinishListener loadFinishListener;
    private IMediaPlayer.OnErrorListener errorListener;

    public SimplePlayerView(Context context) {
        this(context, null);
    }

    public SimplePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLoadFinishListener(OnLoadFinishListener loadFinishListener) {
        this.loadFinishListener = loadFinishListener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Plays source from the start, or resumes it when it is the one already open.
     *
     * @param mirror shows the picture flipped left to right
     */
    void play(String source, boolean mirror) {
        if (player != null && source.equals(this.source)) {
            player.start();
            return;
        }
        release();
        this.source = source;
        textureView.setScaleX(mirror ? -1 : 1);
        player = new IjkMediaPlayer();
        player.setLooping(true);
        player.setVolume(leftVolume, rightVolume);
        player.setSurface(surface);
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mp.start();
                if (loadFinishListener != null) {
                    loadFinishListener.onLoadFinish();
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        try {
            player.setDataSource(getContext(), Uri.parse(source));
            player.prepareAsync();
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    void pause() {
        if (player != null) {
            player.pause();
        }
    }

    void release() {
        if (player != null) {
            player.release();
            player = null;
            source = null;
        }
    }

    void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
