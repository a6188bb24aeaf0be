/*
 * Backs a question detail list: a question row first, then answer rows, then a terminal row once
 * the list ends, and a loading footer while a page loads. setData resets the list for a question,
 * and appendAnswers adds a later page, dropping answers whose ids are already shown. showFooter
 * and hideFooter add and remove the footer, which is kept as the last element. A page of fewer
 * than 20 answers sets noMore, which isLoadComplete reports, and getLastAnswerId gives the id of
 * the last answer row. Each row's type picks both its holder class and whether onBindViewHolder
 * binds anything.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.AnswerDetailActivity;
import com.lormevio.sports.fitness.activity.WriteAnswerActivity;
import com.pelrorex.tryfits.common.data.ResponseDatas.AnswerInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.QuestionDetail;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题和回答列表的adapter
 */
public class QuestionDetailAdapter extends RecyclerView.Adapter {
    /**
     * Rows in display order; each FeedItem pairs a data object (QuestionDetail, AnswerInfo or
     * null) with its view type.
     */
    private List<FeedItem> items;

    /**
     * LOADING, COMPLETE and EMPTY rows carry null data and are never bound.
     */
    private final static int TYPE_QUESTION = 0;
    private final static int TYPE_ANSWER = 1;
    private final static int TYPE_LOADING = 2;
    private final static int TYPE_COMPLETE = 3;
    private final static int TYPE_EMPTY = 4;

    /**
     * Answers shown so far, from the latest setData and later pages. appendAnswers checks incoming
     * ids against this list.
     */
    private List<AnswerInfo> answers = null;
    /**
     * Used for inflating, for Glide loads and for starting activities from clicks.
     */
    private Context context;
    /**
     * Set to true once a page arrives with fewer than 20 answers or none.
     */
    private boolean noMore = false;
    /**
     * Tracks whether the last element of items is the loading footer; hideFooter relies on it to
     * remove the right row.
     */
    private boolean footerShown = false;
    /**
     * Taken from the question in setData and read by the write-answer button when it is clicked.
     */
    private String questionId, myAnswerId;

