/*
 * Runs a WeChat login whose social name is already held by another member, then picks a new name
 * on the follow-up screen until the app reaches home signed in. The first member is given the
 * exact name that socialIdentity reports for WeChat on this login screen, so the clash is certain.
 * Each rejected name must raise the same toast.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.AccountTestSupport.click;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.type;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.utils.TokenStore;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NicknameSameActivityTest {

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
    public void aTakenWeChatNameIsReplacedHereThenHome() {
        LoginActivity login = support.open(LoginActivity.class);
        support.member(AccountTestSupport.socialIdentity(login, SHARE_MEDIA.WEIXIN).get("name"), "13900000000", "secret1", 0);
        // A second member holds 老跑友, so typing that name on the replacement screen clashes a
        // second time.
        support.member("老跑友", "13900000001", "secret1", 0);
        click(login, R.id.weichatView);
        waitForToast("该昵称已被使用");

        NicknameSameActivity same = support.follow(NicknameSameActivity.class);
        type(same, R.id.nameEdit, "老跑友");
        click(same, R.id.okTv);
        waitForToast("该昵称已被使用");

        type(same, R.id.nameEdit, "新跑友");
        click(same, R.id.okTv);
        // Only the unused name goes through. Home starts, a token is stored, and the server then
        // reports 新跑友 for the signed-in user.
        support.started(HomeActivity.class);
        assertNotNull(TokenStore.getInstance(support.context).getToken());
        assertEquals("新跑友", NetServiceImpl.getInstance(support.context).fetchUserInfo().data.getName());
    }
}
