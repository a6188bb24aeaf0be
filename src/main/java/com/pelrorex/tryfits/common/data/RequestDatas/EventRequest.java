/*
 * Posts a single event id to the fixed events path and expects no typed reply. The id is the only
 * field marked @Expose, so it is the only content Gson can place in the body.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class EventRequest extends BaseRequest<Void> {
    @Expose
    private String eventId;

    public EventRequest(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrls.eventsPath;
    }
}
