/*
 * show builds an action sheet of report reasons from a string-array resource. Picking one sends a
 * ReportRequest made from the moment id, the comment id and the picked reason's text. The request
 * runs through RxJava on the io-to-main schedulers, and its outcome appears as a toast. The menu
 * and the pending request are kept in fields, so a new show or report replaces the old one and
 * release drops both.
 */
package com.lormevio.sports.fitness.widget;

import android.app.Activity;
import android.content.Context;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.ReportRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.utils.RxSchedulers;
import com.pelrorex.tryfits.common.utils.ToastUtils;

import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Reports a moment, or one of its comments, for a reason picked from a menu.
 */
public class ReportDialog {

    private ActionSheetDialog menu;
    private Disposable request;

    /**
     * @param commentId the comment reported, or null for the moment itself
     */
    public void show(final Activity activity, final String momentId, final String commentId) {
        // Dismisses a menu still open from an earlier show before the new one replaces it.
        if (menu != null) {
            menu.dismiss();
        }
        menu = new ActionSheetDialog(activity)
                .setMessage(activity.getString(R.string.report_title))
                .setItems(new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onItemClick(CharSequence item, int index) {
                        report(activity, new ReportRequest(momentId, commentId, item.toString()));
                    }
                }, activity.getResources().getStringArray(R.array.report_reasons));
        menu.show();
    }

    private void report(final Context context, final ReportRequest reportRequest) {
        // Only the latest report is followed: an earlier one still pending is disposed, so its
        // toast never appears.
        if (request != null) {
            request.dispose();
        }
        request = Flowable.fromCallable(new Callable<AbsResponse<Void>>() {
            @Override
            public AbsResponse<Void> call() {
                // Runs the blocking network call inside fromCallable, so it happens on the io
                // scheduler applied below and not on the caller's thread.
                return NetServiceImpl.getInstance(context).report(reportRequest);
            }
        }).compose(RxSchedulers.<AbsResponse<Void>>ioToMain()).subscribe(new Consumer<AbsResponse<Void>>() {
            @Override
            public void accept(AbsResponse<Void> response) {
                // A code of 10000 shows the success string. Any other code shows the response's
                // message, concatenated with "" so that a null message prints as "null".
                if (response.code == 10000) {
                    ToastUtils.show(context, R.string.report_success);
                } else {
                    ToastUtils.show(context, "" + response.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Errors from the call or from delivery land here and are shown as their message.
                ToastUtils.show(context, "" + throwable.getMessage());
            }
        });
    }

    /**
     * Closes the menu and drops a report still on its way; called when the page closes.
     */
    public void release() {
        if (request != null) {
            request.dispose();
            request = null;
        }
        if (menu != null) {
            menu.dismiss();
            menu = null;
        }
    }
}
