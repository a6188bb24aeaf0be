/*
 * Fetches one moment together with a page of its comments by GET, typed MomentModel. The
 * constructor takes all six query values, and getUrl formats them into momentCommentsQueryPath.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class ActionDetailRequest extends BaseRequest<MomentModel> {
    private String momentId;
    private int type;
    private int commentCount;
    private String commentSinceId;
    private String commentMaxId;
    private String commentId;

    public ActionDetailRequest(String momentId, int type, int commentCount, String commentSinceId, String commentMaxId, String commentId) {
        this.momentId = momentId;
        this.type = type;
        this.commentCount = commentCount;
        this.commentSinceId = commentSinceId;
        this.commentMaxId = commentMaxId;
        this.commentId = commentId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // The arguments follow the placeholder order of momentCommentsQueryPath: momentId, type,
        // commentCount, sinceId, maxId, commentId. The four strings go through param and the two
        // ints are formatted as they are, so a %d placeholder given a String would throw.
        return String.format(ApiUrls.momentCommentsQueryPath, param(momentId), type, commentCount, param(commentSinceId), param(commentMaxId), param(commentId));
    }
}
