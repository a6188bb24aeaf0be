/*
 * POSTs a report whose reason is the only exposed body field, and reads nothing back. The moment
 * id and the optional comment id choose the path and fill it.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

/**
 * A report of a moment, or of one of its comments when commentId is given.
 */
public class ReportRequest extends BaseRequest<Void> {
    private String momentId;
    private String commentId;
    @Expose
    private String reason;

    public ReportRequest(String momentId, String commentId, String reason) {
        this.momentId = momentId;
        this.commentId = commentId;
        this.reason = reason;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        // A null or empty commentId picks momentReportPath, filled with momentId alone. Any other
        // value, such as commentId "c1" with momentId "m1", picks commentReportPath, filled with
        // "m1" then "c1".
        return commentId == null || commentId.isEmpty() ? String.format(ApiUrls.momentReportPath, param(momentId)) : String.format(ApiUrls.commentReportPath, param(momentId), param(commentId));
    }
}
