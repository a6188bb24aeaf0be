/*
 * Round-trips Markdown through MarkdownCodec.parse, RichEditor.setContent, getContent and
 * toMarkdown, and compares the items flattened to strings. It also checks the size an image shows
 * at under xhdpi. The last two tests check that closing an image removes it and the empty field
 * before it, while deleting text selected at the start of the next field leaves the children
 * alone. Each test builds its own Activity with a fresh editor as the content view.
 */
package com.lormevio.sports.fitness.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.data.ItemWrapper;
import com.lormevio.sports.fitness.helper.MarkdownCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editor and MarkdownCodec together: what the editor shows from Markdown is written back as
 * the same Markdown, and removing an image joins the text around it.
 */
@RunWith(RobolectricTestRunner.class)
public class RichEditorTest {

    /**
     * An image in Markdown with its path, "1" and the stored size "120x80"; items prints that size
     * from the image's index and level.
     */
    private static final String IMAGE = "![1 2]( http://127.0.0.1/files/9.jpg \"1\" \"120x80\" ) ";

    private RichEditor editor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RichEditor editor = new RichEditor(activity);
        activity.setContentView(editor);
        return editor;
    }

    /** Each item as code:text or image:path:WxH, blank text left out. */
    public static List<String> items(String markdown) {
        // Type 1 is an image; anything else is text printed as code:label, e.g. "## 第一周" comes out
        // as "1:第一周", "# 训练计划" as "0:训练计划" and plain text as code 2.
        List<String> items = new ArrayList<>();
        for (ItemWrapper item : MarkdownCodec.parse(markdown)) {
            if (item.getType() == 1) {
                ItemWrapper.ItemInfo image = item.getItemInfo();
                items.add("image:" + image.getName() + ":" + image.getIndex() + "x" + image.getLevel());
            } else if (!item.getOption().getLabel().trim().isEmpty()) {
                items.add(item.getOption().getCode() + ":" + item.getOption().getLabel().trim());
            }
        }
        return items;
    }

    @Test
    public void markdownShownInTheEditorIsWrittenBackTheSame() {
        RichEditor editor = editor();
        String markdown = "# 训练计划\n\n## 第一周\n\n 慢跑三十分钟\n\n" + IMAGE + "\n\n 拉伸十分钟\n\n";
        editor.setContent(MarkdownCodec.parse(markdown));
        String written = MarkdownCodec.toMarkdown(editor.getContent());

        assertEquals(Arrays.asList("0:训练计划", "1:第一周", "2:慢跑三十分钟", "image:http://127.0.0.1/files/9.jpg:120x80",
                "2:拉伸十分钟"), items(written));
        // The output is also compared with the parsed input, not only with the fixed list.
        assertEquals(items(markdown), items(written));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void anImageShowsAtTheDensityScaledSizeItWasStoredWith() {
        RichEditor editor = editor();
        editor.setContent(MarkdownCodec.parse(" 前半段\n\n" + IMAGE + "\n\n"));
        // Child 2 of the column: the text, the empty field, then the image.
        View image = ((ViewGroup) editor.getChildAt(0)).getChildAt(2).findViewById(R.id.edit_imageView);
        assertEquals(120, image.getLayoutParams().width);
        assertEquals(80, image.getLayoutParams().height);
    }

    @Test
    public void removingAnImageJoinsTheTextAroundIt() {
        RichEditor editor = editor();
        editor.setContent(MarkdownCodec.parse(" 前半段\n\n" + IMAGE + "\n\n 后半段\n\n"));
        // The editor's first child is the column that holds one view per item.
        ViewGroup column = (ViewGroup) editor.getChildAt(0);
        // 前半段, the empty field before the image, the image, 后半段 and the trailing field.
        assertEquals(5, column.getChildCount());

        // The image's close button removes it.
        column.getChildAt(2).findViewById(R.id.image_close).performClick();
        // One second of looper time lets the posted removal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Five children become three: the image and the empty field before it go, leaving 前半段, 后半段
        // at index 1 and the trailing field.
        assertEquals(3, column.getChildCount());
        assertEquals("后半段", ((EditText) column.getChildAt(1)).getText().toString());
    }

    @Test
    public void backspaceOnTextSelectedFromTheStartKeepsTheImageBefore() {
        RichEditor editor = editor();
        editor.setContent(MarkdownCodec.parse(" 前半段\n\n" + IMAGE + "\n\n 后半段\n\n"));
        ViewGroup column = (ViewGroup) editor.getChildAt(0);
        EditText after = (EditText) column.getChildAt(3);
        // The selection covers the first two characters of the field right after the image.
        after.setSelection(0, 2);
        after.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Still five children: the delete key with a selection from the field's start does not
        // remove the image before it.
        assertEquals(5, column.getChildCount());
    }
}
