/*
 * Tests the login screen against a local account server through AccountTestSupport, with a fresh
 * login activity opened before each test. The tests cover a phone and password sign-in that stores
 * tokens and opens home, a refused wrong password, the rules that enable the submit button, a
 * first QQ sign-in that creates an account and asks for a gender, and the links to the register
 * and forgotten-password screens.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.AccountTestSupport.click;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.type;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.utils.TokenStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private AccountTestSupport support;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        support = new AccountTestSupport();
        // Every test starts on a newly opened login screen, and the support object is stopped
        // after each one.
        login = support.open(LoginActivity.class);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void phoneAndPasswordSignInStoresTheTokensAndGoesHome() {
        // The member is created on the server before typing, with the same phone and password the
        // form then submits.
        support.member("老跑友", AccountTestSupport.PHONE, "secret1", 0);
        type(login, R.id.nameEdit, AccountTestSupport.PHONE);
        type(login, R.id.passwordEdit, "secret1");
        click(login, R.id.login_submit);

        support.started(HomeActivity.class);
        // The user info is fetched with whatever tokens the sign-in stored, so a matching name
        // shows the tokens are valid.
        assertEquals("老跑友", NetServiceImpl.getInstance(support.context).fetchUserInfo().data.getName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        support.member("老跑友", AccountTestSupport.PHONE, "secret1", 0);
        type(login, R.id.nameEdit, AccountTestSupport.PHONE);
        type(login, R.id.passwordEdit, "secret2");
        click(login, R.id.login_submit);

        // After a refusal no token is stored and the screen stays open for another try.
        waitForToast("密码错误");
        assertNull(TokenStore.getInstance(support.context).getToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginStaysOffUntilAPhoneAndA6To16CharacterPasswordAreTyped() {
        type(login, R.id.nameEdit, AccountTestSupport.PHONE);
        // Five characters keep submit disabled, the sixth enables it, and clearing the phone
        // disables it again.
        type(login, R.id.passwordEdit, "12345");
        assertFalse(login.findViewById(R.id.login_submit).isEnabled());
        type(login, R.id.passwordEdit, "123456");
        assertTrue(login.findViewById(R.id.login_submit).isEnabled());
        type(login, R.id.nameEdit, "");
        assertFalse(login.findViewById(R.id.login_submit).isEnabled());
    }

    @Test
    public void aNewQqUserIsSignedUpAndAskedForAGender() {
        click(login, R.id.qqView);

        support.started(SelectSexActivity.class);
        // The new account is found as the first one on the server whose sns map has key 3. Its
        // name must be the one the app now fetches as the signed-in user.
        Account account = support.server.getStore().accounts().stream()
                .filter(member -> member.sns.containsKey(3)).findFirst().get();
        assertEquals(account.name, NetServiceImpl.getInstance(support.context).fetchUserInfo().data.getName());
    }

    @Test
    public void registerAndForgottenPasswordOpenTheirScreens() {
        click(login, R.id.toolbar_end_textview);
        // The register link must pass IS_FROM_LOGIN as true; the default false makes a missing
        // extra fail.
        assertTrue(support.started(PhoneActivity.class).getBooleanExtra("IS_FROM_LOGIN", false));
        click(login, R.id.login_forget_pwd);
        support.started(ChangePasswordActivity.class);
    }
}
