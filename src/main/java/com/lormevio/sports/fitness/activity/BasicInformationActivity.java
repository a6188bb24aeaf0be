/*
 * Collects gender and birth year into one ProfileV2Request and hands it to BodyTypeActivity when
 * Next is pressed. initData fills a year picker and sets a default year in the label, picker and
 * request alike. It defers panel sizing to a post() callback that measures a placeholder view and
 * builds the ExpandHelper. Listeners write picker and radio changes straight into the shared
 * request, and toggleBirthdayPanel opens and closes the birthday panel. A video plays through
 * PlayerManager while the activity is resumed and pauses in onPause.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.ProfileV2Request;
import com.pelrorex.tryfits.common.play.control.PlayerManager;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;
import com.pelrorex.tryfits.common.utils.ExpandHelper;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

@Deprecated
public class BasicInformationActivity extends AbsMVVMBaseActivity<BaseViewModel> implements View.OnClickListener {

    /**
     * Inclusive bounds of the year picker: 1900..2017 gives 118 entries, where index 0 is 1900 and
     * index 117 is 2017. Both buildYearOptions and the picker's max value derive from these two
     * constants.
     */
    private static final int maxYear = 2017;
    private static final int minYear = 1900;


    @BindView(R.id.simplePlayerView)
    SimplePlayerView simplePlayerView;

    @BindView(R.id.radioParent)
    RadioGroup radioParent;

    @BindView(R.id.radiofeamle)
    RadioButton radiofeamle;

    @BindView(R.id.radiomale)
    RadioButton radiomale;

    @BindView(R.id.birthdayLayout)
    View birthdayLayout;

    @BindView(R.id.birthdayViewGroup)
    View birthdayViewGroup;

    @BindView(R.id.birthdayView)
    TextView birthdayView;

    @BindView(R.id.birthdayChild)
    View birthdayChild;

    @BindView(R.id.spaceView)
    View spaceView;

    @BindView(R.id.spaceViewGroup)
    View spaceViewGroup;

    @BindView(R.id.birthdayArrow)
    ImageView birthdayArrow;

    @BindView(R.id.nextBt)
    Button nextBt;

    @BindView(R.id.birthdayPicker)
    NumberPickerView birthdayPicker;

    /**
     * Picker labels, one per year, indexed by picker value; the value-change listener parses them
     * back into the request's birth year.
     */
    private String[] birthYearOptions;

    /**
     * Created only inside the post() callback of initExpandPanels, so it is null until that
     * callback has run.
     */
    private ExpandHelper expandHelper;

    /**
     * Accumulates the answers given on this screen and is passed on unchanged to BodyTypeActivity
     * by onNextClicked.
     */
    private ProfileV2Request profileRequest = new ProfileV2Request();

    /**
     * Panel last handled by toggleBirthdayPanel; its visibility, not this reference, decides
     * whether the next tap opens or closes it.
     */
    private View expandedView;
    private Animation shakeAnimation;

    @Override
    protected void initData() {
        setTitle("基本信息");
        setBackVisible(true);
        setEventBusEnabled(true);

        birthYearOptions = buildYearOptions();

        // The range 0..117 matches the 118 labels, and value 1988 - 1900 = 88 selects the label
        // 1988.
        birthdayPicker.setDisplayedValues(birthYearOptions);
        birthdayPicker.setMinValue(0);
        birthdayPicker.setMaxValue(maxYear - minYear);
        birthdayPicker.setValue(1988 - minYear);

        // The label and the request get the same default year as the picker, so a birth year is
        // present even if the picker is never touched.
        birthdayView.setText("1988年");
        profileRequest.setBirthYear(1988);

        initExpandPanels();

        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts the page video each time the screen comes to the front; onPause pauses it again.
        PlayerManager.getInstance().play(simplePlayerView, R.raw.page_01);
    }

    @Override
    protected void onPause() {
        super.onPause();

        PlayerManager.getInstance().pause(simplePlayerView);
    }

    private void initExpandPanels() {

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.view_shake_anim);

        // Panel heights can only be taken once the placeholder view has been measured
        spaceViewGroup.post(new Runnable() {
            @Override
            public void run() {

                // The helper is built from the placeholder's measured height, and both the panel
                // and its outer layout are set to that same height.
                expandHelper = new ExpandHelper(spaceView.getMeasuredHeight());

                matchSpaceHeight(birthdayChild);

                matchSpaceHeight(birthdayLayout);

                // The birthday panel starts open and is recorded as expandedView, so the first tap
                // on its header takes the collapse branch of toggleBirthdayPanel.
                birthdayChild.setVisibility(View.VISIBLE);
                expandedView = birthdayChild;

                // Once the height has been read, the placeholder group is removed from layout.
                spaceViewGroup.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Copies the placeholder's measured height into the view's layout params, and setLayoutParams
     * is called again so the new height takes effect.
     */
    private void matchSpaceHeight(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = spaceView.getMeasuredHeight();
        view.setLayoutParams(params);
    }

    private void bindListeners() {
        birthdayViewGroup.setOnClickListener(this);

        nextBt.setOnClickListener(this);

        birthdayPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // newVal is a picker index; for example, 100 maps to the label 2000, which is
                // shown with the 年 suffix and stored as the integer 2000.
                birthdayView.setText(birthYearOptions[newVal] + "年");

                profileRequest.setBirthYear(Integer.parseInt(birthYearOptions[newVal]));
            }
        });

        radioParent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                   @Override
                                                   public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                       // Both buttons get their selector backgrounds back
                                                       // on every change, whichever one was picked.
                                                       radiomale.setBackgroundResource(R.drawable.nan_bg_selector);
                                                       radiofeamle.setBackgroundResource(R.drawable.nv_bg_selectot);

                                                       // Female is stored as 1 and male as 0; gender stays
                                                       // null until a button is checked, and onNextClicked
                                                       // tests for that.
                                                       switch (checkedId) {
                                                           case R.id.radiofeamle:
                                                               profileRequest.setGender(1);
                                                               break;
                                                           case R.id.radiomale:
                                                               profileRequest.setGender(0);
                                                               break;
                                                       }
                                                   }
                                               }
        );

    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            case R.id.birthdayViewGroup:
                toggleBirthdayPanel(birthdayChild);
                break;

            case R.id.nextBt:
                onNextClicked();
                break;
        }
    }

    /**
     * When a different panel is recorded, it is collapsed and its arrow reset before v expands.
     * The same panel toggles on its visibility, and with none recorded v simply expands. The arrow
     * shows right when collapsed and down when expanded, and v is remembered in every branch.
     */
    private void toggleBirthdayPanel(View v) {
        if (null != expandedView) {
            if (expandedView.getId() != v.getId()) {

                expandHelper.collapse(expandedView);

                getArrowView(expandedView).setImageResource(R.drawable.right_icon);

                expandHelper.expand(v);

                ImageView arrowView = getArrowView(v);

                arrowView.setImageResource(R.drawable.down_icon);

            } else {
                // close
                if (v.getVisibility() == View.VISIBLE) {

                    expandHelper.collapse(v);

                    ImageView arrowView = getArrowView(v);

                    arrowView.setImageResource(R.drawable.right_icon);

                } else {
                    // open
                    expandHelper.expand(v);

                    ImageView arrowView = getArrowView(v);

                    arrowView.setImageResource(R.drawable.down_icon);
                }
            }
        } else {

            expandHelper.expand(v);

            ImageView arrowView = getArrowView(v);

            arrowView.setImageResource(R.drawable.down_icon);
        }

        expandedView = v;
    }

    /**
     * Maps a panel to its header arrow by id; only birthdayChild has one, and any other id gives
     * null.
     */
    private ImageView getArrowView(View v) {

        switch (v.getId()) {
            case R.id.birthdayChild:
                return birthdayArrow;
            default:
                return null;
        }
    }

    /**
     * Checks gender before birth year, shakes the view of the first missing field and returns
     * without navigating; with both set, the shared request goes to BodyTypeActivity.
     */
    private void onNextClicked() {


        if (profileRequest.getGender() == null) {

            radioParent.startAnimation(shakeAnimation);

            return;
        }

        if (profileRequest.getBirthYear() == null) {

            birthdayViewGroup.startAnimation(shakeAnimation);

            return;
        }

        BodyTypeActivity.start(this, profileRequest);
    }

    /**
     * Builds 2017 + 1 - 1900 = 118 strings, with entry i - minYear holding year i as text; for
     * example, index 88 holds 1988.
     */
    private String[] buildYearOptions() {

        String[] ret = new String[maxYear + 1 - minYear];

        for (int i = minYear; i <= maxYear; ++i) {
            ret[i - minYear] = "" + i;
        }

        return ret;
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, BasicInformationActivity.class);
        activity.startActivity(intent);
    }

    /**
     * This screen uses no view model, so the base class receives null.
     */
    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    @Override
    protected String getPageTitle() {
        return "引导-基本信息页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_basicinformation_main_layout;
    }
}
