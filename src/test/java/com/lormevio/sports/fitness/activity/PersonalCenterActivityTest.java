/*
 * Exercises the personal center against AccountTestSupport's server. setUp creates a member with a
 * signature, a province and a city. It then opens a store session directly, puts the session's
 * tokens into TokenStore and opens the screen, so every test starts signed in. The tests cover
 * showing and changing the city, the password row following the phone binding, logout, and setting
 * a cropped picture as the cover.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.AccountTestSupport.click;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.picture;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.CityPickerDialog;
import com.pelrorex.tryfits.common.utils.TokenStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import apiserver.Account;
import apiserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    private AccountTestSupport support;
    /**
     * This is the server's own Account. Tests change it directly and read it back to see what the
     * screen saved.
     */
    private Account account;
    private Store.Session session;
    private PersonalCenterActivity center;

    @Before
    public void setUp() throws Exception {
        support = new AccountTestSupport();
        account = support.member("老跑友", AccountTestSupport.PHONE, "secret1", 0);
        account.sign = "每天五公里";
        // These two codes display as 广东 深圳市 in the first test.
        account.provinceValue = 440000;
        account.cityValue = 440300;
        // The session is opened on the store instead of through a login screen. Its refresh token
        // is kept for the logout check.
        session = support.server.getStore().openSession(account);
        TokenStore.getInstance(support.context).setToken(session.token);
        TokenStore.getInstance(support.context).setRefreshToken(session.refreshToken);
        center = support.open(PersonalCenterActivity.class);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private String text(int id) {
        return ((TextView) center.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndStoresACityPickedFromWhereItWas() {
        TeamTestSupport.waitFor(() -> "老跑友".equals(text(R.id.user_name)));
        assertEquals(AccountTestSupport.PHONE, text(R.id.user_phone));
        assertEquals("男", text(R.id.user_sex));
        assertEquals("每天五公里", text(R.id.user_signature));
        assertEquals("广东 深圳市", text(R.id.user_city));

        click(center, R.id.modify_city);
        TeamTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CityPickerDialog);
        CityPickerDialog picker = (CityPickerDialog) ShadowDialog.getLatestDialog();
        NumberPicker city = picker.findViewById(R.id.city_picker_city);
        assertEquals("广东", ((NumberPicker) picker.findViewById(R.id.city_picker_province)).getDisplayedValues()[
                ((NumberPicker) picker.findViewById(R.id.city_picker_province)).getValue()]);
        // The picker opens at the stored city: province 广东 and city index 1. Choosing index 0 then
        // saves 440100, which is shown as 广东 广州市.
        assertEquals(1, city.getValue());
        city.setValue(0);
        picker.findViewById(R.id.city_picker_confirm).performClick();

        waitForToast("修改城市信息成功");
        assertEquals(440100, (int) account.cityValue);
        assertEquals("广东 广州市", text(R.id.user_city));
    }

    @Test
    public void thePasswordRowShowsAgainOnceAPhoneIsBound() {
        account.phone = null;
        // This builds a second screen after the phone is cleared; the screen opened in setUp stays
        // open.
        ActivityController<PersonalCenterActivity> controller = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
        center = controller.get();
        AccountTestSupport.waitFor("no unbound phone", () -> "未绑定".equals(text(R.id.user_phone)));
        assertEquals(View.GONE, center.findViewById(R.id.modify_password).getVisibility());

        account.phone = AccountTestSupport.PHONE;
        // pause() then resume() must make the screen read the profile again, so the phone and the
        // password row reappear once the server account has a phone.
        controller.pause().resume();
        AccountTestSupport.waitFor("no bound phone", () -> AccountTestSupport.PHONE.equals(text(R.id.user_phone)));
        assertEquals("the password row stayed hidden", View.VISIBLE, center.findViewById(R.id.modify_password).getVisibility());
    }

    @Test
    public void logoutEndsTheSessionForgetsTheTokensAndOpensTheIntro() {
        click(center, R.id.logout);
        // Logout asks for confirmation, and the positive button of the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();

        support.started(SplashVideoActivity.class);
        assertNull(TokenStore.getInstance(support.context).getToken());
        // The store no longer finds the session by its refresh token, which shows that logout
        // ended the session on the server as well.
        assertNull(support.server.getStore().sessionByRefreshToken(session.refreshToken));
        assertTrue(center.isFinishing());
    }

    @Test
    public void aCroppedGalleryPictureBecomesTheCover() throws Exception {
        Uri picked = Uri.fromFile(picture(center.getExternalCacheDir(), "picked.png"));
        // onActivityResult is called directly with a picked file Uri, and the screen answers by
        // starting the crop action.
        center.onActivityResult(PersonalCenterActivity.REQUEST_PICK_COVER, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("com.android.camera.action.CROP", shadowOf((Application) support.context).getNextStartedActivity().getAction());
        // zoom.jpg is written to the external cache directory before the crop result arrives,
        // because that result comes with null data.
        picture(center.getExternalCacheDir(), "zoom.jpg");
        center.onActivityResult(PersonalCenterActivity.REQUEST_CROP_COVER, Activity.RESULT_OK, null);

        waitForToast("修改个人主页背景成功");
        // The cover becomes a URL under the server's /files/ path, which shows that the picture
        // was uploaded.
        assertTrue(account.cover.startsWith(support.server.getBaseUrl() + "/files/"));
    }
}
