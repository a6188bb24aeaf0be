package com.pelrorex.tryfits.common.play;

import android.content.Context;

/**
 * Maps a prompt code to its sound, res/raw/sound_CODE.
 */
public class SoundResolver {

    public static int getSoundRes(Context context, int code) {
        return context.getResources().getIdentifier("sound_" + code, "raw", context.getPackageName());
    }
}
