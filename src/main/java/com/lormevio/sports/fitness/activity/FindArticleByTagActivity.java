/*
 * Shows the articles for one topic tag by hosting a FindArticlesFragment built from the tag and
 * display name in the intent, and uses the name as the page title.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.fragments.FindArticlesFragment;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

/**
 * Description : 根据话题标签来过滤出文章
 */

public class FindArticleByTagActivity extends AbsMVVMBaseActivity {
    /**
     * EXTRA_TAG also serves as the fragment's tag inside the fragment manager.
     */
    private static final String EXTRA_TAG = "Find_Article_Tag";
    private static final String EXTRA_NAME = "Find_Article_Name";

    private FindArticlesFragment articlesFragment = null;
    private String tag = "";
    private String name = "";

    public static void start(Context context, String tag, String name) {
        Intent intent = new Intent(context, FindArticleByTagActivity.class);
        intent.putExtra(EXTRA_TAG, tag);
        intent.putExtra(EXTRA_NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_article_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    @Override
    protected String getPageTitle() {
        return "心得标签页";
    }

    @Override
    protected void initData() {
        tag = getIntent().getStringExtra(EXTRA_TAG);
        name = getIntent().getStringExtra(EXTRA_NAME);
        setTitle("" + name);
        FragmentManager manager = getSupportFragmentManager();
        // The fragment is looked up by tag first. After the activity is recreated, the restored
        // fragment is reused instead of a second copy being added on top.
        articlesFragment = (FindArticlesFragment) manager.findFragmentByTag(EXTRA_TAG);
        if (articlesFragment == null) {
            articlesFragment = FindArticlesFragment.newInstance(tag, name);
            manager.beginTransaction().add(R.id.contentView, articlesFragment, EXTRA_TAG).show(articlesFragment).commit();
        }
    }
}
