/*
 * Robolectric tests of the article editor against ArticlesTestSupport's server, signed in as one
 * author. setUp registers a fake gallery for image picks and grants the storage permissions. open
 * builds the editor and waits until its loading view hides. The first test writes text, adds an
 * image from a faked gallery result, a heading and tags, saves a draft, reopens it from
 * AppDatabase and publishes it. The second test edits a published article and exercises the
 * server-side version check.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.data.ItemWrapper;
import com.lormevio.sports.fitness.widget.LineBreakLayout;
import com.lormevio.sports.fitness.widget.RichEditor;
import com.pelrorex.tryfits.common.data.ResponseDatas.ArticleEditModel;
import com.pelrorex.tryfits.common.db.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.Account;

/**
 * Writing an article: text, an image from the gallery and tags, kept as a draft, reopened and
 * published; and editing a published one.
 */
@RunWith(RobolectricTestRunner.class)
public class EditArticleActivityTest {

    private ArticlesTestSupport support;
    /**
     * Created and signed in for each test; the second test's article belongs to this author.
     */
    private Account author;

    @Before
    public void setUp() throws Exception {
        support = new ArticlesTestSupport();
        author = support.user("跑者小林");
        support.signIn(author);
        shadowOf(support.context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK).setType("image/*"), picker());
        // Both storage permissions are granted up front, so requestGalleryPermission goes straight
        // on to start the pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    private EditArticleActivity open(Intent intent) {
        EditArticleActivity activity = Robolectric.buildActivity(EditArticleActivity.class, intent).setup().get();
        // The common view covers the editor while it loads; once it stops being visible, the
        // fields can be filled.
        waitFor(() -> activity.findViewById(R.id.mCommonView).getVisibility() != android.view.View.VISIBLE);
        return activity;
    }

    @Test
    public void anArticleWithAnImageAndTagsSurvivesTheDraftAndIsPublished() throws Exception {
        EditArticleActivity activity = open(new Intent(support.context, EditArticleActivity.class));
        ((EditText) activity.findViewById(R.id.titleEdit)).setText("第一次半马");
        RichEditor editor = activity.findViewById(R.id.richEditor);
        EditText body = editor.getLastEdit();
        body.setText("赛前一周减量训练");
        // Putting the cursor at the end places the image after the text.
        body.setSelection(body.length());

        // A gallery picture goes in after the text; a heading follows it.
        activity.requestGalleryPermission(EditArticleActivity.IMAGE_TARGET_CONTENT);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves the 40x30 PNG bytes for that uri, as a real gallery's
        // content uri would.
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png()));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // Three items: the text, the image and a new edit after it, which then gets focus for the
        // heading.
        waitFor(() -> editor.getContent().size() == 3);
        editor.getLastEdit().requestFocus();
        activity.findViewById(R.id.titleH1).performClick();
        editor.getLastEdit().setText("比赛当天");

        activity.findViewById(R.id.lineBreakLayout).performClick();
        ShadowActivity.IntentForResult lables = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ArticleLableActivity.class.getName(), lables.intent.getComponent().getClassName());
        // The label screen's result carries the tags under LABLE_TAGS.
        shadowOf(activity).receiveResult(lables.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("LABLE_TAGS", new ArrayList<>(Arrays.asList("跑步", "马拉松"))));

        activity.findViewById(R.id.saveTv).performClick();
        waitFor(activity::isFinishing);
        List<ArticleEditModel> drafts = AppDatabase.getInstance(support.context).getArticleDrafts();
        // Saving finishes the screen and stores exactly one draft.
        assertEquals(1, drafts.size());

        // Reopened, the draft shows what was written.
        EditArticleActivity reopened = open(new Intent(support.context, EditArticleActivity.class)
                .putExtra(EditArticleActivity.EXTRA_ARTICLE_DB_ID, drafts.get(0).getDbId()));
        assertEquals("第一次半马", ((EditText) reopened.findViewById(R.id.titleEdit)).getText().toString());
        assertEquals(Arrays.asList("跑步", "马拉松"), ((LineBreakLayout) reopened.findViewById(R.id.lineBreakLayout)).getLables());
        List<ItemWrapper> items = new ArrayList<>();
        for (ItemWrapper item : ((RichEditor) reopened.findViewById(R.id.richEditor)).getContent()) {
            // Keeps type 1 items, which here is the image, and text items with a non-empty label,
            // so empty edits drop out.
            if (item.getType() == 1 || !item.getOption().getLabel().isEmpty()) {
                items.add(item);
            }
        }
        assertEquals(3, items.size());
        // In the reloaded draft, the body paragraph has code 2 and the heading paragraph has code
        // 0.
        assertEquals(2, items.get(0).getOption().getCode());
        assertEquals("赛前一周减量训练", items.get(0).getOption().getLabel());
        String imageUrl = items.get(1).getItemInfo().getName();
        // The picked image was uploaded, so the draft refers to it by a URL under the server's
        // /files/.
        assertTrue(imageUrl, imageUrl.startsWith(support.server.getBaseUrl() + "/files/"));
        assertEquals(0, items.get(2).getOption().getCode());
        assertEquals("比赛当天", items.get(2).getOption().getLabel());

        reopened.findViewById(R.id.sendTv).performClick();
        waitFor(reopened::isFinishing);
        assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
        JsonObject article = support.server.getStore().docs.get(support.lastDocId());
        assertEquals("第一次半马", article.get("title").getAsString());
        assertEquals(2, article.getAsJsonArray("tags").size());
        String content = article.get("content").getAsString();
        // The published content holds the heading as "# 比赛当天" next to the body text and the image
        // URL.
        assertTrue(content, content.contains("赛前一周减量训练") && content.contains(imageUrl) && content.contains("# 比赛当天"));
        // Publishing a reopened draft removes it from the database.
        assertTrue(AppDatabase.getInstance(support.context).getArticleDrafts().isEmpty());
    }

    @Test
    public void aPublishedArticleIsEditedFromTheVersionItWasLoadedAt() {
        // Creates an article by the author with a title, body text and one tag, and returns its
        // id.
        String id = support.article(author, "旧标题", " 正文一段\n\n", "跑步");
        EditArticleActivity activity = open(new Intent(support.context, EditArticleActivity.class)
                .putExtra(EditArticleActivity.EXTRA_ARTICLE_ID, id));
        EditText title = activity.findViewById(R.id.titleEdit);
        assertEquals("旧标题", title.getText().toString());
        assertEquals(Arrays.asList("跑步"), ((LineBreakLayout) activity.findViewById(R.id.lineBreakLayout)).getLables());
        title.setText("新标题");

        JsonObject article = support.server.getStore().docs.get(id);
        // The stored version is raised above the one the editor loaded, so sending is refused with
        // the conflict toast.
        article.addProperty("version", 3);
        activity.findViewById(R.id.sendTv).performClick();
        waitFor(() -> "心得已在别处修改，请重新打开".equals(ShadowToast.getTextOfLatestToast()));

        // Putting back version 0, the one the editor loaded, lets the send through, and the server
        // raises it to 1.
        article.addProperty("version", 0);
        activity.findViewById(R.id.sendTv).performClick();
        waitFor(activity::isFinishing);
        assertEquals("新标题", article.get("title").getAsString());
        assertEquals(1, article.get("version").getAsInt());
        assertTrue(article.get("content").getAsString().contains("正文一段"));
    }

    private static ResolveInfo picker() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Made-up package and class names; the pick never reaches a real app.
        info.activityInfo.packageName = "com.example.gallery";
        info.activityInfo.name = "com.example.gallery.Pick";
        return info;
    }

    private static byte[] png() {
        // A 40x30 bitmap compressed as PNG is the image the fake gallery returns.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
