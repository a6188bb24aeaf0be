/*
 * Tests the screen where a signed-in member picks an avatar and a nickname, ending on HomeActivity
 * or skipping there. AccountTestSupport owns the fake server and the member accounts, opens
 * screens, and follows the activities each screen starts. Results from the gallery, the crop and
 * the avatar screen are delivered by calling onActivityResult directly, because no real apps
 * answer. The server edits the same Account objects, so the tests read saved changes straight from
 * them.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.AccountTestSupport.click;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.picture;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.type;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lormevio.sports.fitness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

@RunWith(RobolectricTestRunner.class)
public class AddIconAndNickActivityTest {

    private AccountTestSupport support;
    private Account account;
    private AddIconAndNickActivity step;

    @Before
    public void setUp() throws Exception {
        support = new AccountTestSupport();
        account = support.member("用户10001", AccountTestSupport.PHONE, "secret1", 1);
        support.signIn(account);
        // The step is opened with SEX_KEY set to 1, as the screen that leads here would pass it.
        step = support.open(AddIconAndNickActivity.class, new Intent(support.context, AddIconAndNickActivity.class)
                .putExtra(AddIconAndNickActivity.SEX_KEY, 1));
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void aGalleryPictureIsCroppedUploadedAndSavedWithTheName() throws Exception {
        Uri picked = Uri.fromFile(picture(step.getExternalCacheDir(), "picked.png"));
        // This plays the gallery returning a picked file. The step should answer by starting the
        // system crop action, which is read from the application's started activities.
        step.onActivityResult(AddIconAndNickActivity.REQUEST_GALLERY, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf((Application) support.context).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        // The crop result arrives below with a null data intent. The cropped picture is therefore
        // written beforehand as zoom.jpg in the external cache, where the step looks for it on
        // disk.
        picture(step.getExternalCacheDir(), "zoom.jpg");
        step.onActivityResult(AddIconAndNickActivity.REQUEST_CROP, Activity.RESULT_OK, null);
        // follow picks up the AvatarActivity that the step started after the crop.
        AvatarActivity avatar = support.follow(AvatarActivity.class);
        click(avatar, R.id.okTv);
        TeamTestSupport.waitFor(avatar::isFinishing);
        Intent result = shadowOf(avatar).getResultIntent();
        String url = result.getStringExtra(AvatarActivity.avatarUrlExtra);
        // Pressing OK uploads the picture. The returned URL must point under the fake server's
        // /files/ path.
        assertTrue(url.startsWith(support.server.getBaseUrl() + "/files/"));

        // The avatar screen's result intent is handed back to the step under its request code, as
        // the system would do.
        step.onActivityResult(AvatarActivity.avatarRequestCode, Activity.RESULT_OK, result);
        type(step, R.id.nameEdit, "晨跑小白");
        click(step, R.id.okTv);
        support.started(HomeActivity.class);
        assertEquals("晨跑小白", account.name);
        assertEquals(url, account.avatar);
    }

    @Test
    public void aTakenNameIsRefusedAndOneCharacterIsTooShort() {
        // Another member already holds the name that is typed next.
        support.member("晨跑小白", "13900000000", "secret1", 0);
        type(step, R.id.nameEdit, "晨");
        assertFalse(step.findViewById(R.id.okTv).isEnabled());
        type(step, R.id.nameEdit, "晨跑小白");
        click(step, R.id.okTv);
        waitForToast("该昵称已被使用");
        // The refused name leaves the account's stored name unchanged.
        assertEquals("用户10001", account.name);
    }

    @Test
    public void skipGoesHome() {
        click(step, R.id.toolbar_end_textview);
        support.started(HomeActivity.class);
    }
}
