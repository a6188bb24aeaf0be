/*
 * POSTs a comment on one moment, with the result typed CommentModel. The moment id fills
 * momentCommentPath, while content and replyId are the fields marked @Expose.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.data.ResponseDatas.CommentModel;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class CommentRequest extends BaseRequest<CommentModel> {
    private String momentId;
    @Expose
    private String content;
    @Expose
    private String replyId;

    public CommentRequest(String momentId, String content, String replyId) {
        this.momentId = momentId;
        this.content = content;
        this.replyId = replyId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.momentCommentPath, param(momentId));
    }
}
