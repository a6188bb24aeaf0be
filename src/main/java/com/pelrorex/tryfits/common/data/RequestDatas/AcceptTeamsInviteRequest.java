/*
 * Builds a PUT request on one team notification, addressed by its id; the Void type argument means
 * it carries no result value.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class AcceptTeamsInviteRequest extends BaseRequest<Void> {
    private String notificationId;

    public AcceptTeamsInviteRequest(String notificationId) {
        this.notificationId = notificationId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.PUT;
    }

    @Override
    public String getUrl() {
        // The notification id goes through param before it fills the single placeholder of
        // teamNotificationPath.
        return String.format(ApiUrls.teamNotificationPath, param(notificationId));
    }
}
