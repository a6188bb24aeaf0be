/*
 * Tests the phone sign-up screen against AccountTestSupport's server. It covers sending a code for
 * a new phone, refusing a phone that is already registered, Weibo sign-up and the agreement link.
 * Each test gets a fresh PhoneActivity from setUp.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.AccountTestSupport.click;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.type;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.ImageCodeDialog;
import com.pelrorex.tryfits.common.data.RequestDatas.VeriCodeRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.ImgCodeModel;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PhoneActivityTest {

    private AccountTestSupport support;
    private PhoneActivity phone;

    @Before
    public void setUp() throws Exception {
        support = new AccountTestSupport();
        phone = support.open(PhoneActivity.class);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void afterThreeCodesTheServerWants2060AnImageCodeThenSendsTheCode() throws Exception {
        // Three code requests for the same phone are made first, so the screen's own request must
        // go through an image code.
        for (int i = 0; i < 3; i++) {
            NetServiceImpl.getInstance(support.context).fetchVeriCode(new VeriCodeRequest(AccountTestSupport.PHONE, 0, null, null));
        }
        type(phone, R.id.phoneEdit, AccountTestSupport.PHONE);
        click(phone, R.id.okTv);

        TeamTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ImageCodeDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's private model field holds the image code id. Reflection reads it so the
        // server can return the matching answer to type in.
        Field model = ImageCodeDialog.class.getDeclaredField("model");
        model.setAccessible(true);
        String id = ((ImgCodeModel) model.get(dialog)).getId();
        ((EditText) dialog.findViewById(R.id.image_code_edit)).setText(support.server.imageCode(id));
        dialog.findViewById(R.id.image_code_confirm).performClick();

        // Once the image code is accepted, the code is sent and RegisterActivity opens with the
        // phone under PHONE_TAG_KEY.
        assertEquals(AccountTestSupport.PHONE, support.started(RegisterActivity.class).getStringExtra(RegisterActivity.PHONE_TAG_KEY));
    }

    @Test
    public void aTakenPhoneIsRefused() {
        // A member already holds this phone, so the screen must show the refusal toast instead of
        // moving on.
        support.member("老跑友", AccountTestSupport.PHONE, "secret1", 0);
        type(phone, R.id.phoneEdit, AccountTestSupport.PHONE);
        click(phone, R.id.okTv);
        waitForToast("该手机号已注册");
    }

    @Test
    public void weiboSignUpAsksTheNewUsersGender() {
        click(phone, R.id.weiboView);
        support.started(SelectSexActivity.class);
        // Weibo sign-up must have created an account on the server whose sns map has key 2.
        assertTrue(support.server.getStore().accounts().stream().anyMatch(account -> account.sns.containsKey(2)));
    }

    @Test
    public void theAgreementOpensInTheWebScreen() {
        String url = support.server.getBaseUrl() + "/files/agreement.html";
        // The screen reads the agreement URL from PreferenceUtils2 under this key, so the URL is
        // put there before the click.
        PreferenceUtils2.getInstance(support.context).put("APPCONFIG_APPREGAGREEMENT_KEY", url);
        click(phone, R.id.protocolTv);
        assertEquals(url, support.started(WebActivity.class).getStringExtra(WebActivity.URL_TAG));
    }
}
