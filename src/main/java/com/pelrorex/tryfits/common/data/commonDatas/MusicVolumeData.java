/*
 * Holds a training's music and count volumes, its music url and bgm id and whether music plays,
 * and passes them between Android components as a Parcelable. Every field has a getter and a
 * setter. writeToParcel and the Parcel constructor write and read the five values in one order:
 * the two volumes, url, bgmId, then the flag.
 */
package com.pelrorex.tryfits.common.data.commonDatas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The music and count volumes (0 to 100) of a training, its music and whether music plays.
 */
public class MusicVolumeData implements Parcelable {
    /**
     * Nothing here clamps the volumes, so callers must keep them in range.
     */
    private int mMusicVolume;
    private int mCountVolume;
    private String url;
    private String bgmId;
    private boolean musicPlay;

    public MusicVolumeData(int mMusicVolume, int mCountVolume, String url, String bgmId, boolean musicPlay) {
        this.mMusicVolume = mMusicVolume;
        this.mCountVolume = mCountVolume;
        this.url = url;
        this.bgmId = bgmId;
        this.musicPlay = musicPlay;
    }

    public int getmMusicVolume() {
        return mMusicVolume;
    }

    public void setmMusicVolume(int mMusicVolume) {
        this.mMusicVolume = mMusicVolume;
    }

    public int getmCountVolume() {
        return mCountVolume;
    }

    public void setmCountVolume(int mCountVolume) {
        this.mCountVolume = mCountVolume;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBgmId() {
        return bgmId;
    }

    public void setBgmId(String bgmId) {
        this.bgmId = bgmId;
    }

    public boolean isMusicPlay() {
        return musicPlay;
    }

    public void setMusicPlay(boolean musicPlay) {
        this.musicPlay = musicPlay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the reads in MusicVolumeData(Parcel), or values land in
        // the wrong fields.
        dest.writeInt(this.mMusicVolume);
        dest.writeInt(this.mCountVolume);
        dest.writeString(this.url);
        dest.writeString(this.bgmId);
        // The flag goes as one byte, 1 for true and 0 for false.
        dest.writeByte(this.musicPlay ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves both volumes at 0, both strings null and musicPlay false.
     */
    public MusicVolumeData() {
    }

    protected MusicVolumeData(Parcel in) {
        this.mMusicVolume = in.readInt();
        this.mCountVolume = in.readInt();
        this.url = in.readString();
        this.bgmId = in.readString();
        // Any nonzero byte reads as true, which matches the 1 written for true.
        this.musicPlay = in.readByte() != 0;
    }

    public static final Creator<MusicVolumeData> CREATOR = new Creator<MusicVolumeData>() {
        @Override
        public MusicVolumeData createFromParcel(Parcel source) {
            return new MusicVolumeData(source);
        }

        @Override
        public MusicVolumeData[] newArray(int size) {
            return new MusicVolumeData[size];
        }
    };
}
