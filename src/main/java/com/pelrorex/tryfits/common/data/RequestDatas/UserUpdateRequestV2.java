package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;

/**
 * An account update that also sets the gender (-1 while none is chosen).
 */
public class UserUpdateRequestV2 extends UserUpdateRequest {
    @Expose
    private int gender;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public UserUpdateRequestV2() {
        gender = -1;
    }
}
