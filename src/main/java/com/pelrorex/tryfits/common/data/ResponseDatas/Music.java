package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A background music track. stateType 1 means it is downloaded; current marks the lesson's own track.
 */
public class Music implements Comparable<Music> {
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String url;
    @Expose
    private String md5;
    @Expose
    private Integer size;
    @Expose
    private int stateType;
    @Expose
    private boolean current;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public Integer getSize() {
        return size;
    }

    public int getStateType() {
        return stateType;
    }

    public void setStateType(int stateType) {
        this.stateType = stateType;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    /**
     * The current track first, then downloaded tracks, then the rest, each group in its
     * given order (the sort is stable).
     */
    @Override
    public int compareTo(Music other) {
        if (current != other.current) {
            return current ? -1 : 1;
        }
        return Integer.compare(stateType == 1 ? 0 : 1, other.stateType == 1 ? 0 : 1);
    }
}
