/*
 * Plays one video with an IjkMediaPlayer drawn onto a TextureView that fills this view.
 * setVideoPath releases any earlier player and builds a new one with the stored looping, volume
 * and surface, then starts it from its own prepared callback before passing the event on;
 * completion and errors are forwarded the same way. The surface and the player can come into being
 * in either order, so onSurfaceTextureAvailable hands the surface to a player that is already
 * open, and setVideoPath gives a new player any surface that already exists. Looping and volume
 * live in fields so that they carry over to the next player.
 */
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
 * A video on a TextureView played by ijkplayer, once through (the player of the training
 * screen). The path is a local file or a URL; a new path replaces the one playing.
 */
public class TextureVideoViewWithIjk extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final TextureView textureView;
    /**
     * null until the TextureView's texture exists and again after it is destroyed; a player made
     * in between gets a null surface and receives one later.
     */
    private Surface surface;
    /**
     * null before the first setVideoPath and after stopPlayback, which is why every control checks
     * it.
     */
    private IjkMediaPlayer player;
    /**
     * Kept so that a player created later starts at the last volume set.
     */
    private float leftVolume = 1.0F;
    private float rightVolume = 1.0F;
    /**
     * Read only when a player is built, so a change takes effect from the next setVideoPath.
     */
    private boolean looping;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;

    public TextureVideoViewWithIjk(Context context) {
        this(context, null);
    }

    public TextureVideoViewWithIjk(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        // The view listens to its own texture to learn when there is something to draw on.
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Plays the next path over and over instead of once. */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Opens the video and starts it once it is ready.
     *
     * @param mirror shows the picture flipped left to right
     */
    public void setVideoPath(String path, boolean mirror) {
        // The old player is released first so that two players never feed the same surface.
        stopPlayback();
        // A negative X scale mirrors the picture around its centre; 1 undoes an earlier mirror
        // when the next video isn't mirrored.
        textureView.setScaleX(mirror ? -1 : 1);
        player = new IjkMediaPlayer();
        player.setLooping(looping);
        player.setVolume(leftVolume, rightVolume);
        // surface may still be null here; onSurfaceTextureAvailable attaches it once the texture
        // exists.
        player.setSurface(surface);
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Playback starts here, so a caller's prepared listener only learns that the video
                // is playing.
                mp.start();
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Without a listener the error is reported as unhandled, false.
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        try {
            // A bad path or an unreadable source is reported through the error listener, with
            // MEDIA_ERROR_IO as the extra code, rather than thrown.
            player.setDataSource(getContext(), Uri.parse(path));
            // prepareAsync returns at once; playback starts in the prepared callback above.
            player.prepareAsync();
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public void setVolume(float volume) {
        setVolume(volume, volume);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        // Stored even with no player, so the next setVideoPath applies it.
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }

    public void stopPlayback() {
        if (player != null) {
            // Nulling the field after release turns the other controls into no-ops until the next
            // setVideoPath.
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Wraps the new texture in a Surface and attaches a player that was opened before the
        // texture existed.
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
        // The player is detached before the surface is released so that it never draws into a
        // released surface.
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself, since this view
        // no longer uses it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
