package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The body of app_domain.json: {"domains": [{"domain": ..., "port": ...}, ...]}.
 */
public class DomainResponse {
    @Expose
    private JsonElement domains;

    /**
     * The domains read with the caller's Gson, or null when the file names none.
     */
    public List<DomainBean> parseResult(Gson gson) {
        if (domains == null || domains.isJsonNull()) {
            return null;
        }
        return gson.fromJson(domains, new TypeToken<List<DomainBean>>() {
        }.getType());
    }
}
