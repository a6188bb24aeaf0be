package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A comment on a moment, answer or article.
 */
public class CommentModel {
    @Expose
    private boolean canDeleted;
    @Expose
    private boolean self;
    @Expose
    private String id;
    @Expose
    private String userName;

    public boolean getCanDeleted() {
        return canDeleted;
    }

    public boolean isSelf() {
        return self;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }
}
