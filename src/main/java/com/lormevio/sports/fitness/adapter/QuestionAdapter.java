/*
 * Shows a paged list of questions with an optional loading row at the end. setData replaces the
 * list and addData appends a page; each sets hasMore when that page held at least PAGE_SIZE
 * questions. getNextPage gives the id of the last question as the cursor for the next request, or
 * null when no more pages follow. showLoadingMore and hideLoadingMore add or drop the loading row,
 * and isLoadingMore tells callers whether it is shown.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.QuestionListActivity;
import com.lormevio.sports.fitness.adapter.base.ListStatusViewHolder;
import com.pelrorex.tryfits.common.data.ResponseDatas.QuestionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The question rows (a tap opens the question), then a loading row while the next page loads. Pages hold 20 questions: a
 * shorter one is the last, and getNextPage is then null.
 */
public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int PAGE_SIZE = 20;
    private static final int TYPE_QUESTION = 0;
    /**
     * Must differ from TYPE_QUESTION, since the two row kinds are built from different holders.
     */
    private static final int TYPE_LOADING = 1;

    private final Context context;
    private final List<QuestionInfo> questions = new ArrayList<>();
    /**
     * While true, one extra row is shown after the questions.
     */
    private boolean loadingMore;
    /**
     * Set from the latest page alone, so setData with a short list also ends paging.
     */
    private boolean hasMore;

    public QuestionAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<QuestionInfo> data) {
        questions.clear();
        addData(data);
    }

    public void addData(List<QuestionInfo> data) {
        if (data != null) {
            questions.addAll(data);
        }
        // A page of 20 keeps hasMore true; a page of 19, an empty page or null ends paging.
        hasMore = data != null && data.size() >= PAGE_SIZE;
        notifyDataSetChanged();
    }

    public void showLoadingMore() {
        loadingMore = true;
        notifyDataSetChanged();
    }

    public void hideLoadingMore() {
        loadingMore = false;
        notifyDataSetChanged();
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** The cursor of the next page (the last question's id), or null after the last page. */
    public Object getNextPage() {
        // After a full page whose last question has id q this returns q; it is null while hasMore
        // is false or the list is empty.
        return hasMore && !questions.isEmpty() ? questions.get(questions.size() - 1).getId() : null;
    }

    @Override
    public int getItemCount() {
        // With 20 questions and loadingMore on, there are 21 items.
        return questions.size() + (loadingMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position alone picks the type: anything past the questions is the loading row.
        return position < questions.size() ? TYPE_QUESTION : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new ListStatusViewHolder(parent);
        }
        return new QuestionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_question_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row always shows the load-more text and reads no question data.
        if (holder instanceof ListStatusViewHolder) {
            ((ListStatusViewHolder) holder).show(true, R.string.list_loading_more, null);
            return;
        }
        final QuestionInfo question = questions.get(position);
        QuestionViewHolder questionHolder = (QuestionViewHolder) holder;
        questionHolder.titleTv.setText(question.getTitle());
        questionHolder.contentTv.setText(question.getDescription());
        // The answer count fills a format string resource.
        questionHolder.answerCountTv.setText(context.getString(R.string.questions_answer_count, question.getAnswersCount()));
        questionHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The question is captured at bind time, so the tap opens the question shown in
                // this row.
                QuestionListActivity.start(context, question.getId());
            }
        });
    }

    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTv;
        final TextView contentTv;
        final TextView answerCountTv;

        QuestionViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.titleTv);
            contentTv = (TextView) itemView.findViewById(R.id.contentTv);
            answerCountTv = (TextView) itemView.findViewById(R.id.answerCountTv);
        }
    }
}
