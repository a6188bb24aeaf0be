/*
 * Lists, marks read and answers the notifications of one tab through the inherited request, each
 * call given the context and an extra last value: none for the list, the tab for marking read, the
 * accept flag for an answer.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.AcceptTeamsInviteRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.GetNotificationRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.RejectTeamsInviteRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UpdateNotificationRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

/**
 * The notifications of one tab of the notification centre. Types: 0 the list (List of
 * NotificationAttach), 1 the tab marked read (data: the tab), 2 a team invitation answered.
 */
public class NotificationViewModel extends BaseViewModel {

    public static final int TYPE_LIST = 0;
    public static final int TYPE_READ = 1;
    public static final int TYPE_ANSWER = 2;

    private final Context context;

    public NotificationViewModel(Context context) {
        this.context = context;
    }

    /**
     * The tab number picks whose notifications come back; markRead sends the same number to mark
     * that tab read, so both calls must use one numbering.
     */
    public void loadNotifications(final int tab) {
        request(TYPE_LIST, context, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                return NetServiceImpl.getInstance(context).fetchNotifications(new GetNotificationRequest(tab));
            }
        }, null);
    }

    public void markRead(final int tab) {
        request(TYPE_READ, context, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                return NetServiceImpl.getInstance(context).updateNotification(new UpdateNotificationRequest(tab));
            }
        }, tab);
    }

    /**
     * Accepts or rejects the team invitation of a system notification (the invitation's id is the
     * notification's).
     */
    public void answerInvitation(final String notificationId, final boolean accept) {
        // Accepting and rejecting share type 2, so the boxed accept flag passed last is the only
        // thing that tells the two answers apart; the notification id is sent as the invitation id
        // either way.
        request(TYPE_ANSWER, context, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                return accept ? NetServiceImpl.getInstance(context).acceptTeamsInvite(new AcceptTeamsInviteRequest(notificationId))
                        : NetServiceImpl.getInstance(context).rejectTeamsInvite(new RejectTeamsInviteRequest(notificationId));
            }
        }, accept);
    }
}
