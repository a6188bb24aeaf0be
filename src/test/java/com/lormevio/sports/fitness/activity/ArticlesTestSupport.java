package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.MarkdownCodec;
import com.lormevio.sports.fitness.widget.RichEditor;
import com.lormevio.sports.fitness.widget.RichEditorTest;
import com.pelrorex.tryfits.common.data.RequestDatas.PostNewAnswerRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.SpUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.Account;
import apiserver.ApiServer;

/**
 * The article and question screens' tests: the API server in-process with the app pointed at it,
 * users made on it, their articles and answers written through the app's API client.
 */
class ArticlesTestSupport {

    final Context context = RuntimeEnvironment.getApplication();
    final ApiServer server;

    ArticlesTestSupport() throws Exception {
        SpUtils.instance = null;
        NetServiceImpl.instance = null;
        NetServiceImpl.setDelegate(null);
        server = ApiServer.start(0);
        PreferenceUtils2.getInstance(context).put(ApiUrls.baseUrlKey, server.getBaseUrl());
    }

    Account user(String name) {
        Account account = server.getStore().newAccount();
        account.name = name;
        return account;
    }

    void signIn(Account account) {
        TokenStore.getInstance(context).setToken(server.getStore().openSession(account).token);
    }

    /** An article the author publishes; its id. */
    String article(Account author, String title, String content, String... tags) {
        signIn(author);
        assertEquals(10000, NetServiceImpl.getInstance(context).uploadImageBytes(null, title, Arrays.asList(tags), content).code);
        return lastDocId();
    }

    /** An answer of the author to the question; its id. */
    String answer(Account author, String questionId, String content) {
        signIn(author);
        assertEquals(10000, NetServiceImpl.getInstance(context).postNewAnswer(new PostNewAnswerRequest(questionId, content)).code);
        return lastDocId();
    }

    String lastDocId() {
        String id = null;
        for (String key : server.getStore().docs.keySet()) {
            id = key;
        }
        return id;
    }

    /** Stops the server; the screens (activities) of the test leave EventBus.getDefault(), which outlives it. */
    void stop() throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // a last ButterKnife click enables clicks again
        server.stop();
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            if (subscriber instanceof Activity) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }

    /** Runs the main looper until the condition holds (the io requests answer within seconds). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The list laid out tall enough to bind its rows. */
    static RecyclerView list(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list;
    }

    /** The body as the detail's head shows it, as items (RichEditorTest.items); its Markdown source is not shown. */
    static List<String> shownBody(RecyclerView list) {
        View head = list(list).getChildAt(0);
        assertEquals(View.GONE, head.findViewById(R.id.contentTv).getVisibility());
        return RichEditorTest.items(MarkdownCodec.toMarkdown(((RichEditor) head.findViewById(R.id.bodyEditor)).getContent()));
    }

    /** Taps the item with this text in the action sheet shown last. */
    static void chooseInSheet(String text) {
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i) instanceof TextView && text.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        fail("no sheet item " + text);
    }

    /** Confirms the confirm dialog shown last. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive_button).performClick();
    }
}
