/*
 * Walks the six-page questionnaire, starting from PageFirstActivity built as the launcher would
 * open it, until PageSix's submit leads to PagecompleteActivity. BodyTestServer answers the
 * submit. Its next helper picks up the activity that each page started, so the pages must be
 * driven in this order. The final asserts read the BodyReport carried in the complete screen's
 * intent.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.BodyTestServer.next;
import static com.lormevio.sports.fitness.activity.BodyTestServer.touch;
import static org.junit.Assert.assertEquals;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The v1 questionnaire from its first screen, as Android opens it, through PageSix's submit to the
 * report.
 */
@RunWith(RobolectricTestRunner.class)
public class PageFirstActivityTest {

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
    public void theSixPagesSubmitTheProfileAndOpenTheReport() throws Exception {
        PageFirstActivity first = Robolectric.buildActivity(PageFirstActivity.class).setup().get();
        first.findViewById(R.id.radiomale).performClick();
        first.findViewById(R.id.nextBt).performClick();

        PageSecondActivity second = next(first, PageSecondActivity.class);
        // The pickers are touched with 10 and the shape view with 1000. According to the note on
        // the report, height and weight end at the male defaults and the shape lands on 40 % body
        // fat.
        touch(second.findViewById(R.id.heightPicker), 10);
        touch(second.findViewById(R.id.weightPicker), 10);
        touch(second.findViewById(R.id.mshapeSelectView), 1000);
        second.findViewById(R.id.nextBt).performClick();

        PageThirdActivity third = next(second, PageThirdActivity.class);
        third.findViewById(R.id.occupationC).performClick();
        third.findViewById(R.id.sportE).performClick();
        third.findViewById(R.id.nextBt).performClick();

        PageFourActivity four = next(third, PageFourActivity.class);
        four.findViewById(R.id.targetB).performClick();
        four.findViewById(R.id.strengthB).performClick();
        four.findViewById(R.id.placeA).performClick();
        four.findViewById(R.id.placeC).performClick();
        four.findViewById(R.id.nextBt).performClick();

        PageFiveActivity five = next(four, PageFiveActivity.class);
        five.findViewById(R.id.legC).performClick();
        five.findViewById(R.id.nextBt).performClick();

        PageSixActivity six = next(five, PageSixActivity.class);
        six.findViewById(R.id.badhabitB).performClick();
        six.findViewById(R.id.nextBt).performClick();

        BodyReport report = next(six, PagecompleteActivity.class).getIntent()
                .getParcelableExtra(PagecompleteActivity.BODY_REPORT_TAG);
        // 175 cm and 70 kg (the male defaults), 40 % body fat
        assertEquals(22.9, report.getBmi(), 0.001);
        // The shape description follows from the 40 % body fat even though the BMI itself is 22.9.
        assertEquals("肥胖", report.getShapeDesc());
        assertEquals("为你定制「增肌」方案，重点训练胸部、腿部，训练强度适中。建议改掉吸烟的习惯。", report.getComment());
    }
}
