/*
 * Resets a forgotten password through an image-code step. Three code requests are first made
 * directly through the API client for the same phone. When the screen then asks, an image-code
 * dialog appears. Its model is read by reflection, the matching answer is looked up on the server
 * and submitted, and then the SMS code and the new password, entered twice, complete the reset.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.AccountTestSupport.click;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.type;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.ImageCodeDialog;
import com.pelrorex.tryfits.common.data.RequestDatas.VeriCodeRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.ImgCodeModel;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.utils.PasswordEncryptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import apiserver.Account;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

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
    public void aForgottenPasswordIsResetWithTheCodeAfterAnImageCode() throws Exception {
        Account account = support.member("老跑友", AccountTestSupport.PHONE, "secret1", 0);
        // The three earlier requests make the screen's own request the fourth for this phone. The
        // dialog expected next shows that the server then requires an image code.
        for (int i = 0; i < 3; i++) {
            NetServiceImpl.getInstance(support.context).fetchVeriCode(new VeriCodeRequest(AccountTestSupport.PHONE, 1, null, null));
        }
        ChangePasswordActivity screen = support.open(ChangePasswordActivity.class,
                new Intent(support.context, ChangePasswordActivity.class).putExtra(ChangePasswordActivity.EXTRA_ACTIVITY_TITLE, "忘记密码"));
        type(screen, R.id.phoneEdit, AccountTestSupport.PHONE);
        click(screen, R.id.VerifiCodeTv);

        // The dialog appears only after the request answers, so the looper runs until it is the
        // latest dialog.
        TeamTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ImageCodeDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ImageCodeDialog keeps its ImgCodeModel in the private field model. The model's id is the
        // key that the server's imageCode answers for.
        Field model = ImageCodeDialog.class.getDeclaredField("model");
        model.setAccessible(true);
        String code = support.server.imageCode(((ImgCodeModel) model.get(dialog)).getId());
        ((EditText) dialog.findViewById(R.id.image_code_edit)).setText(code);
        dialog.findViewById(R.id.image_code_confirm).performClick();
        // The code button turns disabled once the SMS code is sent, which shows that the image
        // code was accepted.
        TeamTestSupport.waitFor(() -> !screen.findViewById(R.id.VerifiCodeTv).isEnabled());

        type(screen, R.id.VerifiCodeEdit, support.server.lastCode(AccountTestSupport.PHONE));
        type(screen, R.id.newPasswordEdit, "secret9");
        type(screen, R.id.rePasswordEdit, "secret9");
        click(screen, R.id.okTv);

        waitForToast("修改密码成功");
        assertTrue(screen.isFinishing());
        // Comparing the account's stored password with the encrypted new one shows that the reset
        // reached the server.
        assertEquals(PasswordEncryptor.encrypt("secret9"), account.pwd);
    }
}
