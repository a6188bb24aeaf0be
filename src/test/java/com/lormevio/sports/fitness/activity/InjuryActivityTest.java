/*
 * Drives the injury screen under Robolectric against a local BodyTestServer that is built before
 * and stopped after each test. The test starts the screen from a profile request, picks an injury
 * option and presses next. It then checks that no screen starts until the alert's single button is
 * clicked, and reads the report passed to the completion screen to check its comment and BMI
 * description.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.BodyTestServer.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.ProfileV2Request;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InjuryActivityTest {

    private BodyTestServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, and tearDown stops it, so setUp and tearDown must stay
        // paired.
        server = new BodyTestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void heartDiseaseIsSubmittedOnlyOnceTheAlertIsConfirmed() throws Exception {
        // The request goes in as the "ProfileV2Request.Tag" extra. With weight 90 and height 1.80,
        // weight over height squared is 90 / 3.24 ≈ 27.8, which is the kind of figure the expected
        // BMI description rests on.
        ProfileV2Request request = new ProfileV2Request();
        request.setTemplateId("fat");
        request.setGender(0);
        request.setBirthYear(1985);
        request.setHeight(1.80);
        request.setWeight(90);
        request.setShape(0.3);
        request.setIntensity(2);
        InjuryActivity injury = Robolectric.buildActivity(InjuryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                InjuryActivity.class).putExtra("ProfileV2Request.Tag", request)).setup().get();
        injury.findViewById(R.id.injuryD).performClick();
        injury.findViewById(R.id.nextBt).performClick();
        // The sleep gives work off the main thread time to finish, and idle runs what it posted to
        // the main looper. Without both, the null check could pass only because nothing had run
        // yet.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing next alone must not move on; the alert stands between the click and the next
        // screen.
        assertNull(shadowOf(injury).getNextStartedActivity());

        Dialog alert = ShadowDialog.getLatestDialog();
        // Clicking the dialog's only button is the confirmation that lets the submission go ahead.
        alert.findViewById(R.id.dialog_single_button).performClick();
        // The report is read from the completion screen's starting intent under BODY_REPORT_TAG,
        // so both asserts check what was handed on, not what the injury screen holds.
        BodyReport report = next(injury, PagecompleteActivity.class).getIntent().getParcelableExtra(PagecompleteActivity.BODY_REPORT_TAG);
        assertEquals("为你定制「燃脂减重」方案，训练强度轻松。已大幅降低跑步类运动的强度，请遵从医嘱训练。", report.getComment());
        assertEquals("超重", report.getBmiDesc());
    }
}
