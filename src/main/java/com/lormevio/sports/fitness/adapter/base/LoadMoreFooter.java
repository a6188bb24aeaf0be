package com.lormevio.sports.fitness.adapter.base;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lormevio.sports.fitness.R;

/**
 * The state of a list's last row. While more pages exist the row shows a spinner and, once it
 * is bound (scrolled into view), asks the listener for the next page, once per page. A failed
 * page turns it into a retry row; the last page into "no more".
 */
public class LoadMoreFooter {

    private enum State {LOADING, NO_MORE, NET_ERROR, SERVICE_ERROR, HIDDEN}

    private State state = State.NO_MORE;
    private boolean requested;
    private LoadMoreListener listener;

    public void setListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    /**
     * Called after each page arrives.
     */
    public void setHasMore(boolean hasMore) {
        state = hasMore ? State.LOADING : State.NO_MORE;
        requested = false;
    }

    public void setError(ErrorState errorState) {
        requested = false;
        if (errorState == ErrorState.NetError) {
            state = State.NET_ERROR;
        } else if (errorState == ErrorState.ServiceError) {
            state = State.SERVICE_ERROR;
        } else {
            state = State.HIDDEN;
        }
    }

    public boolean isShown() {
        return state != State.HIDDEN;
    }

    public void bind(final ListStatusViewHolder holder) {
        switch (state) {
            case LOADING:
                holder.show(true, R.string.list_loading_more, null);
                if (!requested && listener != null) {
                    requested = true;
                    // Posted: the listener may change the list, which a bind in progress forbids.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadMore();
                        }
                    });
                }
                break;
            case NET_ERROR:
            case SERVICE_ERROR:
                holder.show(false, state == State.NET_ERROR ? R.string.list_net_error
                        : R.string.list_service_error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setHasMore(true);
                        bind(holder);
                    }
                });
                break;
            default:
                holder.show(false, R.string.list_no_more, null);
                break;
        }
    }
}
