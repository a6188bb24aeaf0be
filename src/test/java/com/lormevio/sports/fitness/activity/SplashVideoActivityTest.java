/*
 * Walks the intro video screen through its three exits against the AccountTestSupport server. A
 * new user goes from login through the phone, register, gender and name screens to HomeActivity.
 * The server account then holds the chosen name, the gender and the encrypted password. Skip signs
 * in a guest and finishes the intro. With a newer forced update saved, the intro shows an update
 * dialog whose button starts UpdateService with the download URL.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.AccountTestSupport.click;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.type;
import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.google.gson.Gson;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.UpdateInfoResponse;
import com.pelrorex.tryfits.common.service.UpdateService;
import com.pelrorex.tryfits.common.utils.PasswordEncryptor;
import com.pelrorex.tryfits.common.utils.PreferenceUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.Account;

@RunWith(RobolectricTestRunner.class)
public class SplashVideoActivityTest {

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
    public void aNewUserSignsUpThroughPhoneRegisterGenderAndNameToHome() {
        SplashVideoActivity intro = support.open(SplashVideoActivity.class);
        // Login only starts LoginActivity; the test keeps driving the intro, and its register
        // button leads on to the phone screen.
        click(intro, R.id.loginTv);
        support.started(LoginActivity.class);
        click(intro, R.id.registerTv);

        PhoneActivity phone = support.follow(PhoneActivity.class);
        type(phone, R.id.phoneEdit, AccountTestSupport.PHONE);
        click(phone, R.id.okTv);

        RegisterActivity register = support.follow(RegisterActivity.class);
        // The verification code is the one the test server last issued for this phone number.
        type(register, R.id.VerifiCodeEdit, support.server.lastCode(AccountTestSupport.PHONE));
        type(register, R.id.passwordEdit, "secret1");
        type(register, R.id.passwordConfirmEdit, "secret1");
        click(register, R.id.okTv);

        SelectSexActivity gender = support.follow(SelectSexActivity.class);
        // A token already exists after registering, before a gender and name are chosen.
        assertNotNull(TokenStore.getInstance(support.context).getToken());
        click(gender, R.id.iv_female);
        click(gender, R.id.okTv);

        AddIconAndNickActivity name = support.follow(AddIconAndNickActivity.class);
        type(name, R.id.nameEdit, "晨跑小白");
        click(name, R.id.okTv);

        support.started(HomeActivity.class);
        Account account = support.server.getStore().accountByPhone(AccountTestSupport.PHONE);
        assertEquals("晨跑小白", account.name);
        // Female is stored as gender 1, against 0 for male.
        assertEquals(1, account.gender);
        // The server keeps the password in the form PasswordEncryptor produces, not the typed
        // text.
        assertEquals(PasswordEncryptor.encrypt("secret1"), account.pwd);
    }

    @Test
    public void skipSignsInAsAGuestOfThisDevice() {
        SplashVideoActivity intro = support.open(SplashVideoActivity.class);
        click(intro, R.id.jumpTv);

        support.started(HomeActivity.class);
        assertNotNull(TokenStore.getInstance(support.context).getToken());
        // The guest is a new server account with its guest flag set, and the intro closes behind
        // HomeActivity.
        assertTrue(support.server.getStore().accounts().stream().anyMatch(account -> account.guest));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedByUpdateService() {
        String url = support.server.getBaseUrl() + "/files/agreement.html";
        // The update info is saved before the intro opens, with version 9.9 and force true. Its
        // URL points at a file on the test server so the download intent can be compared with it.
        PreferenceUtils.saveUpdateInfo(support.context, new Gson().fromJson(
                "{\"version\":\"9.9\",\"content\":\"新功能\",\"url\":\"" + url + "\",\"force\":true}", UpdateInfoResponse.class));
        support.open(SplashVideoActivity.class);

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.update_button).performClick();
        if (!(ShadowDialog.getLatestDialog() == dialog)) {
            // not on WIFI: the download is confirmed first
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        }
        // On either path the download ends as a started UpdateService that carries the URL as its
        // url extra.
        Intent download = shadowOf((Application) support.context).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals(url, download.getStringExtra("url"));
    }
}
