/*
 * Shows one notification tab, picked by the type argument, using its own NotificationViewModel and
 * a private adapter over the shared notifications list. Loading starts in refreshData. If the view
 * model is not there yet, the request waits in refreshPending, and onInitView runs it when the tab
 * was the selected one or a refresh came early. A loaded list is shown first and then marked read.
 * The read confirmation posts this tab's type, and any other data event reloads the list. Rows on
 * the system tab carry accept and reject buttons that answer by notification id.
 */
package com.lormevio.sports.fitness.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.ActionDetailActivity;
import com.lormevio.sports.fitness.activity.UserActionActivity;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.ResponseDatas.NotificationAttach;
import com.pelrorex.tryfits.common.data.eventData.NotificationRefreshData;
import com.pelrorex.tryfits.common.utils.TimeUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.NotificationViewModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * One tab of the notification centre (0 interactions, 1 comments, 2 system: team invitations,
 * accepted or rejected on their row). Shown, it loads its notifications and marks them read, which
 * posts NotificationRefreshData for the tab's red dot.
 */
public class MessageFragment extends TabFragment {

    /**
     * Argument keys; both values are read back in onCreate.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_SELECTED_TAB = "selectedTab";

    @BindView(R.id.message_recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.message_commonview)
    CommonView commonView;

    /**
     * Which tab this instance is; it is used for loading, for markRead and for the posted
     * NotificationRefreshData.
     */
    private int type;
    /**
     * Read only when the view is built: true makes that onInitView load at once.
     */
    private boolean selected;
    /** refreshData came before the view existed. */
    private boolean refreshPending;
    /**
     * Shared between the data subscription, which replaces its contents, and the adapter, which
     * reads it for every bind and for the count.
     */
    private final List<NotificationAttach> notifications = new ArrayList<>();
    private final NotificationAdapter adapter = new NotificationAdapter();

    public static MessageFragment newInstance(int type, int selectedTab) {
        MessageFragment fragment = new MessageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_TYPE, type);
        arguments.putInt(KEY_SELECTED_TAB, selectedTab);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt(KEY_TYPE);
        // For example, type 1 with selectedTab 1 makes this the selected tab, so it loads as soon
        // as its view is set up. Type 0 with selectedTab 1 waits for refreshData.
        selected = type == getArguments().getInt(KEY_SELECTED_TAB);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return new NotificationViewModel(getActivity());
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                // Reload goes through refreshData, the same path as a refresh from outside.
                refreshData();
            }
        });
        addDisposable(viewModel.getDataObservable().subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            @SuppressWarnings("unchecked")
            public void accept(BaseViewModel.DataEvent event) {
                if (event.type == NotificationViewModel.TYPE_LIST) {
                    // The list is refilled in place because the adapter reads this same list
                    // object.
                    notifications.clear();
                    notifications.addAll((List<NotificationAttach>) event.data);
                    adapter.notifyDataSetChanged();
                    // An empty result shows the empty view and a non-empty one shows content.
                    // Marking read comes after, so read state is only sent once the list is on
                    // screen.
                    if (notifications.isEmpty()) {
                        commonView.showEmpty();
                    } else {
                        commonView.showContent();
                    }
                    ((NotificationViewModel) viewModel).markRead(type);
                } else if (event.type == NotificationViewModel.TYPE_READ) {
                    // Carries this tab's type, so the receiver knows which tab was read.
                    EventBus.getDefault().post(new NotificationRefreshData(type));
                } else {
                    // Any data event other than the list or read types reloads the list, so the
                    // rows reflect the change.
                    refreshData();
                }
            }
        }));
        addDisposable(viewModel.getErrorObservable().subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) {
                // Only list and answer failures show anything. A failed list takes over the whole
                // view, a failed answer is a toast over the list, and errors of other types change
                // nothing here.
                if (event.type == NotificationViewModel.TYPE_LIST) {
                    if (event.code == -2) {
                        commonView.showNetError();
                    } else {
                        commonView.showError();
                    }
                } else if (event.type == NotificationViewModel.TYPE_ANSWER) {
                    ToastUtils.show(getActivity(), event.message);
                }
            }
        }));
        if (refreshPending || selected) {
            refreshData();
        }
    }

    /**
     * These only set the flag, which is consulted when the view is built; they start no load
     * themselves.
     */
    public void onSelected() {
        selected = true;
    }

    public void onUnselected() {
        selected = false;
    }

    /**
     * Loads the tab's notifications again (once the view exists).
     */
    public void refreshData() {
        // While viewModel is null the request is only remembered, and onInitView replays it.
        if (viewModel == null) {
            refreshPending = true;
            return;
        }
        // Cleared before loading so the same request is not replayed again later.
        refreshPending = false;
        ((NotificationViewModel) viewModel).loadNotifications(type);
    }

    private class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. Views are
            // looked up by id on each bind instead of being cached in the holder.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_notification_layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final NotificationAttach notification = notifications.get(position);
            View item = holder.itemView;
            // Glide is tied to this fragment, with the default avatar shown while the image loads.
            Glide.with(MessageFragment.this).load(notification.getAvatarUrl()).placeholder(R.drawable.default_avatar)
                    .into((ImageView) item.findViewById(R.id.avatarImageView));
            ((TextView) item.findViewById(R.id.nameTv)).setText(notification.getUserName());
            ((TextView) item.findViewById(R.id.contentTv)).setText(notification.getContent());
            ((TextView) item.findViewById(R.id.timeTv)).setText(TimeUtils.formatTime(notification.getCreateTime()));
            // The system tab's notifications are team invitations, answered here.
            item.findViewById(R.id.inviteView).setVisibility(type == 2 ? View.VISIBLE : View.GONE);
            // Listeners are set again on every bind and capture this row's notification, so a
            // recycled row never answers for the item it showed before. They are set even where
            // the invite view is hidden.
            item.findViewById(R.id.inviteAcceptTv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NotificationViewModel) viewModel).answerInvitation(notification.getId(), true);
                }
            });
            item.findViewById(R.id.inviteRejectTv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NotificationViewModel) viewModel).answerInvitation(notification.getId(), false);
                }
            });
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A notification without a moment id opens the sender's action page; one with
                    // an id opens that moment's detail.
                    if (TextUtils.isEmpty(notification.getMomentId())) {
                        UserActionActivity.start(getActivity(), notification.getUserId(), false);
                    } else {
                        ActionDetailActivity.startMoment(getActivity(), notification.getMomentId());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, which only the data subscription changes, so the count
            // matches the data after notifyDataSetChanged.
            return notifications.size();
        }
    }
}
