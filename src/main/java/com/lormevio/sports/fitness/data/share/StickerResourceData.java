/*
 * Holds one sticker's resource id, plus either a file path or a thumbnail resource id depending on
 * which constructor builds it.
 */
package com.lormevio.sports.fitness.data.share;

public class StickerResourceData {
    public int mResourceId;//贴图 id
    public String mPath;
    public int mThumbnailRid;//缩略图


    /**
     * Fields not set by a constructor keep Java defaults: here mThumbnailRid stays 0, and after
     * the thumbnail constructor mPath stays null.
     */
    public StickerResourceData(int resourceId, String path) {
        mResourceId = resourceId;
        mPath = path;
    }

    public StickerResourceData(int resourceId) {
        mResourceId = resourceId;
    }

    public StickerResourceData(int resourceId, int thumbnailRid) {
        this.mResourceId = resourceId;
        this.mThumbnailRid = thumbnailRid;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public void setResourceId(int resourceId) {
        mResourceId = resourceId;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public int getThumbnailRid() {
        return mThumbnailRid;
    }

    public void setThumbnailRid(int thumbnailRid) {
        mThumbnailRid = thumbnailRid;
    }

    @Override
    public String toString() {
        // Output begins with the literal StikerResourceData, so search logs for that text rather
        // than the class name.
        return "StikerResourceData{" +
                "mResourceId=" + mResourceId +
                ", mPath='" + mPath + '\'' +
                ", mThumbnailRid=" + mThumbnailRid +
                '}';
    }
}
