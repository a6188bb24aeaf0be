/*
 * Answers the SportActivity questionnaire for a request carrying gender 0 and checks what reaches
 * RequireActivity. Answering every group passes on the updated ProfileV2Request and the template
 * list that goes with those answers. Leaving the intensity group unanswered animates only that
 * group and starts no screen. BodyTestServer answers the requests and is stopped after each test.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.BodyTestServer.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.ProfileV2Request;
import com.pelrorex.tryfits.common.data.ResponseDatas.ProfileTemplateModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SportActivityTest {

    private BodyTestServer server;
    private SportActivity sport;

    @Before
    public void setUp() throws Exception {
        server = new BodyTestServer();
        ProfileV2Request request = new ProfileV2Request();
        request.setGender(0);
        // The request travels under the ProfileV2Request.Tag extra, the same key RequireActivity's
        // intent is read with.
        sport = Robolectric.buildActivity(SportActivity.class, new Intent(RuntimeEnvironment.getApplication(), SportActivity.class)
                .putExtra("ProfileV2Request.Tag", request)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAnswersGoIntoTheRequestAndTheEquipmentPicksTheTemplates() throws Exception {
        sport.findViewById(R.id.occupationB).performClick();
        sport.findViewById(R.id.sportC).performClick();
        sport.findViewById(R.id.strengthA).performClick();
        // Equipment E is tapped on and then off again, so only A stays chosen, and the expected
        // JSON holds equipments [1].
        sport.findViewById(R.id.instrumentE).performClick();
        sport.findViewById(R.id.instrumentA).performClick();
        sport.findViewById(R.id.instrumentE).performClick();
        sport.findViewById(R.id.nextBt).performClick();

        RequireActivity require = next(sport, RequireActivity.class);
        ProfileV2Request request = require.getIntent().getParcelableExtra("ProfileV2Request.Tag");
        // Only fields marked with Expose are written, so the JSON shows just the answers:
        // occupation B as work 1, sport C as history 2 and strength A as intensity 0.
        assertEquals("{\"gender\":0,\"work\":1,\"history\":2,\"intensity\":0,\"equipments\":[1],\"height\":0.0,\"weight\":0.0}",
                new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(request));
        List<String> names = new ArrayList<>();
        for (ProfileTemplateModel template : require.getIntent().<ProfileTemplateModel>getParcelableArrayListExtra("ProfileTemplateModel.Tag")) {
            names.add(template.getName());
        }
        // These three templates, in this order, are the ones expected for this set of answers.
        assertEquals("[燃脂减重, 局部塑形, 力量增肌]", names.toString());
    }

    @Test
    public void anUnansweredIntensityIsShakenAndNothingIsAsked() throws Exception {
        sport.findViewById(R.id.occupationA).performClick();
        sport.findViewById(R.id.sportA).performClick();
        sport.findViewById(R.id.nextBt).performClick();

        // The unanswered strength group carries an animation, while the answered sport group does
        // not.
        assertNotNull(sport.findViewById(R.id.strengthViewGroup).getAnimation());
        assertNull(sport.findViewById(R.id.sportViewGroup).getAnimation());
        // Sleeping 300 ms and draining the main looper lets any delayed step run before the check
        // that no screen was started.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(sport).getNextStartedActivity());
    }
}
