/*
 * Lays out a moment's detail page: row 0 is the moment head (or only the comment count when
 * commentsOnly), rows 1 to n are the comments in list order, and a last status row appears while a
 * page loads or after the final page. setMoment starts over and updateMoment appends pages; both
 * decide allLoaded from the page length, and getLastCommentId gives the cursor for the next
 * request. The mark and remove methods change the held MomentModel and CommentModel objects in
 * place and redraw the affected rows, while clicks are passed on to a MomentAdapterListener.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.UserActionActivity;
import com.lormevio.sports.fitness.adapter.base.ListStatusViewHolder;
import com.lormevio.sports.fitness.helper.MarkdownCodec;
import com.lormevio.sports.fitness.widget.RichEditor;
import com.pelrorex.tryfits.common.data.ResponseDatas.CommentInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.CommentModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.utils.CheckUtils;
import com.pelrorex.tryfits.common.utils.TimeUtils;
import com.pelrorex.tryfits.common.viewmodel.MomentDetailPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A moment and its comments: row 0 is the moment (or, for a comments-only list, the comment
 * count), then the comments newest first, then a footer while a page loads or once all have come.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds by position: 0 is the head, 1 to comments.size() are comments, and anything after
     * that is the footer.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_FOOTER = 2;

    protected final Context context;
    private final boolean commentsOnly;
    /**
     * Null until setMoment is called; while it is null, the list has no rows at all.
     */
    protected MomentModel moment;
    /**
     * True for an article or answer: the content is the Markdown MarkdownCodec.toMarkdown stored.
     */
    protected boolean markdownContent;
    /**
     * Comment rows sit one position after their index here, because row 0 is the head.
     */
    private final List<CommentModel> comments = new ArrayList<>();
    private boolean loadingMore;
    /**
     * Set from the length of the last page added; read by hasFooter and isAllLoaded.
     */
    private boolean allLoaded;
    private MomentAdapterListener listener;

    public CommentAdapter(Context context) {
        this(context, false);
    }

    /**
     * @param commentsOnly true: row 0 shows only the comment count, not the moment
     */
    public CommentAdapter(Context context, boolean commentsOnly) {
        this.context = context;
        this.commentsOnly = commentsOnly;
    }

    public void setListener(MomentAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The moment with its first page of comments, replacing what was shown.
     */
    public void setMoment(MomentModel moment) {
        // Replacing the moment also drops every comment shown before the new first page is added.
        this.moment = moment;
        comments.clear();
        addPage(moment);
        notifyDataSetChanged();
    }

    /**
     * Same as setMoment: the list is rebuilt from the given model.
     */
    public void refreshMoment(MomentModel moment) {
        setMoment(moment);
    }

    /**
     * A further page of comments (the moment's comments), added after those shown.
     */
    public void updateMoment(MomentModel page) {
        // Only the page's comments are used; the held moment stays as it was.
        addPage(page);
        notifyDataSetChanged();
    }

    private void addPage(MomentModel page) {
        List<CommentModel> pageComments = page == null ? null : page.getComments();
        if (pageComments != null) {
            comments.addAll(pageComments);
        }
        // A null list, or one shorter than COMMENT_PAGE_SIZE, means the last page has come. A full
        // page leaves allLoaded false, and the next page, even an empty one, then decides.
        allLoaded = pageComments == null || pageComments.size() < MomentDetailPresenter.COMMENT_PAGE_SIZE;
    }

    public void markLiked() {
        // The liked check stops repeated calls from counting a like twice; markUnliked mirrors it.
        if (moment != null && !moment.getLiked()) {
            moment.setLiked(true);
            moment.setLikeCount(moment.getLikeCount() + 1);
            // Only row 0 shows the moment's like state, so only row 0 is redrawn.
            notifyItemChanged(0);
        }
    }

    public void markUnliked() {
        if (moment != null && moment.getLiked()) {
            moment.setLiked(false);
            moment.setLikeCount(moment.getLikeCount() - 1);
            notifyItemChanged(0);
        }
    }

    public void markFollowed() {
        if (moment != null) {
            // The new follow status comes from CheckUtils.follow applied to the current one; row 0
            // then redraws the follow button.
            moment.setFollowStatus(CheckUtils.follow(moment.getFollowStatus(), true));
            notifyItemChanged(0);
        }
    }

    public void markUnfollowed() {
        if (moment != null) {
            moment.setFollowStatus(CheckUtils.follow(moment.getFollowStatus(), false));
            notifyItemChanged(0);
        }
    }

    /**
     * A comment just written: it goes first.
     */
    public void addComment(CommentModel comment) {
        // A new comment goes to the front, in newest-first order, and the head's count rises with
        // it. The whole list is redrawn because every comment row shifts down by one.
        comments.add(0, comment);
        if (moment != null) {
            moment.setCommentCount(moment.getCommentCount() + 1);
        }
        notifyDataSetChanged();
    }

    public void removeComment(int position, String commentId) {
        // position is the adapter position the row was shown at. Nothing changes when the id is no
        // longer in the list.
        int index = indexOf(position, commentId);
        if (index >= 0) {
            comments.remove(index);
            if (moment != null) {
                moment.setCommentCount(moment.getCommentCount() - 1);
            }
            notifyDataSetChanged();
        }
    }

    public void markCommentLiked(int position, String commentId) {
        setCommentLiked(position, commentId, true);
    }

    public void markCommentUnliked(int position, String commentId) {
        setCommentLiked(position, commentId, false);
    }

    private void setCommentLiked(int position, String commentId, boolean liked) {
        int index = indexOf(position, commentId);
        // Skipped when the comment is already in the wanted state, so the count cannot drift.
        if (index >= 0 && comments.get(index).isLiked() != liked) {
            CommentModel comment = comments.get(index);
            comment.setLiked(liked);
            comment.setLikeCount(comment.getLikeCount() + (liked ? 1 : -1));
            // The adapter position is index + 1; for example, the comment at index 2 is row 3.
            notifyItemChanged(index + 1);
        }
    }

    /**
     * The comment's index in the list: at the adapter position it was shown at, else found by id
     * (the list may have changed since).
     */
    private int indexOf(int position, String commentId) {
        // For example, position 4 checks comments.get(3). If that id differs, as after a comment
        // was added above it, every comment is scanned by id. The result is −1 when none matches.
        int index = position - 1;
        if (index >= 0 && index < comments.size() && TextUtils.equals(comments.get(index).getId(), commentId)) {
            return index;
        }
        for (int i = 0; i < comments.size(); i++) {
            if (TextUtils.equals(comments.get(i).getId(), commentId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The comment at this adapter position, or null.
     */
    public CommentModel getComment(int position) {
        // Row 0 gives index −1 and the footer gives an index past the end, so both return null, as
        // does RecyclerView.NO_POSITION (−1).
        int index = position - 1;
        return index >= 0 && index < comments.size() ? comments.get(index) : null;
    }

    public void showLoadMore() {
        loadingMore = true;
        notifyDataSetChanged();
    }

    public void hideLoadMore() {
        loadingMore = false;
        notifyDataSetChanged();
    }

    /**
     * The id of the last comment shown (the next page comes after it), or null when none is.
     */
    public String getLastCommentId() {
        return comments.isEmpty() ? null : comments.get(comments.size() - 1).getId();
    }

    public boolean isAllLoaded() {
        return allLoaded;
    }

    private boolean hasFooter() {
        // The footer shows while a page loads, or once all are loaded but only when at least one
        // comment exists, so an empty thread ends at the head.
        return loadingMore || (allLoaded && !comments.isEmpty());
    }

    @Override
    public int getItemCount() {
        if (moment == null) {
            return 0;
        }
        // For example, 3 comments that are all loaded give 1 + 3 + 1 = 5 rows.
        return 1 + comments.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEAD;
        }
        // With 3 comments, positions 1 to 3 are comments and position 4 is the footer.
        return position <= comments.size() ? TYPE_COMMENT : TYPE_FOOTER;
    }

    /**
     * The layout of row 0 when it shows the moment.
     */
    protected int getHeadLayoutId() {
        return R.layout.adapter_moment_detail_head_layout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEAD) {
            // commentsOnly swaps in the count-only layout; a subclass can change the full head
            // through getHeadLayoutId.
            return new HeadViewHolder(inflater.inflate(commentsOnly
                    ? R.layout.adapter_comment_count_layout : getHeadLayoutId(), parent, false));
        } else if (viewType == TYPE_COMMENT) {
            return new CommentViewHolder(inflater.inflate(R.layout.adapter_comment_item_layout, parent, false));
        }
        // The footer reuses the shared status row.
        return new ListStatusViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are told apart by class. The footer shows a spinner with the loading text while
        // loadingMore is set, and the no-more text otherwise.
        if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).bind();
        } else if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bind(position);
        } else {
            ((ListStatusViewHolder) holder).show(loadingMore,
                    loadingMore ? R.string.list_loading_more : R.string.list_no_more, null);
        }
    }

    private void loadImage(String url, int placeholder, ImageView view) {
        // The placeholder also stands in when loading fails.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    /**
     * A null view is skipped, and empty text hides the view.
     */
    private static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Row 0: the moment (views of the head layout; an article's also has coverImageView and
     * titleTv), or the comment count alone.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Views are looked up by id and are null where the inflated layout lacks them; bind
         * null-checks coverImageView and titleTv.
         */
        final ImageView coverImageView;
        final TextView titleTv;
        final ImageView avatarImageView;
        final TextView nameTv;
        final TextView timeTv;
        final TextView followTv;
        final TextView contentTv;
        final RichEditor bodyEditor;
        final ImageView momentImageView;
        final ImageView likeImageView;
        final TextView likeTv;
        final TextView commentTv;

        HeadViewHolder(View itemView) {
            super(itemView);
            coverImageView = (ImageView) itemView.findViewById(R.id.coverImageView);
            titleTv = (TextView) itemView.findViewById(R.id.titleTv);
            avatarImageView = (ImageView) itemView.findViewById(R.id.avatarImageView);
            nameTv = (TextView) itemView.findViewById(R.id.nameTv);
            timeTv = (TextView) itemView.findViewById(R.id.timeTv);
            followTv = (TextView) itemView.findViewById(R.id.followTv);
            contentTv = (TextView) itemView.findViewById(R.id.contentTv);
            bodyEditor = (RichEditor) itemView.findViewById(R.id.bodyEditor);
            momentImageView = (ImageView) itemView.findViewById(R.id.momentImageView);
            likeImageView = (ImageView) itemView.findViewById(R.id.likeImageView);
            likeTv = (TextView) itemView.findViewById(R.id.likeTv);
            commentTv = (TextView) itemView.findViewById(R.id.commentCountTv);
            // One listener serves every clickable head view; the null check skips views missing
            // from the inflated layout.
            for (View view : new View[]{avatarImageView, followTv, likeImageView, likeTv, commentTv}) {
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
        }

        void bind() {
            // The count is set in both layouts; in commentsOnly mode it is the only thing bound.
            commentTv.setText(moment.getCommentCount() + "条评论");
            if (commentsOnly) {
                return;
            }
            if (coverImageView != null) {
                coverImageView.setVisibility(TextUtils.isEmpty(moment.getTitleImg()) ? View.GONE : View.VISIBLE);
                loadImage(moment.getTitleImg(), R.drawable.default_thumb_icon, coverImageView);
            }
            setText(titleTv, moment.getTitle());
            loadImage(moment.getAvatarUrl(), R.drawable.default_avatar, avatarImageView);
            nameTv.setText(moment.getName());
            timeTv.setText(TimeUtils.formatTime(moment.getCreateTime()));
            // The user's own moment has no follow button.
            if (moment.getSelf()) {
                followTv.setVisibility(View.GONE);
            } else {
                boolean following = CheckUtils.isFollowing(moment.getFollowStatus());
                followTv.setVisibility(View.VISIBLE);
                followTv.setText(CheckUtils.followStatusText(moment.getFollowStatus()));
                // The background is picked from the same status as the text, so the text and the
                // style agree.
                followTv.setBackgroundResource(following ? R.drawable.followed_text_bg : R.drawable.unfollow_text_bg);
            }
            if (markdownContent) {
                // shown as its items (headings, text, pictures), as the author's editor shows them
                contentTv.setVisibility(View.GONE);
                bodyEditor.setVisibility(View.VISIBLE);
                bodyEditor.setContent(MarkdownCodec.parse(moment.getContent()));
                // Made read-only after the content is set, so the detail page cannot edit it.
                bodyEditor.setReadOnly();
            } else {
                setText(contentTv, moment.getContent());
            }
            // Visibility is set on every bind because holders are recycled; the image loads only
            // when there is a URL.
            momentImageView.setVisibility(TextUtils.isEmpty(moment.getImg()) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(moment.getImg())) {
                loadImage(moment.getImg(), R.drawable.default_thumb_icon, momentImageView);
            }
            likeImageView.setImageResource(moment.getLiked() ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
            likeTv.setText(moment.getLikeCount() + "人赞过");
        }

        @Override
        public void onClick(View v) {
            if (v == avatarImageView) {
                // Opening the author's page needs no listener; the other clicks do.
                UserActionActivity.start(context, moment.getUserId(), moment.getSelf());
            } else if (listener == null) {
                return;
            } else if (v == followTv) {
                // The current follow status decides whether a tap follows or unfollows.
                if (CheckUtils.isFollowing(moment.getFollowStatus())) {
                    listener.onUnfollowClick(moment.getUserId());
                } else {
                    listener.onFollowClick(moment.getUserId());
                }
            } else if (v == likeImageView) {
                listener.onLikeClick();
            } else if (v == likeTv) {
                listener.onLikedListClick();
            } else if (v == commentTv) {
                listener.onCommentListClick();
            }
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView avatarImageView;
        final TextView nameTv;
        final TextView timeTv;
        final TextView contentTv;
        final ImageView likeImageView;
        final TextView likeTv;

        CommentViewHolder(View itemView) {
            super(itemView);
            avatarImageView = (ImageView) itemView.findViewById(R.id.avatarImageView);
            nameTv = (TextView) itemView.findViewById(R.id.nameTv);
            timeTv = (TextView) itemView.findViewById(R.id.timeTv);
            contentTv = (TextView) itemView.findViewById(R.id.contentTv);
            likeImageView = (ImageView) itemView.findViewById(R.id.likeImageView);
            likeTv = (TextView) itemView.findViewById(R.id.likeTv);
            // A tap anywhere else on the row counts as a comment click; the avatar and the like
            // icon have their own actions.
            itemView.setOnClickListener(this);
            avatarImageView.setOnClickListener(this);
            likeImageView.setOnClickListener(this);
        }

        void bind(int position) {
            CommentModel comment = comments.get(position - 1);
            loadImage(comment.getAvatarUrl(), R.drawable.default_avatar, avatarImageView);
            nameTv.setText(comment.getUserName());
            timeTv.setText(TimeUtils.formatTime(comment.getCreateTime()));
            // A reply gets the replied-to user's name placed before its text.
            contentTv.setText(TextUtils.isEmpty(comment.getReplyUserName()) ? comment.getContent()
                    : "回复 " + comment.getReplyUserName() + ": " + comment.getContent());
            likeImageView.setImageResource(comment.isLiked() ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
            // Zero likes leaves the count blank.
            likeTv.setText(comment.getLikeCount() == 0 ? "" : "" + comment.getLikeCount());
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time so it matches the row's current place. getComment
            // turns a stale or missing position into null, and then nothing happens.
            int position = getAdapterPosition();
            CommentModel comment = getComment(position);
            if (v == avatarImageView && comment != null) {
                UserActionActivity.start(context, comment.getUserId(), comment.isSelf());
            } else if (comment == null || listener == null) {
                return;
            } else if (v == likeImageView) {
                // The moment id is left null here for the screen to fill in, as
                // MomentAdapterListener describes.
                CommentInfo info = new CommentInfo(null, position, comment.getId());
                if (comment.isLiked()) {
                    listener.onCommentUnlike(info);
                } else {
                    listener.onCommentLike(info);
                }
            } else {
                listener.onCommentClick(position, comment);
            }
        }
    }

    /**
     * What the rows ask of their screen. The screen puts its moment id into a CommentInfo before
     * sending it on. A comments-only list needs only the comment callbacks.
     */
    public interface MomentAdapterListener {

        /**
         * The defaults let a comments-only screen implement just the three comment methods.
         */
        default void onFollowClick(String userId) {
        }

        default void onUnfollowClick(String userId) {
        }

        void onCommentLike(CommentInfo commentInfo);

        void onCommentUnlike(CommentInfo commentInfo);

        void onCommentClick(int position, CommentModel comment);

        default void onLikedListClick() {
        }

        default void onCommentListClick() {
        }

        default void onLikeClick() {
        }
    }
}
