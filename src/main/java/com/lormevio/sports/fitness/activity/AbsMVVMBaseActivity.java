/*
 * Adds to MVVMBaseActivity what the screens here share: initView binds ButterKnife views, finds
 * the optional toolbar and its text views, wires the back arrow and creates the view model.
 * Lifecycle hooks keep the paused flag and the analytics page timing, and a LogOutData event
 * finishes the screen unless it opts out. Each toolbar helper skips its toolbar work when the
 * layout lacks the toolbar or the view it needs. Prompt sounds run through one MediaPlayer and a
 * FIFO queue of codes: each finished sound releases the player and starts the next, so at most one
 * plays at a time.
 */
package com.lormevio.sports.fitness.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.MenuRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.activity.MVVMBaseActivity;
import com.pelrorex.tryfits.common.data.eventData.LogOutData;
import com.pelrorex.tryfits.common.play.SoundResolver;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;

import java.util.LinkedList;

/**
 * MVVMBaseActivity as the screens of this app use it: views bound with ButterKnife, the toolbar
 * of layout/include_toolbar where a layout includes it, page analytics and short prompt sounds.
 */
public abstract class AbsMVVMBaseActivity<T extends BaseViewModel> extends MVVMBaseActivity<T> {

    /**
     * Null when the layout has no view with id toolbar; the title and text view fields are then
     * left null too.
     */
    protected Toolbar toolbar;
    protected TextView titleView;
    protected TextView midTextView;
    protected TextView endTextView;
    /**
     * True between onPause and onResume.
     */
    protected boolean paused;

    /**
     * Current sound player; null before the first sound, after the queue runs dry and after
     * onDestroy.
     */
    private MediaPlayer soundPlayer;
    /**
     * Sound codes waiting to play, head first; the sound now playing has already been polled off.
     */
    private final LinkedList<Integer> pendingSounds = new LinkedList<>();

    /**
     * The page name reported to analytics.
     */
    protected abstract String getPageTitle();