    public QuestionDetailAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
    }

    public void setData(QuestionDetail questionDetail, List<AnswerInfo> data) {
        questionId = questionDetail.getId();
        myAnswerId = questionDetail.getMyAnswerId();

        // Copies the list, so answers appended later do not change the caller's list.
        answers = data == null ? new ArrayList<AnswerInfo>() : new ArrayList<AnswerInfo>(data);

        // Removes the footer with its own notification before clearing, so footerShown is false
        // again for the new data.
        hideFooter();
        items.clear();
        noMore = false;
        // The question row is always at index 0.
        items.add(new FeedItem(questionDetail, TYPE_QUESTION));
        if (!DensityUtils.isEmpty(data)) {
            for (AnswerInfo info : data) {
                items.add(new FeedItem(info, TYPE_ANSWER));
            }
        }

        // No answers gives the empty row, and fewer than 20 gives the complete row. Exactly 20
        // adds no terminal row and leaves noMore false, so another page may follow. For example,
        // 12 answers give 14 rows: the question, 12 answers and the complete row.
        if (data == null || data.size() == 0) {
            noMore = true;
            items.add(new FeedItem(null, TYPE_EMPTY));
        } else if (data.size() < 20) {
            noMore = true;
            items.add(new FeedItem(null, TYPE_COMPLETE));
        }

        notifyDataSetChanged();
    }

    public void appendAnswers(List<AnswerInfo> data) {
        hideFooter();

        // Read after hideFooter, so new rows start where the footer was.
        int insertPos = items.size();

        if (!DensityUtils.isEmpty(data)) {
            for (AnswerInfo info : data) {
                // Compares each incoming answer by id against every answer shown so far. A match
                // is skipped, and a new answer goes both into items and into answers, so repeats
                // within the same page are caught too.
                boolean duplicated = false;
                //过滤掉ID相同的item
                for (AnswerInfo real : answers) {
                    if (real.getId().equals(info.getId())) {
                        duplicated = true;
                        break;
                    }
                }

                if (!duplicated) {
                    items.add(new FeedItem(info, TYPE_ANSWER));
                    answers.add(info);
                }
            }
        }

        // The page-size check counts incoming answers before repeats are dropped. A page of 20
        // with 3 repeats adds 17 rows and keeps noMore false, while a page of 5 adds its new
        // answers plus a complete row.
        if (data == null || data.size() < 20) {
            noMore = true;
            items.add(new FeedItem(null, TYPE_COMPLETE));
        }

        // The inserted count is 0 when a full page held only repeats.
        notifyItemRangeInserted(insertPos, items.size() - insertPos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type has its own layout; TYPE_EMPTY uses WriteAnswerViewHolder, whose button opens
        // the answer editor.
        if (viewType == TYPE_QUESTION) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_question_list_question_item_layout, parent, false);
            return new QuestionViewHolder(view);
        } else if (viewType == TYPE_ANSWER) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_question_list_answer_item_layout, parent, false);
            return new AnswerViewHolder(view);
        } else if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.adapter_courseinfo_foot_layout, parent, false);
            return new FooterViewHolder(view);
        } else if (viewType == TYPE_COMPLETE) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_myaction_complete_layout, parent, false);
            return new CompleteViewHolder(view);
        } else if (viewType == TYPE_EMPTY) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_question_list_empty_item_layout, parent, false);
            return new WriteAnswerViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only question and answer rows carry data; the other holders set their content in their
        // constructors.
        if (holder instanceof QuestionViewHolder) {
            QuestionViewHolder questionHolder = (QuestionViewHolder) holder;
            QuestionDetail question = (QuestionDetail) items.get(position).data;
            questionHolder.bindQuestion(question);
        } else if (holder instanceof AnswerViewHolder) {
            AnswerViewHolder answerHolder = (AnswerViewHolder) holder;
            AnswerInfo answer = (AnswerInfo) items.get(position).data;
            answerHolder.bindAnswer(answer);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * Reports noMore, which setData or appendAnswers sets when a page comes back short.
     */
    public boolean isLoadComplete() {
        return noMore;
    }

    public void showFooter() {
        // The guard makes repeated calls add only one footer, placed at the current end after any
        // terminal row.
        if (!footerShown) {
            int pos = items.size();
            items.add(new FeedItem(null, TYPE_LOADING));
            notifyItemInserted(pos);
            footerShown = true;
        }
    }

    public void hideFooter() {
        // Removes the last element, which is the footer only while footerShown holds; setData and
        // appendAnswers call this first so their new rows land before the end is trimmed.
        if (footerShown) {
            int pos = items.size() - 1;
            items.remove(pos);
            notifyItemRemoved(pos);
            footerShown = false;
        }
    }

    /**
     * Walks back from the end past the null-data footer, complete and empty rows and returns the
     * id of the last answer row; the question row is not an AnswerInfo, so with no answers the
     * result is null.
     */
    public String getLastAnswerId() {
        int count = items.size();
        String id = null;

        if (count != 0) {
            for (int i = count - 1; i >= 0; i--) {
                FeedItem item = items.get(i);
                if (item.data instanceof AnswerInfo) {
                    id = ((AnswerInfo) item.data).getId();
                    break;
                }
            }
        }

        return id;
    }

    class QuestionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ExpandableTextView contentView;
        private TextView answerCountView;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleTv);
            contentView = itemView.findViewById(R.id.contentTv);
            answerCountView = itemView.findViewById(R.id.answerCountTv);
        }

        /**
         * An answer count of 0 hides the count view with GONE; otherwise it shows the count
         * followed by a fixed suffix, so 3 gives "3" plus the suffix.
         */
        public void bindQuestion(QuestionDetail question) {
            titleView.setText("" + question.getTitle());
            contentView.setText("" + question.getDescription());
            if (question.getAnswersCount() == 0) {
                answerCountView.setVisibility(View.GONE);
            } else {
                answerCountView.setVisibility(View.VISIBLE);
                answerCountView.setText(question.getAnswersCount() + "个回答");
            }
        }
    }


    class AnswerViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;

        private View pictureGroup;
        private ImageView picture1;
        private ImageView picture2;
        private ImageView picture3;
        private ImageView picture4;

        private TextView commentView;

        private View likeGroup;
        private ImageView likeIcon;
        private TextView likeCountView;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatarImageView);
            nameView = itemView.findViewById(R.id.nameTv);
            timeView = itemView.findViewById(R.id.timeTv);
            contentView = itemView.findViewById(R.id.contentTv);
            pictureGroup = itemView.findViewById(R.id.pictureViewGroup);
            picture1 = itemView.findViewById(R.id.picture01);
            picture2 = itemView.findViewById(R.id.picture02);
            picture3 = itemView.findViewById(R.id.picture03);
            picture4 = itemView.findViewById(R.id.picture04);

            commentView = itemView.findViewById(R.id.commentTv);
            likeGroup = itemView.findViewById(R.id.likeViewGroup);
            likeIcon = itemView.findViewById(R.id.likeImageView);
            likeCountView = itemView.findViewById(R.id.likeTv);
        }

        /**
         * Sets every view on each bind, because the holder may be reused for another answer.
         */
        public void bindAnswer(final AnswerInfo answer) {
            Glide.with(context)
                    .load(answer.getAvatarUrl())
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.default_avatar)
                    .into(avatarView);

            nameView.setText("" + answer.getUserName());
            timeView.setText("" + TimeUtils.formatDate(answer.getCreateTime()));
            contentView.setText("" + answer.getAnswerShortContent());


            // Shows up to four thumbnails; a longer list shows only its first four.
            final List<String> images = answer.getAnswerImages();
            if (images != null && images.size() > 0) {

                pictureGroup.setVisibility(View.VISIBLE);

                // Each thumbnail load is posted to run later through its view's queue. Each
                // Runnable checks its index against the list size, so with 2 images picture1 and
                // picture2 load, and picture3 and picture4 are cleared with setImageResource(0)
                // instead of keeping a reused image.
                picture1.post(new Runnable() {
                    @Override
                    public void run() {
                        if (images.size() > 0) {
                            Glide.with(context)
                                    .load(images.get(0))
                                    .centerCrop()
                                    .dontAnimate()
                                    .placeholder(R.drawable.default_thumb_icon)
                                    .into(picture1);
                        } else {
                            picture1.setImageResource(0);
                        }
                    }
                });

                picture2.post(new Runnable() {
                    @Override
                    public void run() {
                        if (images.size() > 1) {
                            Glide.with(context)
                                    .load(images.get(1))
                                    .centerCrop()
                                    .dontAnimate()
                                    .placeholder(R.drawable.default_thumb_icon)
                                    .into(picture2);
                        } else {
                            picture2.setImageResource(0);
                        }
                    }
                });

                picture3.post(new Runnable() {
                    @Override
                    public void run() {
                        if (images.size() > 2) {
                            Glide.with(context)
                                    .load(images.get(2))
                                    .centerCrop()
                                    .dontAnimate()
                                    .placeholder(R.drawable.default_thumb_icon)
                                    .into(picture3);
                        } else {
                            picture3.setImageResource(0);
                        }
                    }
                });

                picture4.post(new Runnable() {
                    @Override
                    public void run() {
                        if (images.size() > 3) {
                            Glide.with(context)
                                    .load(images.get(3))
                                    .centerCrop()
                                    .dontAnimate()
                                    .placeholder(R.drawable.default_thumb_icon)
                                    .into(picture4);
                        } else {
                            picture4.setImageResource(0);
                        }
                    }
                });
            } else {
                // With no images the whole picture group is GONE.
                pictureGroup.setVisibility(View.GONE);
            }

            // A zero count shows blank text rather than 0, and likes below follow the same rule.
            if (answer.getCommentCount() != 0) {
                commentView.setText("" + answer.getCommentCount());
            } else {
                commentView.setText("");
            }

            if (answer.getLikeCount() != 0) {
                likeCountView.setText("" + answer.getLikeCount());
            } else {
                likeCountView.setText("");
            }

            // The icon follows the answer's liked flag on every bind.
            likeIcon.setImageResource(answer.isLiked()? R.drawable.like_icon: R.drawable.unlike_icon);

            likeGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // Tapping the row opens the answer detail for this answer's id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnswerDetailActivity.start(context, answer.getId());
                }
            });
        }
    }

    /**
     * Terminal row once all answers are loaded; its fixed text is set once at creation because the
     * row has no data.
     */
    class CompleteViewHolder extends RecyclerView.ViewHolder {
        private TextView completeView;

        public CompleteViewHolder(View itemView) {
            super(itemView);
            completeView = (TextView) itemView.findViewById(R.id.completeTv);
            completeView.setText("全部回答加载完毕");
        }
    }


    /**
     * Holder for the empty row shown when the question has no answers.
     */
    class WriteAnswerViewHolder extends RecyclerView.ViewHolder {
        private TextView writeButton;
        public WriteAnswerViewHolder(View itemView) {
            super(itemView);
            writeButton = itemView.findViewById(R.id.writeAnswerTv);
            writeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads questionId and myAnswerId from the adapter at click time, so the
                    // latest setData values are used; with an existing own answer the editor opens
                    // in edit mode, otherwise it opens for a new answer.
                    if (myAnswerId!= null) {
                        WriteAnswerActivity.startEdit(context, questionId, myAnswerId);
                    } else {
                        WriteAnswerActivity.startWrite(context, questionId);
                    }
                }
            });
        }
    }

    /**
     * Loading footer; its layout has no per-row data, so nothing is bound.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
