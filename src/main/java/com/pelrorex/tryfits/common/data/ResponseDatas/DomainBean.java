package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * One API domain from app_domain.json; port may be absent.
 */
public class DomainBean {
    @Expose
    private Integer port;
    @Expose
    private String domain;

    public Integer getPort() {
        return port;
    }

    public String getDomain() {
        return domain;
    }
}
