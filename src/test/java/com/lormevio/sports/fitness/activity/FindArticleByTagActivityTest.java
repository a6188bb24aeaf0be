/*
 * Seeds three articles by one author through ArticlesTestSupport, two of them tagged with the tag
 * the screen is opened for, then opens FindArticleByTagActivity and checks its title, its rows,
 * the colour of each row's tag chips and where clicks lead. list() and waitFor come from the
 * support object, which is created before the test and stopped after it.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.list;
import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

/**
 * The articles of a tag (FindArticlesFragment), each with its tags (ArticleTagAdapter): the
 * screen's tag is drawn selected, another one opens that tag's articles, a row the article.
 */
@RunWith(RobolectricTestRunner.class)
public class FindArticleByTagActivityTest {

    private ArticlesTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ArticlesTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    @Test
    public void theArticlesOfATagLeadToOtherTagsAndToTheArticle() {
        Account author = support.user("教练");
        // Tagged only with another tag, so it must stay out of the list; the two running articles
        // give the expected count of 2.
        support.article(author, "减脂餐", " 少油少盐\n\n", "减脂");
        // The returned id is kept so it can be compared with the extra the detail screen is
        // started with.
        String marathon = support.article(author, "全马备赛", " 周跑量\n\n", "跑步", "马拉松");
        support.article(author, "五公里配速", " 间歇跑\n\n", "跑步");
        // Both extras carry the same value, so the title assertion cannot tell which of them the
        // screen reads.
        Intent intent = new Intent(support.context, FindArticleByTagActivity.class)
                .putExtra("Find_Article_Tag", "跑步").putExtra("Find_Article_Name", "跑步");
        FindArticleByTagActivity activity = Robolectric.buildActivity(FindArticleByTagActivity.class, intent).setup().get();
        assertEquals("跑步", activity.getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // Rows load asynchronously; a count of exactly 2 also proves the article without this tag
        // was filtered out.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        View row = list(list).getChildAt(1);
        assertEquals("全马备赛", ((TextView) row.findViewById(R.id.titleTv)).getText().toString());
        // The chips follow the article's own tag order: the screen's tag comes first and is drawn
        // in dark_color as selected, and the other tag is drawn in color_6e6e6e.
        RecyclerView tags = list(row.findViewById(R.id.tagRecyclerView));
        TextView running = (TextView) tags.getChildAt(0);
        TextView marathonTag = (TextView) tags.getChildAt(1);
        assertEquals(activity.getResources().getColor(R.color.dark_color), running.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.color_6e6e6e), marathonTag.getCurrentTextColor());

        // Clicking an unselected tag starts this same activity again for that tag.
        marathonTag.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindArticleByTagActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("马拉松", next.getStringExtra("Find_Article_Tag"));

        // A row click starts the detail screen and carries the article's id under EXTRA_MOMENT_ID.
        row.performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(marathon, next.getStringExtra(ArticleDetailActivity.EXTRA_MOMENT_ID));
    }
}
