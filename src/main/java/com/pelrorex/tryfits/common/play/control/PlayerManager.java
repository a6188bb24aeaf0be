package com.pelrorex.tryfits.common.play.control;

/**
 * Plays one video at a time: starting a video in one view stops the one playing in another.
 */
public class PlayerManager {

    private static PlayerManager instance;

    private SimplePlayerView current;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /**
     * A video of the app's res/raw.
     */
    public void play(SimplePlayerView view, int rawRes) {
        play(view, "android.resource://" + view.getContext().getPackageName() + "/" + rawRes, false);
    }

    public void play(SimplePlayerView view, String url, boolean mirror) {
        if (current != null && current != view) {
            current.release();
        }
        current = view;
        view.play(url, mirror);
    }

    public void pause(SimplePlayerView view) {
        view.pause();
    }

    public void stop(SimplePlayerView view) {
        view.release();
        if (current == view) {
            current = null;
        }
    }

    public void setVolume(SimplePlayerView view, float leftVolume, float rightVolume) {
        view.setVolume(leftVolume, rightVolume);
    }
}
