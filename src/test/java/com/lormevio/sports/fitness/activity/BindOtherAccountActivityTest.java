/*
 * Binds and unbinds third-party social accounts on the bind screen for a signed-in member, against
 * an in-process server. Each test toggles a platform checkbox, waits for the toast that reports
 * the outcome, and then reads the bindings from the sns map of the Account objects, which is keyed
 * by an integer platform code.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.AccountTestSupport.click;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.lormevio.sports.fitness.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import apiserver.Account;

@RunWith(RobolectricTestRunner.class)
public class BindOtherAccountActivityTest {

    private AccountTestSupport support;
    private Account account;
    private BindOtherAccountActivity screen;

    @Before
    public void setUp() throws Exception {
        support = new AccountTestSupport();
        account = support.member("老跑友", AccountTestSupport.PHONE, "secret1", 0);
        support.signIn(account);
        // The SNS_TYPES extra is an empty list, so the screen opens with no platform marked as
        // bound.
        screen = support.open(BindOtherAccountActivity.class, new Intent(support.context, BindOtherAccountActivity.class)
                .putIntegerArrayListExtra("SNS_TYPES", new ArrayList<Integer>()));
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void qqIsBoundThenUnbound() {
        click(screen, R.id.qqCB);
        waitForToast("绑定成功");
        // socialIdentity gives the openid that the screen's social login yields for QQ, and the
        // bound account keeps it under key 3.
        assertEquals(AccountTestSupport.socialIdentity(screen, SHARE_MEDIA.QQ).get("openid"), account.sns.get(3));

        // A second click on the same box unbinds, which removes the account's only entry.
        click(screen, R.id.qqCB);
        waitForToast("取消绑定成功");
        assertTrue(account.sns.isEmpty());
    }

    @Test
    public void aWeChatAccountBoundToSomeoneElseIsRefusedAndTheBoxUnchecked() {
        Account other = support.member("别人", "13900000000", "secret1", 0);
        // Putting the WeChat openid under key 7 on another account makes this member's bind
        // attempt collide.
        other.sns.put(7, AccountTestSupport.socialIdentity(screen, SHARE_MEDIA.WEIXIN).get("openid"));
        click(screen, R.id.weichatCB);

        waitForToast("该账号已绑定其他用户");
        // After the refusal the box is unchecked again and the member gains no key 7.
        assertFalse(((CheckBox) screen.findViewById(R.id.weichatCB)).isChecked());
        assertFalse(account.sns.containsKey(7));
    }
}
