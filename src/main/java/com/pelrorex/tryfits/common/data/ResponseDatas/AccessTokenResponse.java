package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * The tokens of a signed-in account, with the account's gender (-1 while unset) and name.
 */
public class AccessTokenResponse {
    @Expose
    private int gender;
    @Expose
    private String token;
    @Expose
    private String refreshToken;
    @Expose
    private String name;

    public int getGender() {
        return gender;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getName() {
        return name;
    }
}
