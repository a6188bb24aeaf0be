/*
 * Fetches a list of ActionIsNewModel entries with a parameterless GET on newActionPath; the class
 * holds no state and sends no body.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.ActionIsNewModel;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class NewActionRequest extends BaseRequest<List<ActionIsNewModel>> {

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrls.newActionPath;
    }
}
