package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.ApplyForTeamRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.OpenTeamRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserInfoBean;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.utils.UserUtils;

import java.util.concurrent.Callable;

/**
 * The team invitation. Event types: 1 sending it, 2 opening team mode (the setting the server asks
 * for with code 2205), 3 loading the user's own name (the data is the name).
 */
public class ApplyViewModel extends BaseViewModel {

    private final Context context;

    public ApplyViewModel(Context context) {
        this.context = context.getApplicationContext();
    }

    public void applyForTeam(String userId, String content) {
        final ApplyForTeamRequest request = new ApplyForTeamRequest(userId, content);
        execute(1, () -> NetServiceImpl.getInstance(context).applyForTeam(request));
    }

    public void openSetting() {
        execute(2, () -> NetServiceImpl.getInstance(context).openTeam(new OpenTeamRequest()));
    }

    /** Loads the name and stores it for UserUtils.getUserName. */
    public void loadUserName() {
        execute(3, () -> {
            AbsResponse<UserInfoBean> user = NetServiceImpl.getInstance(context).fetchUserInfo();
            AbsResponse<String> name = new AbsResponse<>();
            name.code = user.code;
            name.msg = user.msg;
            if (user.code == 10000 && user.data != null) {
                name.data = user.data.getName();
                UserUtils.saveUserName(context, name.data);
            }
            return name;
        });
    }

    private void execute(int type, Callable<AbsResponse<?>> call) {
        request(type, context, call, null);
    }
}
