package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for ijkplayer's native video player, which can't run here. It decodes nothing: it takes
 * a data source, "prepares" it (a local file that doesn't exist is an IO error), and then plays on
 * a clock, every source being taken as DURATION_MS long. Playback ends only on request:
 * {@link #complete()} for one player, {@link #completeAll()} for every playing one (tests and tries
 * call them), which calls the completion listener (a looping player starts over instead).
 * Listeners are called on the main thread.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    /** The length every source is taken to have, in ms: nothing is decoded to tell the real one. */
    public static final long DURATION_MS = 10000;

    private static final Set<IjkMediaPlayer> LIVE = Collections.newSetFromMap(new WeakHashMap<IjkMediaPlayer, Boolean>());

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean hasSource;
    private String localPath;
    private boolean prepared;
    private boolean playing;
    private boolean looping;
    /** The position while not playing; while playing, the clock time playback started from 0. */
    private long position;
    private long startedAt;
    /** Counts resets, so a preparation still pending from before a reset is dropped. */
    private int generation;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public IjkMediaPlayer() {
        synchronized (LIVE) {
            LIVE.add(this);
        }
    }

    @Override
    public void setDataSource(String path) throws IOException {
        Uri uri = Uri.parse(path);
        hasSource = true;
        localPath = uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        hasSource = true;
        localPath = "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException {
        if (!fd.valid()) {
            throw new IOException("invalid file descriptor");
        }
        hasSource = true;
        localPath = null;
    }

    @Override
    public void prepareAsync() {
        if (!hasSource) {
            throw new IllegalStateException("no data source");
        }
        final int preparing = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (preparing != generation) {
                    return;
                }
                if (localPath != null && !new File(localPath).exists()) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    }
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (position >= DURATION_MS) {
            position = 0;
        }
        startedAt = SystemClock.uptimeMillis() - position;
        playing = true;
    }

    @Override
    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
        }
    }

    @Override
    public void stop() {
        playing = false;
        prepared = false;
        position = 0;
    }

    @Override
    public void reset() {
        generation++;
        hasSource = false;
        localPath = null;
        stop();
    }

    @Override
    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        synchronized (LIVE) {
            LIVE.remove(this);
        }
    }

    @Override
    public void seekTo(long msec) {
        long target = Math.max(0, Math.min(msec, DURATION_MS));
        if (playing) {
            startedAt = SystemClock.uptimeMillis() - target;
        } else {
            position = target;
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getDuration() {
        return prepared ? DURATION_MS : 0;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long elapsed = SystemClock.uptimeMillis() - startedAt;
        return looping ? elapsed % DURATION_MS : Math.min(elapsed, DURATION_MS);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    /**
     * Plays to the end now.
     */
    public void complete() {
        if (!prepared) {
            return;
        }
        if (looping) {
            startedAt = SystemClock.uptimeMillis();
            position = 0;
            return;
        }
        playing = false;
        position = DURATION_MS;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    /**
     * Plays every playing player to the end.
     */
    public static void completeAll() {
        List<IjkMediaPlayer> players;
        synchronized (LIVE) {
            players = new ArrayList<>(LIVE);
        }
        for (IjkMediaPlayer player : players) {
            if (player.isPlaying()) {
                player.complete();
            }
        }
    }
}
