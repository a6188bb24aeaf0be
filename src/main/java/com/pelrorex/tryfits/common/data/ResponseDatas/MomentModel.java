/*
 * Holds one moment, answer or article in full as Gson reads it, and is also a Parcelable so it can
 * be passed between Android components. writeToParcel writes fields in one fixed order and the
 * Parcel constructor reads them back in that same order. The like, comment-count and follow
 * setters let a detail screen update its copy in place.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A moment (or answer, article) in full, as its detail and share screens show it.
 */
public class MomentModel implements Parcelable {
    @Expose
    private boolean liked;
    @Expose
    private boolean self;
    @Expose
    private boolean canDeleted;
    @Expose
    private boolean favorited;
    /**
     * totalDuration, totalCalorie and totalTimes are plain server values; nothing here converts
     * their units.
     */
    @Expose
    private long totalDuration;
    @Expose
    private int commentCount;
    @Expose
    private String title;
    @Expose
    private int likeCount;
    @Expose
    private int favoritesCount;
    @Expose
    private String questionId;
    @Expose
    private String avatarUrl;
    @Expose
    private String name;
    @Expose
    private long createTime;
    @Expose
    private String content;
    @Expose
    private String img;
    @Expose
    private String titleImg;
    @Expose
    private String subTitle;
    @Expose
    private String feedback;
    @Expose
    private int totalCalorie;
    @Expose
    private int totalTimes;
    // Read by the detail screens (social part): the moment's id and author, the viewer's follow
    // status towards the author (CheckUtils bits) and one page of comments, newest first.
    @Expose
    private String id;
    @Expose
    private String userId;
    /**
     * Boxed, so it is null when the JSON omits it; unboxing without a check would throw.
     */
    @Expose
    private Integer followStatus;
    /**
     * Null when the JSON has no comments key; getComments hands back this same list, so changes to
     * it change this model.
     */
    @Expose
    private List<CommentModel> comments;

    public boolean getLiked() {
        return liked;
    }

    public boolean getSelf() {
        return self;
    }

    public boolean getCanDeleted() {
        return canDeleted;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getTitle() {
        return title;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getFavoritesCount() {
        return favoritesCount;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getFeedback() {
        return feedback;
    }

    public int getTotalCalorie() {
        return totalCalorie;
    }

    public int getTotalTimes() {
        return totalTimes;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public Integer getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(Integer followStatus) {
        this.followStatus = followStatus;
    }

    /**
     * setLiked and setLikeCount are independent: a like that turns liked from false to true must
     * also raise likeCount, e.g. from 12 to 13.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<CommentModel> getComments() {
        return comments;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean becomes one byte, 1 for true and 0 for false; the constructor turns any
        // nonzero byte back into true.
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.self ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canDeleted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.favorited ? (byte) 1 : (byte) 0);
        // Every later write must line up one for one with a read of the same type in the Parcel
        // constructor; adding a field means adding it at the same place in both.
        dest.writeLong(this.totalDuration);
        dest.writeInt(this.commentCount);
        dest.writeString(this.title);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.favoritesCount);
        dest.writeString(this.questionId);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.name);
        dest.writeLong(this.createTime);
        dest.writeString(this.content);
        dest.writeString(this.img);
        dest.writeString(this.titleImg);
        dest.writeString(this.subTitle);
        dest.writeString(this.feedback);
        dest.writeInt(this.totalCalorie);
        dest.writeInt(this.totalTimes);
        dest.writeString(this.id);
        dest.writeString(this.userId);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch shifts every later
     * value, e.g. a long read where an int was written.
     */
    protected MomentModel(Parcel in) {
        this.liked = in.readByte() != 0;
        this.self = in.readByte() != 0;
        this.canDeleted = in.readByte() != 0;
        this.favorited = in.readByte() != 0;
        this.totalDuration = in.readLong();
        this.commentCount = in.readInt();
        this.title = in.readString();
        this.likeCount = in.readInt();
        this.favoritesCount = in.readInt();
        this.questionId = in.readString();
        this.avatarUrl = in.readString();
        this.name = in.readString();
        this.createTime = in.readLong();
        this.content = in.readString();
        this.img = in.readString();
        this.titleImg = in.readString();
        this.subTitle = in.readString();
        this.feedback = in.readString();
        this.totalCalorie = in.readInt();
        this.totalTimes = in.readInt();
        this.id = in.readString();
        this.userId = in.readString();
    }

    /**
     * Android rebuilds models through this CREATOR; newArray gives an empty array of the requested
     * size for bundles that hold many models.
     */
    public static final Creator<MomentModel> CREATOR = new Creator<MomentModel>() {
        @Override
        public MomentModel createFromParcel(Parcel source) {
            return new MomentModel(source);
        }

        @Override
        public MomentModel[] newArray(int size) {
            return new MomentModel[size];
        }
    };
}
