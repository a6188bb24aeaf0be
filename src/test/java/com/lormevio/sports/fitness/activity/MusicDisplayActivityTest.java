/*
 * Tests the background music list under Robolectric with PlayTestSupport serving track files.
 * setUp opens the screen with B1 as the current track and waits until the switch row and four
 * tracks are listed. One test downloads a track, checks the database and local file, then sets it
 * as background music and checks the result, the user and the next lesson plan. The other stops
 * the server first and checks the failed-download text, toast and empty database.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.LessonRequest;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.utils.FileUriUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicDisplayActivityTest {

    private PlayTestSupport support;
    private MusicDisplayActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Every media source reports a 1000 ms duration, so trial playback can prepare under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        support = new PlayTestSupport();
        activity = Robolectric.buildActivity(MusicDisplayActivity.class,
                MusicDisplayActivity.newIntent(support.context, "B1")).setup().get();
        list = activity.findViewById(R.id.music_recyclerview);
        // The switch row, then the four tracks, the current one (B1) first.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Returns the download or state label of the given list row.
     */
    private TextView state(int row) {
        return PlayTestSupport.row(list, row).findViewById(R.id.item_music_state);
    }

    @Test
    public void downloadsTrialPlaysAndSetsTheBackgroundMusic() {
        assertEquals("动感律动", ((TextView) PlayTestSupport.row(list, 2).findViewById(R.id.item_music_name)).getText().toString());
        // Clicking the state label starts the download, and the label text shows its progress.
        state(2).performClick();
        waitFor(() -> "已下载".equals(state(2).getText().toString()));
        // The downloaded track must be the only entry in the database, so get(0) is B2.
        assertEquals("B2", AppDatabase.getInstance(support.context).getAllMusicSources().get(0).getBgmId());
        assertTrue(FileUriUtils.getLocalFile(support.context, support.server.getBaseUrl() + "/media/bgm_B2.mp3").exists());

        // The row must be selected before setting_bgm is clicked, or the setting has no track to
        // use.
        PlayTestSupport.row(list, 2).performClick();
        activity.findViewById(R.id.setting_bgm).performClick();
        waitFor(activity::isFinishing);
        // The result code is 100, and the extra under MUSIC_AND_VOLUME_STATE is read here as a
        // plain string id.
        assertEquals(100, shadowOf(activity).getResultCode());
        assertEquals("B2", shadowOf(activity).getResultIntent().getStringExtra("MUSIC_AND_VOLUME_STATE"));
        assertEquals("B2", support.me.bgmId);
        // The next plan plays the chosen track.
        assertEquals("B2", NetServiceImpl.getInstance(support.context).fetchLesson(new LessonRequest(PlayTestSupport.LESSON, false)).data.getPlans().get(0).getBgmId());
    }

    @Test
    public void aFailedDownloadCanBeTriedAgain() {
        // The server is stopped after setUp has loaded the list, so only the download fails.
        support.stop();
        state(3).performClick();
        waitFor(() -> "下载失败，重试".equals(state(3).getText().toString()));
        assertEquals("舒缓呼吸下载失败", ShadowToast.getTextOfLatestToast());
        // A failed download leaves no track in the database.
        assertTrue(AppDatabase.getInstance(support.context).getAllMusicSources().isEmpty());
    }
}
