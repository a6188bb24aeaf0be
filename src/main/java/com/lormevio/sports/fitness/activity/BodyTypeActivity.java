/*
 * Collects height, weight and body-shape percentage for a ProfileV2Request passed in through the
 * intent, then hands the completed profile to SportActivity. initData runs initPage (reads the
 * profile and gender, fills both pickers), then initChildLayouts (sizes the three collapsible
 * sections after layout and opens the height section after 300 ms), then bindListeners. Picker and
 * shape listeners write the nullable selected* fields. goNext refuses to continue until all three
 * are set. toggleChild keeps at most one section open through expandedChild and the shared
 * ExpandHelper. A video plays while the screen is resumed.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.AppUtils;
import com.lormevio.sports.fitness.widget.shapeSelectView;
import com.pelrorex.tryfits.common.data.RequestDatas.ProfileV2Request;
import com.pelrorex.tryfits.common.play.control.PlayerManager;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;
import com.pelrorex.tryfits.common.utils.ExpandHelper;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 选择体能体型界面
 */
public class BodyTypeActivity extends AbsMVVMBaseActivity<BaseViewModel> implements View.OnClickListener {

    /**
     * Plays R.raw.page_02 from onResume and is stopped in onPause, so playback follows the
     * foreground state.
     */
    @BindView(R.id.simplePlayerView)
    SimplePlayerView simplePlayerView;

    @BindView(R.id.heightViewGroup)
    View heightViewGroup;

    @BindView(R.id.weightViewGroup)
    View weightViewGroup;

    @BindView(R.id.shapeViewGroup)
    View shapeViewGroup;

    // 身高选择
    @BindView(R.id.heightViewArrow)
    ImageView heightViewArrow;
    @BindView(R.id.heightView)
    TextView heightView;
    @BindView(R.id.heightViewChild)
    View heightViewChild;
    @BindView(R.id.heightPicker)
    NumberPickerView heightPicker;
    @BindView(R.id.heightChildLayout)
    View heightChildLayout;
    /**
     * Labels "100" to "230"; the picker index is height minus minHeight, so index 75 shows "175".
     */
    private String[] heightValues;
    /**
     * Stays null until a picker value change or touch sets it; goNext blocks on null.
     */
    private Integer selectedHeight;

    // 体重选择
    @BindView(R.id.weightViewArrow)
    ImageView weightViewArrow;
    @BindView(R.id.weightView)
    TextView weightView;
    @BindView(R.id.weightViewChild)
    View weightViewChild;
    @BindView(R.id.weightPicker)
    NumberPickerView weightPicker;
    @BindView(R.id.weightViewChildLayout)
    View weightViewChildLayout;
    private String[] weightValues;
    private Integer selectedWeight;

    // 体型选择
    @BindView(R.id.shapeViewArrow)
    ImageView shapeViewArrow;
    @BindView(R.id.shapeView)
    TextView shapeView;
    @BindView(R.id.shapeViewChild)
    View shapeViewChild;
    @BindView(R.id.mshapeSelectView)
    shapeSelectView mshapeSelectView;
    @BindView(R.id.shapeViewChildLayout)
    View shapeViewChildLayout;
    @BindView(R.id.shapeImageView)
    ImageView shapeImageView;
    /**
     * A fraction built from the integer percentage, so 20 becomes 0.2.
     */
    private Double selectedShape;

    @BindView(R.id.nextBt)
    View nextBt;

    @BindView(R.id.spaceView)
    View spaceView;
    @BindView(R.id.spaceViewGroup)
    View spaceViewGroup;

    /**
     * Replaced in initPage by the parcel from the intent; the instance built in the constructor is
     * only a placeholder until then.
     */
    private ProfileV2Request profile;

    /**
     * The section toggled last, which may now be collapsed; toggleChild compares ids against it.
     */
    private View expandedChild;
    /**
     * Created inside the posted runnable, so toggleChild can only run once layout has completed.
     */
    private ExpandHelper expandHelper;

    private Animation shakeAnimation;

    /**
     * Inclusive picker bounds, giving 230 - 100 + 1 = 131 height entries and 150 - 30 + 1 = 121
     * weight entries.
     */
    private int minHeight = 100;
    private int maxHeight = 230;
    private int minWeight = 30;
    private int maxWeight = 150;

    /**
     * Set from gender 0 in initPage; picks the default height, weight and shape and the drawable
     * prefix.
     */
    private boolean isMale = true;
    private int maleDefaultHeight = 175;
    private int femaleDefaultHeight = 160;
    private int maleDefaultWeight = 70;
    private int femaleDefaultWeight = 50;
    /**
     * Default shape fractions for setDefaultProgress; 0.20 and 0.25 match the nan_shape_20 and
     * nv_shape_25 images set in bindListeners.
     */
    private float maleDefaultShape = 0.20f;
    private float femaleDefaultShape = 0.25f;

