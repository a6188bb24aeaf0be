package com.pelrorex.tryfits.common.play.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrorex.tryfits.common.play.mvp.PlayControllerView;

/**
 * The training screen's player: the video, with the controller laid over it.
 */
public class ControlPlayerView extends RelativeLayout {

    private final TextureVideoViewWithIjk playerView;
    private PlayControllerView controllerView;

    public ControlPlayerView(Context context) {
        this(context, null);
    }

    public ControlPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerView = new TextureVideoViewWithIjk(context);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextureVideoViewWithIjk getPlayerView() {
        return playerView;
    }

    /**
     * Lays the controller (a view) over the video, replacing an earlier one, and hands it the
     * player whose progress it shows.
     */
    public void setmIControllerView(PlayControllerView controllerView) {
        if (this.controllerView != null) {
            removeView((View) this.controllerView);
        }
        this.controllerView = controllerView;
        addView((View) controllerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controllerView.setPlayerView(playerView);
    }
}
