package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;

/**
 * A comment being written: its text and the comment it replies to, if any.
 */
public class CreateCommentModel {
    @Expose
    private String content;
    @Expose
    private String replyId;

    public CreateCommentModel(String content, String replyId) {
        this.content = content;
        this.replyId = replyId;
    }

    public String getContent() {
        return content;
    }

    public String getReplyId() {
        return replyId;
    }
}
