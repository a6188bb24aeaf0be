/*
 * Checks the register screen's verification-code countdown and its refusal of a wrong code against
 * the account test server. The countdown test swaps RxJava's computation scheduler for a
 * TestScheduler and its IO scheduler for trampoline. tearDown resets those hooks before stopping
 * the server.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.AccountTestSupport.click;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.type;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.VeriCodeRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private AccountTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new AccountTestSupport();
    }

    @After
    public void tearDown() {
        // Resetting first keeps the scheduler overrides from leaking into later tests.
        RxJavaPlugins.reset();
        support.stop();
    }

    private RegisterActivity open() {
        return support.open(RegisterActivity.class, new Intent(support.context, RegisterActivity.class)
                .putExtra(RegisterActivity.PHONE_TAG_KEY, AccountTestSupport.PHONE));
    }

    @Test
    public void theCodeCanBeAskedAgainAfter59SecondsAndRestartsTheCountdown() {
        TestScheduler clock = new TestScheduler();
        // Both hooks are set before open(), so the countdown the screen starts on opening runs on
        // the virtual clock, which only advanceTimeBy moves.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RegisterActivity register = open();
        TextView again = register.findViewById(R.id.VerifiCodeTv);
        assertEquals("59秒后重新获取", again.getText().toString());

        clock.advanceTimeBy(58, TimeUnit.SECONDS);
        // Idling the main looper delivers the tick posted back to the main thread: 59 - 58 = 1
        // second left.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1秒后重新获取", again.getText().toString());
        assertFalse(again.isEnabled());
        // The 59th second ends the countdown, so the label returns to asking again and the view is
        // enabled.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("重新获取", again.getText().toString());
        assertTrue(again.isEnabled());

        click(register, R.id.VerifiCodeTv);
        assertEquals("59秒后重新获取", again.getText().toString());
        // Asking again stored a new 4-character code on the server for the phone.
        assertEquals(4, support.server.lastCode(AccountTestSupport.PHONE).length());
    }

    @Test
    public void aWrongCodeIsRefused() {
        NetServiceImpl.getInstance(support.context).fetchVeriCode(new VeriCodeRequest(AccountTestSupport.PHONE, 0, null, null));
        String code = support.server.lastCode(AccountTestSupport.PHONE);
        RegisterActivity register = open();
        // The wrong code changes only the first character: a leading '1' becomes '2' and anything
        // else becomes '1'. For example, "1234" gives "2234" and "5678" gives "1678", so it never
        // equals the real code.
        type(register, R.id.VerifiCodeEdit, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        // Matching passwords leave the code as the only thing wrong.
        type(register, R.id.passwordEdit, "secret1");
        type(register, R.id.passwordConfirmEdit, "secret1");
        click(register, R.id.okTv);

        waitForToast("验证码错误");
        assertNull(support.server.getStore().accountByPhone(AccountTestSupport.PHONE));
    }
}
