/*
 * Fetches the profile templates for a gender and an equipment string with a GET, carrying both
 * values in the URL rather than in a body.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.ProfileTemplateModel;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class ProfileTemplateRequest extends BaseRequest<List<ProfileTemplateModel>> {
    private int gender;
    private String equipment;

    public ProfileTemplateRequest(int gender, String equipment) {
        this.gender = gender;
        this.equipment = equipment;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // The argument order must match the pattern's placeholders: gender is formatted as a raw
        // int, and equipment goes through param first.
        return String.format(ApiUrls.profileTemplatePath, gender, param(equipment));
    }
}
