package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.lormevio.sports.fitness.R;

/**
 * The comment list of a detail page whose head may open with a cover picture under a transparent
 * toolbar (an article, an answer, a repost).
 */
public class MomentDetailAdapter extends CommentAdapter {

    public MomentDetailAdapter(Context context) {
        super(context);
    }

    /**
     * @param markdownContent true for an article or answer, whose content is Markdown
     */
    public MomentDetailAdapter(Context context, boolean markdownContent) {
        super(context);
        this.markdownContent = markdownContent;
    }

    @Override
    protected int getHeadLayoutId() {
        return R.layout.adapter_article_detail_head_layout;
    }

    /**
     * True when no cover picture lies under the toolbar, so its icons are drawn dark.
     */
    public boolean useDarkToolbarIcons() {
        return moment == null || TextUtils.isEmpty(moment.getTitleImg());
    }
}
