/*
 * Checks that editing the profile sign shows its character count, publishes the new text to the
 * server on the toolbar button, shows a success toast and closes the screen. A member is created
 * and signed in first, and the screen starts with a default sign as an extra.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.AccountTestSupport.click;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.type;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lormevio.sports.fitness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

@RunWith(RobolectricTestRunner.class)
public class ModifySignActivityTest {

    private AccountTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new AccountTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void theSignIsPublishedAndTheScreenCloses() {
        Account account = support.member("老跑友", AccountTestSupport.PHONE, "secret1", 0);
        // The sign can only be published for a signed-in account, and the same Account object is
        // checked after saving.
        support.signIn(account);
        ModifySignActivity screen = support.open(ModifySignActivity.class,
                new android.content.Intent(support.context, ModifySignActivity.class).putExtra("defaultSign", "旧签名"));
        // The default sign has 3 characters, giving "3/60".
        assertEquals("3/60", ((TextView) screen.findViewById(R.id.modify_sign_count)).getText().toString());
        type(screen, R.id.modify_sign, "每天五公里");
        click(screen, R.id.toolbar_end_textview);

        waitForToast("签名修改成功");
        assertTrue(screen.isFinishing());
        // The server-side account itself must now carry the new sign.
        assertEquals("每天五公里", account.sign);
    }
}