    @Override
    protected void initView() {
        // Views are bound before the toolbar lookup and before createViewModel, so both can use
        // the bound fields.
        ButterKnife.bind(this);
        if (isTranslucentStatus()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            titleView = findViewById(R.id.toolbar_title);
            midTextView = findViewById(R.id.toolbar_mid_textview);
            endTextView = findViewById(R.id.toolbar_end_textview);
            toolbar.setNavigationIcon(R.drawable.black_navigation_icon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            titleView.setText(getTitle());
        }
        // Subclasses may return null here, as ADActivity and AboutUsActivity do, leaving viewModel
        // null.
        viewModel = createViewModel();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Activity.setTitle calls this, which is how setToolbarTitle and setTitle calls in
        // subclasses reach the custom title view.
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Screens drawn under the status bar return true.
     */
    protected boolean isTranslucentStatus() {
        return false;
    }

    /**
     * Screens that stay open when LogOutData is posted return true.
     */
    protected boolean keepOpenOnLogout() {
        return false;
    }

    /**
     * Runs when LogOutData is posted on the EventBus this activity is registered with.
     */
    @Subscribe
    public void onLogOut(LogOutData data) {
        if (!keepOpenOnLogout()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // onPageStart here and onPageEnd in onPause are paired by the name getPageTitle returns.
        MobclickAgent.onPageStart(getPageTitle());
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        MobclickAgent.onPageEnd(getPageTitle());
    }

    @Override
    protected void onDestroy() {
        // The queue is emptied and the player released so no queued or playing sound outlives the
        // screen.
        pendingSounds.clear();
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        super.onDestroy();
    }

    /* ----------------------------- toolbar ----------------------------- */

    protected void setToolbarTitle(String title) {
        setTitle(title);
    }

    protected void setToolbarTitleColor(@ColorRes int colorRes) {
        if (titleView != null) {
            titleView.setTextColor(ContextCompat.getColor(this, colorRes));
        }
    }

    protected void setToolbarColor(int color) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    protected void setNavigationIcon(@DrawableRes int iconRes) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(iconRes);
        }
    }

    /**
     * Showing the back arrow restores the default black icon, not one set earlier through
     * setNavigationIcon.
     */
    protected void setBackVisible(boolean visible) {
        if (toolbar != null) {
            if (visible) {
                toolbar.setNavigationIcon(R.drawable.black_navigation_icon);
            } else {
                toolbar.setNavigationIcon(null);
            }
        }
    }

    /**
     * A transparent toolbar over the content, with the status bar see-through too.
     */
    protected void setTransparentStatusBar(boolean transparent) {
        // The window flag lets content draw under the status bar and the toolbar turns
        // transparent; turning it off clears only the flag and keeps the toolbar color.
        if (transparent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setToolbarColor(Color.TRANSPARENT);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected void setMidText(Typeface typeface, int color, int textSize, String text) {
        setToolbarText(midTextView, typeface, color, textSize, text);
    }

    protected void setEndText(Typeface typeface, int color, int textSize, String text) {
        setToolbarText(endTextView, typeface, color, textSize, text);
    }

    private void setToolbarText(TextView view, Typeface typeface, int color, int textSize, String text) {
        if (view == null) {
            return;
        }
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    protected void setEndClickListener(View.OnClickListener listener) {
        if (endTextView != null) {
            endTextView.setOnClickListener(listener);
        }
    }

    protected void setEndButton(String text, View.OnClickListener listener) {
        if (endTextView != null) {
            endTextView.setText(text);
            endTextView.setVisibility(View.VISIBLE);
            endTextView.setOnClickListener(listener);
        }
    }

    protected void setEndEnabled(boolean enabled) {
        if (endTextView != null) {
            endTextView.setEnabled(enabled);
            // A disabled end button is drawn at 40% opacity.
            endTextView.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    protected void setToolbarMenu(@MenuRes int menuRes) {
        if (toolbar != null) {
            // Clearing first keeps repeated calls from stacking the items of several menus.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(menuRes);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onToolbarMenuItemClick(item);
                }
            });
        }
    }

    /**
     * Returning false reports the item as not handled; subclasses override this for the items of
     * their menu.
     */
    protected boolean onToolbarMenuItemClick(MenuItem item) {
        return false;
    }

    /* ----------------------------- sounds ----------------------------- */

    /**
     * Plays one prompt sound (a SoundResolver code), cutting off what was playing.
     */
    protected void playSingle(int code) {
        pendingSounds.clear();
        if (soundPlayer != null) {
            // MediaPlayer.stop does not raise the completion callback, so the stopped sound does
            // not advance the queue; playSequence then finds the player not playing and the queue
            // empty, and starts this code at once.
            soundPlayer.stop();
        }
        playSequence(code);
    }

    /**
     * Queues prompt sounds, played one after the other.
     */
    protected void playSequence(Integer... codes) {
        // Idle is decided before the new codes are added: while a sound plays or waits, the codes
        // only join the queue and the completion listener reaches them. Example: A playing,
        // playSequence(B, C) queues B and C; A's end plays B, B's end plays C, C's end finds the
        // queue empty.
        boolean idle = pendingSounds.isEmpty() && (soundPlayer == null || !soundPlayer.isPlaying());
        for (Integer code : codes) {
            pendingSounds.add(code);
        }
        if (idle) {
            playNextSound();
        }
    }

    private void playNextSound() {
        // The finished or stopped player is released before the next one is created, and stays
        // null when the queue is empty.
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        Integer code = pendingSounds.poll();
        if (code == null) {
            return;
        }
        soundPlayer = MediaPlayer.create(this, SoundResolver.getSoundRes(this, code));
        // MediaPlayer.create returns null when the resource cannot be prepared; that code is
        // skipped and the next one tried, one recursion per failed code.
        if (soundPlayer == null) {
            playNextSound();
            return;
        }
        soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNextSound();
            }
        });
        soundPlayer.start();
    }
}
