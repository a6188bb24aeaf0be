/*
 * GETs one page from dataListPath, typed DataCenterBean. The constructor takes a count, the since
 * and max ids, and a type, and getUrl reads all of them.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.DataCenterBean;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class DataCenterRequest extends BaseRequest<DataCenterBean> {
    private int count;
    private String sinceId;
    private String maxId;
    private int type;

    public DataCenterRequest(int count, String sinceId, String maxId, int type) {
        this.count = count;
        this.sinceId = sinceId;
        this.maxId = maxId;
        this.type = type;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // The placeholder order is count, since id, max id, type. The ints are formatted directly
        // and the two ids pass through param, so reordering them would make String.format throw.
        return String.format(ApiUrls.dataListPath, count, param(sinceId), param(maxId), type);
    }
}
