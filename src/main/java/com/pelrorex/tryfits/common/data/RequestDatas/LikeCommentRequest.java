/*
 * Likes one comment on a moment with a bodyless POST. Both ids pass through param into
 * commentLikePath, moment first and comment second, and the Void reply means nothing is parsed
 * back.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class LikeCommentRequest extends BaseRequest<Void> {
    private String momentId;
    private String commentId;

    public LikeCommentRequest(String momentId, String commentId) {
        this.momentId = momentId;
        this.commentId = commentId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.commentLikePath, param(momentId), param(commentId));
    }
}
