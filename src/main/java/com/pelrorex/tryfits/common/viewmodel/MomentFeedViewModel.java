package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.ChoiceFindRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

/**
 * The social tab's moment feed (/moments/best: the banners and the newest moments). Event types:
 * 0 first load, 1 a reload; a like as in the team feed (3 liked, 4 taken back).
 */
public class MomentFeedViewModel extends TeamMomentsViewModel {

    private final Context context;

    public MomentFeedViewModel(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    public void loadFeed(int type) {
        request(type, context, () -> NetServiceImpl.getInstance(context).fetchChoiceFind(new ChoiceFindRequest(null, null, 0)), null);
    }
}
