/*
 * Keeps a team's chat records oldest first in one list and turns them into rows: a spinner row at
 * position 0 while loading is set, then each record as a message row or a reminder row. setData
 * and addOldData insert at the front and decide noMore from the page length, while addNewData
 * appends at the end. getOldestId and getNewestId give the ids at either end, for paging older
 * history or fetching newer records.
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
import com.lormevio.sports.fitness.adapter.base.ListStatusViewHolder;
import com.pelrorex.tryfits.common.data.ResponseDatas.TeamChatRecordSimpleInfo;
import com.pelrorex.tryfits.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A team's chat, oldest first: messages (the own ones on the right) and training reminders
 * (centred). Older history comes in pages of PAGE_SIZE at the top, where a spinner row shows while
 * it loads; a shorter page means there is no more.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A page shorter than this ends paging. For example, 20 records leaves noMore false, while 13
     * sets it to true.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * −1 is the spinner row's type; ordinary messages use 0.
     */
    private static final int TYPE_LOADING = -1;
    /**
     * Record type value that marks a reminder; it is reused as the reminder's view type.
     */
    private static final int TYPE_REMIND = 1;

    private final Context context;
    private final List<TeamChatRecordSimpleInfo> records = new ArrayList<>();
    private boolean noMore;
    private boolean loading;

    public ChatAdapter(Context context) {
        this.context = context;
    }

    /** The latest records. */
    public void setData(List<TeamChatRecordSimpleInfo> data) {
        // Clearing and then going through addOldData lets the first page set noMore the same way
        // older pages do.
        records.clear();
        addOldData(data);
    }

    /** Records newer than getNewestId(), added at the end. */
    public void addNewData(List<TeamChatRecordSimpleInfo> data) {
        // New records leave noMore alone, since noMore concerns only older history.
        if (data != null) {
            records.addAll(data);
            notifyDataSetChanged();
        }
    }

    /** Records older than getOldestId(), added at the top. */
    public void addOldData(List<TeamChatRecordSimpleInfo> data) {
        if (data != null) {
            // Inserted at index 0, so the older page keeps its own order ahead of what is already
            // shown.
            records.addAll(0, data);
        }
        // A null page also counts as the end.
        noMore = data == null || data.size() < PAGE_SIZE;
        notifyDataSetChanged();
    }

    public String getOldestId() {
        return records.isEmpty() ? null : records.get(0).getId();
    }

    public String getNewestId() {
        // An empty list gives an empty string here, while getOldestId gives null.
        return records.isEmpty() ? "" : records.get(records.size() - 1).getId();
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void showLoading() {
        loading = true;
        notifyDataSetChanged();
    }

    public void hideLoading() {
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * Shift applied to every record position while the spinner row is shown.
     */
    private int offset() {
        return loading ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return records.size() + offset();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < offset()) {
            return TYPE_LOADING;
        }
        // For example, with loading on, position 3 reads records.get(2).
        return records.get(position - offset()).getType() == TYPE_REMIND ? TYPE_REMIND : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new ListStatusViewHolder(parent);
        }
        int layout = viewType == TYPE_REMIND ? R.layout.item_team_chat_remind_layout : R.layout.item_team_chat_layout;
        return new ChatHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListStatusViewHolder) {
            ((ListStatusViewHolder) holder).show(true, R.string.list_loading_more, null);
            return;
        }
        TeamChatRecordSimpleInfo record = records.get(position - offset());
        ChatHolder chatHolder = (ChatHolder) holder;
        chatHolder.content.setText(record.getContent());
        chatHolder.time.setText(TimeUtils.formatTime(record.getTime()));
        // Reminder layouts have no chat_avatar, so only the content and time are filled for them.
        if (chatHolder.avatar != null) {
            Glide.with(context).load(record.getAvatarUrl()).centerCrop().placeholder(R.drawable.default_avatar).into(chatHolder.avatar);
            chatHolder.name.setText(record.getName());
            // Own messages are mirrored with RTL so that the avatar and bubble sit on the right.
            // It is set on every bind because holders are recycled.
            chatHolder.itemView.setLayoutDirection(record.isSelf() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    static class ChatHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView content;
        final TextView time;

        ChatHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.chat_avatar);
            name = (TextView) itemView.findViewById(R.id.chat_name);
            content = (TextView) itemView.findViewById(R.id.chat_content);
            time = (TextView) itemView.findViewById(R.id.chat_time);
        }
    }
}
