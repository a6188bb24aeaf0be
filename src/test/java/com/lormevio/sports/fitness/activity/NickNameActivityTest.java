/*
 * Checks that the nickname editor refuses a blank name and saves a new one on the server. The
 * account is created and signed in first. The screen is opened with the current name passed in the
 * intent under nameKeyExtra.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.AccountTestSupport.click;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.type;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lormevio.sports.fitness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

@RunWith(RobolectricTestRunner.class)
public class NickNameActivityTest {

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
    public void anEmptyNameCannotBeSavedANewOneIs() {
        Account account = support.member("老跑友", AccountTestSupport.PHONE, "secret1", 0);
        support.signIn(account);
        NickNameActivity screen = support.open(NickNameActivity.class,
                new Intent(support.context, NickNameActivity.class).putExtra(NickNameActivity.nameKeyExtra, "老跑友"));
        // A single space counts as empty, so the OK button stays disabled and nothing can be
        // saved.
        type(screen, R.id.nickNameEdit, " ");
        assertFalse(screen.findViewById(R.id.okTv).isEnabled());
        type(screen, R.id.nickNameEdit, "夜跑达人");
        click(screen, R.id.okTv);

        // A successful save shows this toast, closes the screen and changes the name on the
        // server's own Account object, which is why account.name can be read directly.
        waitForToast("昵称修改成功!");
        assertTrue(screen.isFinishing());
        assertEquals("夜跑达人", account.name);
    }
}
