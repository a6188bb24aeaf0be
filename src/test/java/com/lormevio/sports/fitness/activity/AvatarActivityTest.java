/*
 * Checks that confirming a cropped picture on the avatar screen uploads it and makes a URL under
 * the server's /files/ path the signed-in member's avatar. AccountTestSupport supplies the server,
 * the member and the sign-in, and is stopped after each test.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.AccountTestSupport.click;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.picture;
import static com.lormevio.sports.fitness.activity.AccountTestSupport.waitForToast;
import static org.junit.Assert.assertTrue;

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
public class AvatarActivityTest {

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
    public void theCroppedPictureBecomesTheSignedInUsersAvatar() throws Exception {
        Account account = support.member("老跑友", AccountTestSupport.PHONE, "secret1", 0);
        support.signIn(account);
        // picture() writes zoom.jpg into the external cache dir, and the screen receives that file
        // as a file Uri.
        Uri cropped = Uri.fromFile(picture(support.context.getExternalCacheDir(), "zoom.jpg"));
        AvatarActivity avatar = support.open(AvatarActivity.class, new Intent(support.context, AvatarActivity.class)
                .putExtra(AvatarActivity.avatarUriExtra, cropped).putExtra(AvatarActivity.registerTagExtra, false));
        click(avatar, R.id.okTv);

        // The success toast comes only after the upload answers, so it is awaited before the
        // screen and the account are checked.
        waitForToast("修改成功");
        assertTrue(avatar.isFinishing());
        // The avatar is read from the Account returned by member(), which must now point at an
        // uploaded file on the server.
        assertTrue(account.avatar.startsWith(support.server.getBaseUrl() + "/files/"));
    }
}
