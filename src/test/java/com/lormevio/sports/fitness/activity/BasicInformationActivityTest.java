/*
 * Walks the whole v2 body questionnaire through real activities against an in-process server. On
 * each screen the answers are tapped in and the next button starts the following screen.
 * BodyTestServer.next waits for that intent, sends it through a Parcel and builds the next
 * activity from it. The chain runs from basic information through body type, sport, requirement,
 * shaping and injury to the completion screen, whose intent carries the BodyReport checked at the
 * end. The server is created per test, signed in as a new account, and stopped afterwards.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.BodyTestServer.next;
import static com.lormevio.sports.fitness.activity.BodyTestServer.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The v2 questionnaire from its first screen, as Android opens it, to the report.
 */
@RunWith(RobolectricTestRunner.class)
public class BasicInformationActivityTest {

    private BodyTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new BodyTestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAnswersOfEveryScreenEndInTheReport() throws Exception {
        BasicInformationActivity basic = Robolectric.buildActivity(BasicInformationActivity.class).setup().get();
        // The female choice decides the height and weight defaults that the later BMI is computed
        // from.
        basic.findViewById(R.id.radiofeamle).performClick();
        basic.findViewById(R.id.nextBt).performClick();

        BodyTypeActivity bodyType = next(basic, BodyTypeActivity.class);
        // touch sends a down and an up at x = 10. The report below still expects 160 cm and 50 kg
        // after these two taps.
        touch(bodyType.findViewById(R.id.heightPicker), 10);
        touch(bodyType.findViewById(R.id.weightPicker), 10);
        // A touch at x = 0 on the shape selector sets the body-fat share, which shapeView then
        // shows as 10%.
        touch(bodyType.findViewById(R.id.mshapeSelectView), 0);
        assertEquals("10%", ((TextView) bodyType.findViewById(R.id.shapeView)).getText().toString());
        bodyType.findViewById(R.id.nextBt).performClick();

        SportActivity sport = next(bodyType, SportActivity.class);
        // The run screens' calories count with the weight given.
        assertEquals(50f, PreferenceUtils2.getInstance(sport).getFloat("USER_WEIGHT_KEY", 70), 0);
        sport.findViewById(R.id.occupationA).performClick();
        sport.findViewById(R.id.sportB).performClick();
        sport.findViewById(R.id.strengthC).performClick();
        sport.findViewById(R.id.nextBt).performClick();

        RequireActivity require = next(sport, RequireActivity.class);
        // The requirement screen starts on 燃脂减重, and rightView steps it to 局部塑形.
        assertEquals("燃脂减重", ((TextView) require.findViewById(R.id.typeTv)).getText().toString());
        require.findViewById(R.id.rightView).performClick();
        assertEquals("局部塑形", ((TextView) require.findViewById(R.id.typeTv)).getText().toString());
        require.findViewById(R.id.nextBt).performClick();

        ShapingActivity shaping = next(require, ShapingActivity.class);
        RecyclerView positions = shaping.findViewById(R.id.mRecyclerView);
        // Row 1 of the shaping list is bound already after setup, so its checkbox can be clicked
        // without a manual layout.
        positions.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.positionCheckBox).performClick();
        shaping.findViewById(R.id.nextBt).performClick();

        InjuryActivity injury = next(shaping, InjuryActivity.class);
        injury.findViewById(R.id.badhabitA).performClick();
        injury.findViewById(R.id.injuryB).performClick();
        injury.findViewById(R.id.nextBt).performClick();

        PagecompleteActivity complete = next(injury, PagecompleteActivity.class);
        BodyReport report = complete.getIntent().getParcelableExtra(PagecompleteActivity.BODY_REPORT_TAG);
        // 160 cm and 50 kg (the female defaults), 10 % body fat
        assertEquals(19.5, report.getBmi(), 0.001);
        assertEquals("偏低", report.getShapeDesc());
        // The text combines the type chosen with rightView, the ticked position and the answers
        // from the sport and injury screens.
        assertEquals("为你定制「局部塑形」方案，重点训练腹部，训练强度挑战。已避开加重膝盖负担的动作。建议改掉熬夜的习惯。",
                report.getComment());
        RecyclerView list = complete.findViewById(R.id.mRecyclerView);
        TextView score = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.scoreTv);
        // The first row of the completion list shows the report's score as plain text.
        assertEquals(String.valueOf(report.getScore()), score.getText().toString());
        assertTrue(report.getScore() < 99);
    }
}
