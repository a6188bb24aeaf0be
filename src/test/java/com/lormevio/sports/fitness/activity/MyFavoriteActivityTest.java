/*
 * Tests the favourites screen with one tab each for answers, articles and questions. An author
 * posts an answer to q2 and an article, then a reader signs in and favourites the answer, the
 * article and question q3 with types 0, 1 and 2. For each tab the pager is switched, the tab's
 * list is awaited and its first row's title and content are checked. A click on the questions
 * tab's row must open the question list for q3.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.list;
import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.FavoriteRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

/**
 * The favourite answers, articles and questions, a tab each; a row opens its favourite.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFavoriteActivityTest {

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
    public void eachTabListsItsFavouritesAndOpensThem() {
        // The answer and article are posted by the author, but the favourites are made by the
        // reader who is signed in afterwards.
        Account author = support.user("教练");
        String answer = support.answer(author, "q2", " 一周三次，隔天练\n\n");
        String article = support.article(author, "深蹲要点", " 膝盖对准脚尖\n\n");
        Account reader = support.user("读者");
        support.signIn(reader);
        for (FavoriteRequest favorite : new FavoriteRequest[]{new FavoriteRequest(0, answer),
                new FavoriteRequest(1, article), new FavoriteRequest(2, "q3")}) {
            // 10000 is the code each favourite call must return before the screen is opened.
            assertEquals(10000, NetServiceImpl.getInstance(support.context).favorite(favorite).code);
        }
        MyFavoriteActivity activity = Robolectric.buildActivity(MyFavoriteActivity.class,
                new Intent(support.context, MyFavoriteActivity.class)).setup().get();
        ViewPager pager = activity.findViewById(R.id.mViewPager);

        // One title and content pair per tab, in tab order. The answer row shows its question's
        // title and the author's text, the article row shows the author's name, and the question
        // row shows its answer count.
        String[][] expected = {{"新手每周练几次力量合适？", "教练: 一周三次，隔天练"}, {"深蹲要点", "教练"},
                {"减脂期间晚饭应该怎么吃？", "0个回答"}};
        for (int tab = 0; tab < 3; tab++) {
            // Switching tabs makes the pager create that tab's view before its list is looked up.
            pager.setCurrentItem(tab);
            RecyclerView list = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView()
                    .findViewById(R.id.mRecyclerView);
            // Each tab is expected to hold two adapter items, though only one favourite was added
            // per tab.
            waitFor(() -> list.getAdapter().getItemCount() == 2);
            assertEquals(expected[tab][0], ((TextView) list(list).getChildAt(0).findViewById(R.id.titleTv)).getText().toString());
            assertEquals(expected[tab][1], ((TextView) list.getChildAt(0).findViewById(R.id.contentTv)).getText().toString());
        }
        RecyclerView questions = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2).getView()
                .findViewById(R.id.mRecyclerView);
        // The questions tab was visited last in the loop, so its rows are already laid out.
        questions.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionListActivity.class.getName(), next.getComponent().getClassName());
        // The question id must arrive under the QuestionInfo_ID extra.
        assertEquals("q3", next.getStringExtra("QuestionInfo_ID"));
    }
}