    /**
     * Prefix plus the integer percentage names the shape drawable, so a male at 20 gives
     * "nan_shape_20".
     */
    private String maleShapePrefix = "nan_shape_";
    private String femaleShapePrefix = "nv_shape_";

    public BodyTypeActivity() {
        this.profile = new ProfileV2Request();
    }

    @Override
    protected String getPageTitle() {
        return "引导-体型体能";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_body_type_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        // No view model is used on this screen.
        return null;
    }

    @Override
    protected void initData() {
        // Order matters: initPage sets isMale and the value arrays before bindListeners reads them
        // for the default image and the picker labels.
        initPage();
        initChildLayouts();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        PlayerManager.getInstance().play(simplePlayerView, R.raw.page_02);
    }

    @Override
    protected void onPause() {
        super.onPause();

        PlayerManager.getInstance().stop(simplePlayerView);
    }

    /**
     * This reads the profile, sets the title and fills both pickers. The intent
     * must carry a ProfileV2Request under "ProfileV2Request.Tag" with a gender, otherwise the
     * gender read throws; gender 0 is treated as male.
     */
    private void initPage() {
        setTitle("体能体型");

        // The extra key must match the one written by start.
        profile = getIntent().getParcelableExtra("ProfileV2Request.Tag");
        isMale = (profile.getGender().intValue() == 0);

        setBackVisible(true);
        setEventBusEnabled(true);

        heightValues = buildHeightValues();
        heightPicker.setDisplayedValues(heightValues);
        heightPicker.setMinValue(0);
        heightPicker.setMaxValue(maxHeight - minHeight);
        // The value is an index: a male default of 175 - 100 gives 75; a female default gives 60.
        heightPicker.setValue((isMale ? maleDefaultHeight : femaleDefaultHeight) - minHeight);

        weightValues = buildWeightValues();
        weightPicker.setDisplayedValues(weightValues);
        weightPicker.setMinValue(0);
        weightPicker.setMaxValue(maxWeight - minWeight);
        // A male default of 70 - 30 gives index 40; a female default of 50 - 30 gives 20.
        weightPicker.setValue((isMale ? maleDefaultWeight : femaleDefaultWeight) - minWeight);

        // Loaded once and reused by goNext to shake whichever section is still unset.
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.view_shake_anim);
    }

    private void initChildLayouts() {
        // Posting defers the work until after layout, when spaceView has a measured height to
        // copy.
        spaceViewGroup.post(new Runnable() {
            @Override
            public void run() {
                expandHelper = new ExpandHelper(spaceView.getMeasuredHeight());
                setChildHeight(heightViewChild);
                setChildHeight(weightViewChild);
                setChildHeight(shapeViewChild);
                setChildHeight(heightChildLayout);
                setChildHeight(weightViewChildLayout);
                setChildHeight(shapeViewChildLayout);
                // The spacer is hidden only after its height has been read and applied to all six
                // views.
                spaceViewGroup.setVisibility(View.GONE);

                // 延迟 300ms 后展开身高选择
                addDisposable(Flowable.timer(300L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                // The height section is opened first; expandedChild is null here,
                                // so toggleChild takes its expand-only branch.
                                toggleChild(heightViewChild);
                            }
                        }));
            }
        });
    }

    private void setChildHeight(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Every section body and its inner layout get this same fixed height.
        lp.height = spaceView.getMeasuredHeight();
        view.setLayoutParams(lp);
    }

    private void bindListeners() {
        heightViewGroup.setOnClickListener(this);
        weightViewGroup.setOnClickListener(this);
        shapeViewGroup.setOnClickListener(this);
        nextBt.setOnClickListener(this);

        heightPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // newVal is an index into heightValues, so index 75 shows "175cm" and stores 175.
                heightView.setText(heightValues[newVal] + "cm");
                selectedHeight = Integer.parseInt(heightValues[newVal]);
            }
        });
        heightPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch records the picker's current value, so a tap without scrolling still
                // sets selectedHeight. Returning false leaves the event to the picker.
                int newVal = heightPicker.getValue();
                heightView.setText(heightValues[newVal] + "cm");
                selectedHeight = Integer.parseInt(heightValues[newVal]);
                return false;
            }
        });

        weightPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                weightView.setText(weightValues[newVal] + "kg");
                selectedWeight = Integer.parseInt(weightValues[newVal]);
            }
        });
        weightPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same as the height picker: a touch alone records the displayed weight, and the
                // event still reaches the picker.
                int newVal = weightPicker.getValue();
                weightView.setText(weightValues[newVal] + "kg");
                selectedWeight = Integer.parseInt(weightValues[newVal]);
                return false;
            }
        });

        mshapeSelectView.setValueListener(new com.lormevio.sports.fitness.widget.ValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                // The value is an integer percentage: a female at 25 shows "25%", loads the
                // drawable named nv_shape_25 and stores 0.25.
                shapeView.setText(value + "%");
                String imageName = (isMale ? maleShapePrefix : femaleShapePrefix) + value;

                shapeImageView.setImageResource(AppUtils.getDrawableId(imageName));
                selectedShape = value / 100.0;
            }
        });

        // The initial image is set directly to match the default progress set on the next line.
        shapeImageView.setImageResource(isMale ? R.drawable.nan_shape_20 : R.drawable.nv_shape_25);
        mshapeSelectView.setDefaultProgress(isMale ? maleDefaultShape : femaleDefaultShape);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.heightViewGroup: {
                toggleChild(heightViewChild);
                break;
            }
            case R.id.weightViewGroup: {
                toggleChild(weightViewChild);
                break;
            }
            case R.id.shapeViewGroup: {
                toggleChild(shapeViewChild);
                break;
            }
            case R.id.nextBt: {
                // go to sport selecting
                goNext();
                break;
            }
        }
    }

    /**
     * Tapping the open section toggles it by its visibility. Tapping another section collapses the
     * previous one first, then expands the new one. Each branch also swaps the matching arrow
     * icon. Every call ends by recording childView as expandedChild.
     */
    private void toggleChild(View childView) {
        if (expandedChild != null) {
            if (expandedChild.getId() == childView.getId()) {
                if (childView.getVisibility() == View.VISIBLE) {
                    expandHelper.collapse(childView);
                    getArrowView(childView).setImageResource(R.drawable.right_icon);
                } else {
                    expandHelper.expand(childView);
                    getArrowView(childView).setImageResource(R.drawable.down_icon);
                }
            } else {
                expandHelper.collapse(expandedChild);
                getArrowView(expandedChild).setImageResource(R.drawable.right_icon);

                expandHelper.expand(childView);
                getArrowView(childView).setImageResource(R.drawable.down_icon);
            }
        } else {
            expandHelper.expand(childView);
            getArrowView(childView).setImageResource(R.drawable.down_icon);
        }

        expandedChild = childView;
    }

    /**
     * Maps the three section bodies to their arrows; any other view gives null.
     */
    private ImageView getArrowView(View childView) {
        switch (childView.getId()) {
            case R.id.heightViewChild: return heightViewArrow;
            case R.id.weightViewChild: return weightViewArrow;
            case R.id.shapeViewChild: return shapeViewArrow;
            default: return null;
        }
    }

    private void goNext() {
        // Checks run in screen order, and only the first unset section shakes before returning.
        if (selectedHeight == null) {
            heightViewGroup.startAnimation(shakeAnimation);
            return;
        }
        if (selectedWeight == null) {
            weightViewGroup.startAnimation(shakeAnimation);
            return;
        }
        if (selectedShape == null) {
            shapeViewGroup.startAnimation(shakeAnimation);
            return;
        }

        // Stores height in metres, so 175 becomes 1.75; weight stays in kilograms.
        profile.setHeight(selectedHeight / 100.0);
        profile.setWeight(selectedWeight.doubleValue());
        // Kept on the phone too: the run screens count calories with it.
        PreferenceUtils2.getInstance(this).put("USER_WEIGHT_KEY", selectedWeight.floatValue());
        profile.setShape(selectedShape);

        // go to sport selecting
        SportActivity.start(this, profile);
    }

    private String[] buildHeightValues() {
        // The array length is 131, and each entry sits at index height minus minHeight.
        String[] array = new String[maxHeight + 1 - minHeight];
        for (int height = minHeight; height <= maxHeight; height++) {
            array[height - minHeight] = "" + height;
        }
        return array;
    }

    private String[] buildWeightValues() {
        // The array length is 121, and each entry sits at index weight minus minWeight.
        String[] array = new String[maxWeight + 1 - minWeight];
        for (int weight = minWeight; weight <= maxWeight; weight++) {
            array[weight - minWeight] = "" + weight;
        }
        return array;
    }

    /**
     * The extra key must match the one read in initPage.
     */
    public static void start(Activity activity, ProfileV2Request profile) {
        // Builds the intent that initPage reads back; the profile must carry a gender.
        Intent intent = new Intent(activity, BodyTypeActivity.class);
        intent.putExtra("ProfileV2Request.Tag", profile);
        activity.startActivity(intent);
    }
}
