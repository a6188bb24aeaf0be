/*
 * Collects gender and birth year on the first guide screen and stores them in a
 * UserInformationRequest that is handed to PageSecondActivity. A raw video plays in the
 * SimplePlayerView from onResume and is stopped in onStop. The birthday picker sits in a
 * collapsible section whose height is taken, after layout, from a hidden placeholder view;
 * toggleSection and expandedView then track whether that section is open. The next button checks
 * gender and birth year, and shakes the view of a missing field instead of moving on.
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
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.data.RequestDatas.UserInformationRequest;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;
import com.pelrorex.tryfits.common.play.control.PlayerManager;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.ExpandHelper;

@Deprecated
public class PageFirstActivity extends AbsMVVMBaseActivity<BaseViewModel> implements View.OnClickListener{

    @BindView(R.id.simplePlayerView)
    SimplePlayerView simplePlayerView;
    @BindView(R.id.leftImgView)
    View backView;
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.indexView01)
    TextView indexView01;
    @BindView(R.id.indexView02)
    TextView indexView02;
    @BindView(R.id.radioParent)
    RadioGroup radioParent;
    @BindView(R.id.radiomale)
    RadioButton radiomale;
    @BindView(R.id.radiofeamle)
    RadioButton radiofeamle;
    @BindView(R.id.birthdayViewGroup)
    View birthdayViewGroup;
    @BindView(R.id.birthdayView)
    TextView birthdayView;
    @BindView(R.id.birthdayArrow)
    ImageView birthdayArrow;
    @BindView(R.id.birthdayChild)
    View birthdayChild;
    @BindView(R.id.birthdayLayout)
    View birthdayLayout;
    @BindView(R.id.birthdayPicker)
    NumberPickerView birthdayPicker;
    @BindView(R.id.nextBt)
    Button nextBt;
    @BindView(R.id.spaceViewGroup)
    View spaceViewGroup;
    @BindView(R.id.spaceView)
    View spaceView;

    private View expandedView;

    /**
     * Inclusive bounds of the year picker; with 2016 and 1900 the picker offers 117 years, index 0
     * being 1900 and index 116 being 2016.
     */
    private int maxYear = 2016;
    private int minYear = 1900;

    private String[] birthdayOptions;

    private Animation shakeAnim;

    private ExpandHelper expander;

    private UserInformationRequest userInfoRequest = new UserInformationRequest();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_userinfo_first_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        // Returns null, so this screen has no view model; its state lives in userInfoRequest and
        // in the bound views.
        return null;
    }

    @Override
    protected void initData() {
        setLightStatusBar(true);
        setEventBusEnabled(true);

        indexView01.setTypeface(DensityUtils.getTypeface(this));
        indexView02.setTypeface(DensityUtils.getTypeface(this));
        titleTextView.setText(getString(R.string.user_info_first_title));

        birthdayOptions = buildYearOptions();
        birthdayPicker.setDisplayedValues(birthdayOptions);
        birthdayPicker.setMinValue(0);
        // Picker values are indices into birthdayOptions, so the maximum is maxYear - minYear,
        // which is 116 here.
        birthdayPicker.setMaxValue(maxYear - minYear);
        // Index 1988 - 1900 = 88 selects the entry "1988"; the label and the request get the same
        // default, so all three agree before the user scrolls.
        birthdayPicker.setValue(1988 - minYear);

        birthdayView.setText("1988年");
        userInfoRequest.setBirthYear(1988);

        initSpaceLayout();

        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerManager.getInstance().play(simplePlayerView, R.raw.page_01);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerManager.getInstance().stop(simplePlayerView);
    }

    private void initSpaceLayout() {
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.view_shake_anim);
        // Once laid out, size the collapsible section to the placeholder's measured height
        spaceViewGroup.post(new Runnable() {
            @Override
            public void run() {
                // This runs inside post, after layout, so spaceView's measured height is available
                // to size the helper and both birthday views.
                expander = new ExpandHelper(spaceView.getMeasuredHeight());
                matchSpaceHeight(birthdayChild);
                matchSpaceHeight(birthdayLayout);
                // The section starts open and is recorded as expandedView, so the first tap on the
                // birthday header takes the collapse branch of toggleSection; the placeholder is
                // then hidden so it takes no space.
                birthdayChild.setVisibility(View.VISIBLE);
                expandedView = birthdayChild;
                spaceViewGroup.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Copies spaceView's measured height into the view's layout params; the value is only set
     * after layout, which is why this is called from the posted runnable.
     */
    private void matchSpaceHeight(View view){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = spaceView.getMeasuredHeight();

        view.setLayoutParams(params);
    }

    private void setListeners(){
        backView.setOnClickListener(this);
        birthdayViewGroup.setOnClickListener(this);
        nextBt.setOnClickListener(this);

        birthdayPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // newVal is an index into birthdayOptions; for example, 88 gives the label "1988"
                // with the year suffix and birth year 1988 in the request.
                birthdayView.setText(birthdayOptions[newVal] + "年");

                userInfoRequest.setBirthYear(Integer.parseInt(birthdayOptions[newVal]));
            }
        });
        radioParent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                radiomale.setBackgroundResource(R.drawable.nan_bg_selector);
                radiofeamle.setBackgroundResource(R.drawable.nv_bg_selectot);

                // The radiofeamle button stores gender 1 and radiomale stores gender 0;
                // PageFiveActivity treats 0 as the branch for the man strings and codes, and any
                // other value as the other branch.
                switch (checkedId){
                    case R.id.radiofeamle:
                        userInfoRequest.setGender(1);
                        break;
                    case R.id.radiomale:
                        userInfoRequest.setGender(0);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leftImgView:
                finish();
                break;
            case R.id.nextBt:
                goNext();
                break;
            case R.id.birthdayViewGroup:
                toggleSection(birthdayChild);
                break;
        }
    }

    /**
     * There are three cases. With nothing open, the target expands. Tapping the open section's
     * header collapses it if visible, or expands it otherwise. Tapping another header collapses
     * the open section and expands the target. The target then becomes expandedView, and its arrow
     * shows right_icon when collapsed and down_icon when expanded.
     */
    private void toggleSection(View target){
        if(expandedView != null){
            if(expandedView.getId() == target.getId()){
                if(target.getVisibility() == View.VISIBLE){
                    expander.collapse(target);
                    getArrowView(target).setImageResource(R.drawable.right_icon);
                }else{
                    expander.expand(target);
                    getArrowView(target).setImageResource(R.drawable.down_icon);
                }
            }else{
                expander.collapse(expandedView);
                getArrowView(expandedView).setImageResource(R.drawable.right_icon);

                expander.expand(target);
                getArrowView(target).setImageResource(R.drawable.down_icon);

            }
        }else{
            expander.expand(target);
            getArrowView(target).setImageResource(R.drawable.down_icon);
        }
        this.expandedView = target;

    }

    /**
     * Maps a section body to its header arrow; only birthdayChild is mapped here, and any other
     * view gives null.
     */
    private ImageView getArrowView(View target){
        switch (target.getId()){
            case R.id.birthdayChild:
                return birthdayArrow;
        }
        return null;
    }

    private void goNext(){
        // Gender is required: while it is null, the radio group shakes and the screen stays; birth
        // year is checked the same way against the birthday header.
        if(userInfoRequest.getGender() == null){
            radioParent.startAnimation(shakeAnim);
            return;
        }
        if(userInfoRequest.getBirthYear() == null){
            birthdayViewGroup.startAnimation(shakeAnim);
            return;
        }
        PageSecondActivity.start(this, userInfoRequest);
    }

    private String[] buildYearOptions(){
        // There is one slot per year in [minYear, maxYear], so 2016 + 1 - 1900 = 117 entries, each
        // holding its year as a decimal string.
        String[] options = new String[maxYear + 1 - minYear];

        for(int i = minYear; i <= maxYear; i ++){
            options[i - minYear] = i + "";
        }
        return options;
    }

    /**
     * Starts this screen with no extras; unlike PageFiveActivity, it builds its
     * UserInformationRequest itself.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity, PageFirstActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "引导-性别年龄页";
    }
}
