/*
 * Takes a guest account through binding a phone: a code is requested, entered together with a
 * password, and confirmed. Afterwards the Account holds the phone, the encrypted password and the
 * name passed in the intent, and is no longer a guest.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.AccountTestSupport.click;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.type;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.utils.PasswordEncryptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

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
    public void aGuestBindsAPhoneWithTheCodeAndAPassword() {
        // A member without a phone or password, flagged as a guest before signing in.
        Account guest = support.member("游客10001", null, null, -1);
        guest.guest = true;
        support.signIn(guest);
        BindPhoneActivity screen = support.open(BindPhoneActivity.class,
                new Intent(support.context, BindPhoneActivity.class).putExtra(BindPhoneActivity.EXTRA_NAME_KEY, "跑步新人"));
        type(screen, R.id.phoneEdit, AccountTestSupport.PHONE);
        click(screen, R.id.VerifiCodeTv);
        TextView again = screen.findViewById(R.id.VerifiCodeTv);
        // Once the code is sent, the button shows a countdown. The test waits for that text and
        // checks that the button is disabled meanwhile.
        TeamTestSupport.waitFor(() -> "59秒后重新获取".equals(again.getText().toString()));
        assertFalse(again.isEnabled());

        // lastCode reads the code the server issued for this phone.
        type(screen, R.id.VerifiCodeEdit, support.server.lastCode(AccountTestSupport.PHONE));
        type(screen, R.id.passwordEdit, "secret1");
        click(screen, R.id.okTv);

        waitForToast("手机号绑定成功");
        assertTrue(screen.isFinishing());
        assertEquals(AccountTestSupport.PHONE, guest.phone);
        // The stored password is in the client's encrypted form, so it is compared through the
        // same PasswordEncryptor.
        assertEquals(PasswordEncryptor.encrypt("secret1"), guest.pwd);
        assertEquals("跑步新人", guest.name);
        assertFalse(guest.guest);
    }
}
