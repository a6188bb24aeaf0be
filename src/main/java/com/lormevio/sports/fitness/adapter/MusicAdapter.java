/*
 * Drives a list whose first row is a play-other-music switch and whose other rows are tracks, so
 * track index i sits at adapter position i + 1. The download state of each track is kept in
 * progress, keyed by track index: no entry means not started, a number is a percent, and FAILED is
 * a failure, while a track whose state type is 1 shows as downloaded whatever progress holds. The
 * owner reports downloads back through updateProgress, markError and markDownloaded, and
 * setPlaying marks the current track. Tapping the state text records 0 percent and asks the
 * listener to download; tapping a row asks for a trial play and marks that row playing.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.SwitchButton;
import com.pelrorex.tryfits.common.data.ResponseDatas.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * The "play other music" switch, then one row per track: its name, whether it is the current
 * one or playing, and its download state (a button to download, the percent while downloading,
 * a retry after a failure). Tapping a row plays it for trial. Positions given to and from the
 * listener are those of the track list.
 */
public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface MusicItemListener {
        void onTrialPlay(int pos);

        void onDownloadRequest(int pos, String url, String md5, Integer size);

        void onPlayOtherChanged(boolean stateType);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MUSIC = 1;
    /** Download progress of a track, -1 once it failed. */
    private static final int FAILED = -1;

    private final Context context;
    private final List<Music> musics = new ArrayList<>();
    /**
     * Only tracks that have a download state take an entry; the key is the track index, not the
     * adapter position.
     */
    private final SparseIntArray progress = new SparseIntArray();
    private MusicItemListener listener;
    private boolean playOther;
    /**
     * -1 matches no index, so at first no track shows as playing.
     */
    private int playing = -1;

    public MusicAdapter(Context context) {
        this.context = context;
    }

    public void setListener(MusicItemListener listener) {
        this.listener = listener;
    }

    public void setPlayOther(boolean playOther) {
        this.playOther = playOther;
        // Only the header row is redrawn.
        notifyItemChanged(0);
    }

    public void setData(List<Music> musics) {
        this.musics.clear();
        // musics must not be null. Old progress is cleared because the indexes it is keyed by now
        // point to other tracks.
        this.musics.addAll(musics);
        progress.clear();
        notifyDataSetChanged();
    }

    /**
     * Forgets the download states shown (failures and percents), as a new round of downloads
     * starts.
     */
    public void clear() {
        progress.clear();
        notifyDataSetChanged();
    }

    public void markError(int index) {
        progress.put(index, FAILED);
        // The +1 skips the header row: track 0 is drawn at position 1.
        notifyItemChanged(index + 1);
    }

    public void markDownloaded(int index) {
        progress.delete(index);
        // State type 1 is what onBindViewHolder shows as downloaded, so the progress entry is no
        // longer needed.
        musics.get(index).setStateType(1);
        notifyItemChanged(index + 1);
    }

    public void setPlaying(int index) {
        playing = index;
        // All rows are redrawn because both the old and the new playing row change.
        notifyDataSetChanged();
    }

    public void updateProgress(int index, int percent) {
        // A later markError or markDownloaded replaces this entry.
        progress.put(index, percent);
        notifyItemChanged(index + 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_MUSIC;
    }

    @Override
    public int getItemCount() {
        return musics.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_music_header_layout : R.layout.item_music_layout;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (position == 0) {
            SwitchButton switchButton = (SwitchButton) view.findViewById(R.id.music_play_other_switch);
            switchButton.setButtonOn(playOther);
            switchButton.setOnSwitchStateChangeListener(new SwitchButton.OnSwitchStateChangeListener() {
                @Override
                public void onSwitchStateChanged(boolean on) {
                    // The adapter's flag follows the switch, so a later rebind keeps the state the
                    // user chose.
                    playOther = on;
                    if (listener != null) {
                        listener.onPlayOtherChanged(on);
                    }
                }
            });
            return;
        }
        // Converts the adapter position to a track index by dropping the header.
        final int index = position - 1;
        final Music music = musics.get(index);
        TextView name = (TextView) view.findViewById(R.id.item_music_name);
        TextView state = (TextView) view.findViewById(R.id.item_music_state);
        name.setText(music.getName());
        name.setSelected(index == playing);
        view.findViewById(R.id.item_music_playing).setVisibility(index == playing ? View.VISIBLE : View.GONE);
        // The order of checks matters: downloaded wins over any progress entry, and FAILED is
        // tested before the general entry check because -1 is also stored as an entry.
        // Integer.MIN_VALUE is the default for a missing key, so it never matches FAILED.
        if (music.getStateType() == 1) {
            state.setText("已下载");
            state.setEnabled(false);
        } else if (progress.get(index, Integer.MIN_VALUE) == FAILED) {
            state.setText("下载失败，重试");
            state.setEnabled(true);
        } else if (progress.indexOfKey(index) >= 0) {
            // An entry of 35 shows "35%" with the text disabled.
            state.setText(progress.get(index) + "%");
            state.setEnabled(false);
        } else {
            state.setText("下载");
            state.setEnabled(true);
        }
        // The text is disabled while downloaded or in progress, and a disabled view does not run
        // its click listener, so only the download and retry states react.
        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Shows 0% at once, before the listener starts the download; with no listener
                    // nothing changes.
                    progress.put(index, 0);
                    notifyItemChanged(index + 1);
                    listener.onDownloadRequest(index, music.getUrl(), music.getMd5(), music.getSize());
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTrialPlay(index);
                }
                // The row is marked playing even when no listener is set.
                setPlaying(index);
            }
        });
    }
}
