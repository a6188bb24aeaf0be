/*
 * Tests the user's own article list under Robolectric with ArticlesTestSupport. A helper signs the
 * author in and opens the screen on that user id. The paging test creates 21 articles plus one by
 * another user and one local draft. It checks the title count and the row order, loads the 21st
 * article, and deletes the draft and then the newest article. The offline test points the base URL
 * at an unreachable port and checks the error row and the write button.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.confirm;
import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.list;
import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.ArticleListAdapter;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import apiserver.Account;

/**
 * The user's articles with the drafts on this device: pages of 20, deleting either kind.
 */
@RunWith(RobolectricTestRunner.class)
public class MyArticlesActivityTest {

    private ArticlesTestSupport support;
    private Account author;

    @Before
    public void setUp() throws Exception {
        support = new ArticlesTestSupport();
        author = support.user("写手");
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    /**
     * Signs the author in before building the screen, which needs the user id extra.
     */
    private MyArticlesActivity open() {
        support.signIn(author);
        Intent intent = new Intent(support.context, MyArticlesActivity.class).putExtra("userId", author.id);
        return Robolectric.buildActivity(MyArticlesActivity.class, intent).setup().get();
    }

    @Test
    public void draftsAndArticlesArePagedAndEitherIsDeleted() {
        // The oldest article is created first, and its id marks when the last page has arrived.
        String oldest = support.article(author, "第0篇", " 正文\n\n", "跑步");
        for (int i = 1; i <= 20; i++) {
            support.article(author, "第" + i + "篇", " 正文\n\n", "跑步");
        }
        // Another user's article must not appear or be counted.
        support.article(support.user("别人"), "别人的", " 正文\n\n");
        // One draft is saved locally on this device; it shows first but is not in the server
        // count.
        AppDatabase.getInstance(support.context).saveArticleDraft(-1, null, "草稿", Arrays.asList("减脂"), " 没写完\n\n");
        MyArticlesActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.my_articles_recyclerview);
        ArticleListAdapter adapter = (ArticleListAdapter) list.getAdapter();
        // 21 own articles: 第0篇 plus 20 more in the loop.
        waitFor(() -> "我的心得(21)".equals(activity.getTitle().toString()));
        assertEquals("草稿", ((TextView) list(list).getChildAt(0).findViewById(R.id.titleTv)).getText().toString());
        // Row 0 is the draft, and the newest article follows it.
        assertEquals("第20篇", ((TextView) list.getChildAt(1).findViewById(R.id.titleTv)).getText().toString());

        // The load-more row shows at the end and brings the 21st article.
        waitFor(() -> {
            list(list);
            return oldest.equals(adapter.getLastItemId());
        });
        // One draft, 21 articles and one trailing row give 23 items.
        assertEquals(1 + 21 + 1, adapter.getItemCount());

        // Row 0 is the draft, and deleting it must empty the local drafts.
        list(list).getChildAt(0).performLongClick();
        confirm();
        assertTrue(AppDatabase.getInstance(support.context).getArticleDrafts().isEmpty());
        // The newest article's id is looked up in the server store, so its deleted flag can be
        // checked.
        String newest = support.server.getStore().docs.values().stream()
                .filter(d -> "第20篇".equals(d.get("title").getAsString())).findFirst().get().get("id").getAsString();
        // With the draft gone, row 0 is now 第20篇.
        list(list).getChildAt(0).performLongClick();
        confirm();
        waitFor(() -> "我的心得(20)".equals(activity.getTitle().toString()));
        // The server keeps the document but marks it deleted.
        assertTrue(support.server.getStore().docs.get(newest).get("deleted").getAsBoolean());
        assertEquals("第19篇", ((TextView) list(list).getChildAt(0).findViewById(R.id.titleTv)).getText().toString());
    }

    @Test
    public void withoutTheServerTheListOffersARetryAndTheWriteButton() {
        // Port 1 on localhost has nothing listening, so every request fails.
        PreferenceUtils2.getInstance(support.context).put(ApiUrls.baseUrlKey, "http://127.0.0.1:1");
        MyArticlesActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.my_articles_recyclerview);
        // Only two rows remain: the status row and the row with the write button.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(activity.getString(R.string.list_net_error),
                ((TextView) list(list).getChildAt(0).findViewById(R.id.list_status_text)).getText().toString());
        list.getChildAt(1).findViewById(R.id.articles_add).performClick();
        assertEquals(EditArticleActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
