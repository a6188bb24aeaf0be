package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.MatchTeammatesRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

/**
 * The users free to team up with (/teams/users, pages of PAGE_SIZE). Event types: 0 first page,
 * 1 a further page; the data is a List of SimpleUserInfo.
 */
public class MatchTeammatesViewModel extends BaseViewModel {

    public static final int PAGE_SIZE = 20;

    private final Context context;

    public MatchTeammatesViewModel(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The first page when lastId is null, else the page after the user with lastId. */
    public void loadUsers(String lastId) {
        final MatchTeammatesRequest request = new MatchTeammatesRequest(PAGE_SIZE, "", lastId);
        execute(lastId == null ? 0 : 1, () -> NetServiceImpl.getInstance(context).matchTeammates(request));
    }

    private void execute(int type, Callable<AbsResponse<?>> call) {
        request(type, context, call, null);
    }
}
