/*
 * Checks the music and volume screen under Robolectric with PlayTestSupport. Two tracks are stored
 * in the local database, and the screen starts from a MusicVolumeData. The test moves both
 * sliders, turns music off, picks the second track on the wheel and presses back. It then reads
 * the result intent, the stored preference and the server-side user to check that every choice was
 * kept.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SeekBar;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.WheelView;
import com.pelrorex.tryfits.common.data.commonDatas.MusicVolumeData;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.MusicSource;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicAndVolumeControlActivityTest {

    private PlayTestSupport support;

    @Before
    public void setUp() throws Exception {
        // Every data source reports a 1000 ms duration, so any media player the screen prepares
        // gets a length under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        support = new PlayTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void volumesSwitchAndTheTrackPickedOnTheWheelAreKept() {
        String base = support.server.getBaseUrl();
        // The wheel offers the stored tracks, and selection 1 must land on B2 for the later
        // asserts.
        AppDatabase.getInstance(support.context).insertMusicSource(new MusicSource("B1", "轻快节拍", null, base + "/media/bgm_B1.mp3"));
        AppDatabase.getInstance(support.context).insertMusicSource(new MusicSource("B2", "动感律动", null, base + "/media/bgm_B2.mp3"));
        // The starting state uses B1 with music on. Each field the test later changes therefore
        // has to differ from this start before its assert means anything.
        MusicVolumeData start = new MusicVolumeData(15, 40, base + "/media/bgm_B1.mp3", "B1", true);
        MusicAndVolumeControlActivity activity = Robolectric.buildActivity(MusicAndVolumeControlActivity.class,
                MusicAndVolumeControlActivity.createIntent(support.context, start)).setup().get();

        ((SeekBar) activity.findViewById(R.id.count_volume)).setProgress(70);
        ((SeekBar) activity.findViewById(R.id.music_volume)).setProgress(60);
        // The click stores false under PLAY_LOCAL_OTHER_MUSIC; reading with a default of true
        // makes a missing value fail. It also disables the music slider.
        activity.findViewById(R.id.music_switch_botton).performClick();
        assertFalse(PreferenceUtils2.getInstance(support.context).getBoolean("PLAY_LOCAL_OTHER_MUSIC", true));
        assertFalse(activity.findViewById(R.id.music_volume).isEnabled());
        ((WheelView) activity.findViewById(R.id.wheelview)).setSelection(1);

        // The result is only read once the screen is finishing, so it is complete.
        activity.onBackPressed();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MusicVolumeData result = shadowOf(activity).getResultIntent().getParcelableExtra("MUSIC_AND_VOLUME_STATE");
        assertEquals("B2", result.getBgmId());
        assertEquals(base + "/media/bgm_B2.mp3", result.getUrl());
        // The sliders were set to 70 and 60, and the result must map them to count volume 70 and
        // music volume 60.
        assertEquals(60, result.getmMusicVolume());
        assertEquals(70, result.getmCountVolume());
        assertFalse(result.isMusicPlay());
        // The chosen track is also sent to the server and stored on the signed-in user.
        assertEquals("B2", support.me.bgmId);
    }
}
