/*
 * Checks the gender step of a social sign-in for an account that is already signed in. Before each
 * test the screen opens with a name extra and type 1. Confirming with nothing picked shows the
 * 请选择性别 toast. Picking male and confirming stores the gender on the server and starts
 * HomeActivity.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.AccountTestSupport.click;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lormevio.sports.fitness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

@RunWith(RobolectricTestRunner.class)
public class SelectSexActivityTest {

    private AccountTestSupport support;
    private Account account;
    private SelectSexActivity gender;

    @Before
    public void setUp() throws Exception {
        support = new AccountTestSupport();
        // The account is created and signed in first, because the stored gender is later read back
        // from this same Account object.
        account = support.member("QQ用户", null, null, -1);
        support.signIn(account);
        // type 1: a social sign-in, which goes home after the gender
        gender = support.open(SelectSexActivity.class, new Intent(support.context, SelectSexActivity.class)
                .putExtra(SelectSexActivity.EXTRA_NAME, "QQ用户").putExtra(SelectSexActivity.EXTRA_TYPE, 1));
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void okWithoutAGenderAsksForOne() {
        click(gender, R.id.okTv);
        waitForToast("请选择性别");
    }

    @Test
    public void theGenderIsStoredThenHome() {
        click(gender, R.id.iv_male);
        click(gender, R.id.okTv);
        support.started(HomeActivity.class);
        // Male is stored as gender 0 on the server's account.
        assertEquals(0, account.gender);
    }
}
