package com.pelrorex.tryfits.common.utils;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.GetNotificationRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.NotificationAttach;
import com.pelrorex.tryfits.common.data.eventData.NotificationAddSuccess;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * The red dots of the notification centre's tabs (0 interactions, 1 comments, 2 system), kept in
 * the one preference store; the home screen shows one dot for all.
 */
public class MessageBadgeUtils {

    public static final int TAB_COUNT = 3;
    private static final String KEY_PREFIX = "MESSAGE_BADGE_";

    /**
     * @param index a tab, or -1 for any tab
     */
    public static boolean hasBadge(Context context, int index) {
        if (index >= 0) {
            return PreferenceUtils2.getInstance(context).getBoolean(KEY_PREFIX + index, false);
        }
        for (int i = 0; i < TAB_COUNT; i++) {
            if (hasBadge(context, i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param index a tab, or -1 for all
     */
    public static void clearBadge(Context context, int index) {
        for (int i = 0; i < TAB_COUNT; i++) {
            if (index == -1 || index == i) {
                PreferenceUtils2.getInstance(context).put(KEY_PREFIX + i, false);
            }
        }
    }

    /**
     * Asks the server which tabs (tab index, or all for -1) hold unread notifications and keeps
     * the answer; each tab that does is announced with NotificationAddSuccess.
     */
    public static void update(Context context, final int index) {
        final Context appContext = context.getApplicationContext();
        for (int i = 0; i < TAB_COUNT; i++) {
            if (index != -1 && index != i) {
                continue;
            }
            final int tab = i;
            Flowable.just(tab).map(new Function<Integer, AbsResponse<List<NotificationAttach>>>() {
                @Override
                public AbsResponse<List<NotificationAttach>> apply(Integer type) {
                    return NetServiceImpl.getInstance(appContext).fetchNotifications(new GetNotificationRequest(type));
                }
            }).compose(RxSchedulers.<AbsResponse<List<NotificationAttach>>>ioToMain())
                    .subscribe(new Consumer<AbsResponse<List<NotificationAttach>>>() {
                        @Override
                        public void accept(AbsResponse<List<NotificationAttach>> response) {
                            if (response.code != 10000 || response.data == null) {
                                return;
                            }
                            boolean unread = false;
                            for (NotificationAttach notification : response.data) {
                                unread |= notification.isUnread();
                            }
                            PreferenceUtils2.getInstance(appContext).put(KEY_PREFIX + tab, unread);
                            if (unread) {
                                EventBus.getDefault().post(new NotificationAddSuccess(tab));
                            }
                        }
                    });
        }
    }
}
