package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.DeleteActionRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.MomentCancelLikeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.MomentLikeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.SeekTeamMomentRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.CommonResponse;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

/**
 * The team moments feed (/teams/moments, pages of 10). Event types: 0 first load, 1 refresh,
 * 2 a further page, 3 praised, 4 praise taken back, 5 deleted; 3 to 5 carry a CommonResponse
 * with the row's position and the moment id.
 */
public class TeamMomentsViewModel extends BaseViewModel {

    private static final int PAGE_SIZE = 10;

    private final Context context;

    public TeamMomentsViewModel(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The first page (first load or refresh) when lastId is null, else the page before lastId. */
    public void loadMoments(boolean first, String lastId) {
        final SeekTeamMomentRequest request = new SeekTeamMomentRequest(PAGE_SIZE, "", lastId);
        execute(first ? 0 : lastId == null ? 1 : 2, () -> api().seekTeamMoments(request), null);
    }

    public void praise(boolean praise, final String momentId, int position) {
        CommonResponse target = new CommonResponse(position, momentId);
        if (praise) {
            execute(3, () -> api().likeMoment(new MomentLikeRequest(momentId, "")), target);
        } else {
            execute(4, () -> api().cancelMomentLike(new MomentCancelLikeRequest(momentId, "")), target);
        }
    }

    public void deleteMoment(int position, final String momentId) {
        execute(5, () -> api().deleteAction(new DeleteActionRequest(momentId)), new CommonResponse(position, momentId));
    }

    private TryFitsApiService api() {
        return NetServiceImpl.getInstance(context);
    }

    /** Posts the response's data, or target in its place when one is given. */
    private void execute(int type, Callable<AbsResponse<?>> call, Object target) {
        request(type, context, call, target);
    }
}
