package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.UserUpdateRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

/**
 * The last sign-up step: name and avatar of the new account (PUT /users), event type 0.
 */
public class UserViewModel extends BaseViewModel {

    public static final int TYPE_UPDATE = 0;

    private final Context context;

    public UserViewModel(Context context) {
        this.context = context.getApplicationContext();
    }

    public void updateUser(final UserUpdateRequest request) {
        request(TYPE_UPDATE, context, () -> NetServiceImpl.getInstance(context).updateUser(request), null);
    }
}
