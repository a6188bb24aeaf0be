/*
 * Lists users to team up with, in pages, with one extra status row that acts as the load-more
 * footer, the loading or error view for the first page, or the empty text. setItems replaces the
 * users and appendItems adds a page; both mark the list as loaded, reset the status and decide
 * from the page size whether the footer offers more. setStatus reports the state of the first
 * page, and setErrorState reports a failed later page to the footer. The status row appears only
 * where hasStatusRow allows it, and bindStatus chooses what it shows from whether there are users
 * and from the status.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.ApplyForTeamActivity;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.adapter.base.ListStatus;
import com.lormevio.sports.fitness.adapter.base.ListStatusViewHolder;
import com.lormevio.sports.fitness.adapter.base.LoadMoreFooter;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.pelrorex.tryfits.common.data.ResponseDatas.SimpleUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Users to team up with, each with an invite button (ApplyForTeamActivity). Pages of PAGE_SIZE; the
 * last row is the load-more footer, or, with no rows, the list status (a failed first page is
 * tapped to load again) or the empty text.
 */
public class TeammateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A page this size or larger means the server may have more; a shorter page ends loading.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * View type of the status row; user rows use 0.
     */
    private static final int TYPE_STATUS = -1;

    private final Context context;
    private final boolean loadMoreEnable;
    private final boolean showEmptyView;
    private final List<SimpleUserInfo> items = new ArrayList<>();
    private final LoadMoreFooter footer = new LoadMoreFooter();
    private LoadMoreListener loadMoreListener;
    private ListStatus status = ListStatus.Normal;
    private String emptyText;
    /**
     * Becomes true once any page arrives, so the empty text does not show before the first load.
     */
    private boolean loaded;

    public TeammateAdapter(Context context, boolean loadMoreEnable, boolean showEmptyView) {
        this.context = context;
        this.loadMoreEnable = loadMoreEnable;
        this.showEmptyView = showEmptyView;
    }

    /**
     * The same listener goes to the footer for load more and to the error row for retry.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        footer.setListener(loadMoreListener);
    }

    /** The state of the first page. */
    public void setStatus(ListStatus status) {
        this.status = status;
        notifyDataSetChanged();
    }

    /** A further page failed: the footer offers a retry. */
    public void setErrorState(ErrorState errorState) {
        footer.setError(errorState);
        notifyDataSetChanged();
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    /**
     * Clears first, then goes through appendItems, so a new first page also resets the status and
     * the footer.
     */
    public void setItems(List<SimpleUserInfo> data) {
        items.clear();
        appendItems(data);
    }

    public void appendItems(List<SimpleUserInfo> data) {
        loaded = true;
        status = ListStatus.Normal;
        if (data != null) {
            items.addAll(data);
        }
        // A null or short page ends loading: 20 users keep the footer offering more, 19 do not,
        // and a disabled load more never offers any.
        footer.setHasMore(loadMoreEnable && data != null && data.size() >= PAGE_SIZE);
        notifyDataSetChanged();
    }

    /** The last user shown, or null. */
    public SimpleUserInfo getLastItem() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /**
     * With no users, the row shows when the status is not Normal, or once loaded when empty views
     * are enabled; with users it is the footer, shown only when load more is enabled.
     */
    private boolean hasStatusRow() {
        if (items.isEmpty()) {
            return status != ListStatus.Normal || (loaded && showEmptyView);
        }
        return loadMoreEnable;
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasStatusRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the users is the single status row.
        return position < items.size() ? 0 : TYPE_STATUS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_STATUS) {
            return new ListStatusViewHolder(parent);
        }
        return new TeammateHolder(LayoutInflater.from(context).inflate(R.layout.item_teammate_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListStatusViewHolder) {
            bindStatus((ListStatusViewHolder) holder);
            return;
        }
        final SimpleUserInfo user = items.get(position);
        TeammateHolder teammateHolder = (TeammateHolder) holder;
        Glide.with(context).load(user.getAvatar()).centerCrop().placeholder(R.drawable.default_avatar).into(teammateHolder.avatar);
        teammateHolder.name.setText(user.getUserName());
        teammateHolder.sign.setText(user.getSign());
        teammateHolder.invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyForTeamActivity.start(context, user);
            }
        });
    }

    private void bindStatus(ListStatusViewHolder holder) {
        // With users, the row is the load-more footer; without them, the status picks loading,
        // error with retry, or the empty text.
        if (!items.isEmpty()) {
            footer.bind(holder);
        } else if (status == ListStatus.Loading) {
            holder.show(true, "", null);
        } else if (status == ListStatus.NetError || status == ListStatus.ServiceError) {
            holder.show(false, status == ListStatus.NetError ? R.string.list_net_error : R.string.list_service_error,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (loadMoreListener != null) {
                                // A failed first page retries by calling onRefresh, not load more;
                                // nothing happens if no listener is set.
                                loadMoreListener.onRefresh();
                            }
                        }
                    });
        } else {
            // A null empty text shows as an empty string.
            holder.show(false, emptyText == null ? "" : emptyText, null);
        }
    }

    static class TeammateHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView sign;
        final View invite;

        TeammateHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.teammate_avatar);
            name = (TextView) itemView.findViewById(R.id.teammate_name);
            sign = (TextView) itemView.findViewById(R.id.teammate_sign);
            invite = itemView.findViewById(R.id.teammate_invite);
        }
    }
}
