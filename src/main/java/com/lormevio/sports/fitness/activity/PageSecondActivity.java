/*
 * Collects height, weight and body shape for one step of the questionnaire and forwards them in
 * the UserInformationRequest received through start. initPage reads the request, derives isMale
 * from its gender and sets both number pickers to gender-based defaults. initExpandPanels sizes
 * three collapsible panels once layout has run. bindListeners wires the pickers and the shape
 * slider so that each interaction updates a label and one of heightValue, weightValue or shape.
 * The next button requires all three, converts height to metres and opens PageThirdActivity.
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
import com.pelrorex.tryfits.common.data.RequestDatas.UserInformationRequest;
import com.pelrorex.tryfits.common.play.control.PlayerManager;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.ExpandHelper;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

@Deprecated
public class PageSecondActivity extends AbsMVVMBaseActivity<BaseViewModel> implements View.OnClickListener{

    @BindView(R.id.leftImgView)
    View leftImgView;
    @BindView(R.id.shapeViewGroup)
    View shapeViewGroup;

    @BindView(R.id.shapeViewChild)
    View shapeViewChild;

    @BindView(R.id.shapeViewChildLayout)
    View shapeViewChildLayout;

    @BindView(R.id.heightViewGroup)
    View heightViewGroup;
    @BindView(R.id.heightViewChild)
    View heightViewChild;
    @BindView(R.id.heightChildLayout)
    View heightChildLayout;
    @BindView(R.id.heightPicker)
    NumberPickerView heightPicker;
    @BindView(R.id.weightViewGroup)
    View weightViewGroup;
    @BindView(R.id.weightViewChild)
    View weightViewChild;
    @BindView(R.id.weightViewChildLayout)
    View weightViewChildLayout;
    @BindView(R.id.weightPicker)
    NumberPickerView weightPicker;
    @BindView(R.id.nextBt)
    View nextBt;
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.indexView01)
    TextView indexView01;
    @BindView(R.id.indexView02)
    TextView indexView02;
    @BindView(R.id.simplePlayerView)
    SimplePlayerView simplePlayerView;
    @BindView(R.id.spaceView)
    View spaceView;
    @BindView(R.id.spaceViewGroup)
    View spaceViewGroup;
    @BindView(R.id.heightView)
    TextView heightView;
    @BindView(R.id.heightViewArrow)
    ImageView heightViewArrow;

    @BindView(R.id.weightView)
    TextView weightView;
    @BindView(R.id.weightViewArrow)
    ImageView weightViewArrow;

    @BindView(R.id.shapeView)
    TextView shapeView;

    @BindView(R.id.shapeImageView)
    ImageView shapeImageView;
    @BindView(R.id.shapeViewArrow)
    ImageView shapeViewArrow;
    @BindView(R.id.mshapeSelectView)
    shapeSelectView mshapeSelectView;

    /**
     * Display strings for the two pickers; picker index i shows values[i], which is the number min
     * + i.
     */
    private String[] heightValues;
    private String[] weightValues;
    /**
     * Inclusive ranges in centimetres and kilograms; each picker's maximum index is max minus min.
     */
    private int minHeight=100,maxHeight=230;
    private int minWeight=30,maxWeight=150;

    private ExpandHelper expander;
    private View expandedChild;
    /**
     * These three stay null until the user interacts, even though the pickers already show
     * defaults. onNext treats null as unanswered.
     */
    private Integer heightValue;
    private Integer weightValue;
    private Double shape;
    private UserInformationRequest userInfo=new UserInformationRequest();
    private Animation shakeAnimation;

    /**
     * Set from the request's gender in initPage. It picks the picker defaults, the shape image
     * prefix and the default slider position.
     */
    private boolean isMale=true;
    private int defaultMaleHeight=175,defaultFemaleHeight=160;
    private int defaultMaleWeight=70,defaultFemaleWeight=50;
    /**
     * Default slider fractions; they match the default images nan_shape_20 and nv_shape_25 that
     * bindListeners sets.
     */
    private float maleShapeDefault=0.2f,femaleShapeDefault=0.25f;
    /**
     * Each prefix is joined with a slider level to form a drawable name, so nan_shape_ with level
     * 35 gives nan_shape_35.
     */
    private String maleShapePrefix="nan_shape_",femaleShapePrefix="nv_shape_";

    @Override
    protected String getPageTitle() {
        return "引导-身高体重页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_userinfo_second_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    @Override
    protected void initData()
    {
        // initPage must run before bindListeners. It sets isMale, which picks the default
        // shape image and progress there.
        initPage();
        initExpandPanels();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerManager.getInstance().play(simplePlayerView, R.raw.page_02);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerManager.getInstance().stop(simplePlayerView);
    }

    private void initPage() {
        // Needs the request under this key, as start supplies it; its gender decides isMale
        // straight away.
        userInfo =getIntent().getParcelableExtra("UserInformationRequest.Tag");
        isMale=userInfo.getGender()==0;
        setEventBusEnabled(true);
        indexView01.setTypeface(DensityUtils.getTypeface(this));
        indexView02.setTypeface(DensityUtils.getTypeface(this));
        titleTextView.setText("体型体能");

        //初始化选择器
        heightValues =buildHeightValues();
        // Height indexes run from 0 to 130 and map to 100–230 cm. The default index is 175 − 100 =
        // 75 for gender 0 and 160 − 100 = 60 otherwise.
        heightPicker.setDisplayedValues(heightValues);
        heightPicker.setMinValue(0);
        heightPicker.setMaxValue(maxHeight-minHeight);
        heightPicker.setValue((isMale?defaultMaleHeight:defaultFemaleHeight)-minHeight);

        weightValues=buildWeightValues();
        // Weight indexes run from 0 to 120 for 30–150 kg, with a default of 70 − 30 = 40 or 50 −
        // 30 = 20.
        weightPicker.setDisplayedValues(weightValues);
        weightPicker.setMinValue(0);
        weightPicker.setMaxValue(maxWeight-minWeight);
        weightPicker.setValue((isMale?defaultMaleWeight:defaultFemaleWeight)-minWeight);

        shakeAnimation=AnimationUtils.loadAnimation(PageSecondActivity.this,R.anim.view_shake_anim);
    }

    /**
     * Sizes the height, weight and shape panels from spaceView's measured height once layout has
     * run. It then hides the template and opens the height panel 300 ms later.
     */
    private void initExpandPanels()
    {
        //注意，此时spaceViewGroup里面view的layout还未运行，其高度为0，所以代码必须放在spaceViewGroup的post方法中。
        spaceViewGroup.post(new Runnable()
        {
            @Override
            public void run()
            {
                // expander exists only from here on, and toggleChild dereferences it, so panel
                // taps depend on this runnable having run.
                expander = new ExpandHelper(spaceView.getMeasuredHeight());

                setChildHeight(heightViewChild);
                setChildHeight(weightViewChild);
                setChildHeight(shapeViewChild);

                setChildHeight(heightChildLayout);
                setChildHeight(weightViewChildLayout);
                setChildHeight(shapeViewChildLayout);

                // The template group has served its purpose once its height has been read.
                spaceViewGroup.setVisibility(View.GONE);

                addDisposable(Flowable.timer(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        toggleChild(heightViewChild);
                    }
                }));
            }
        });
    }

    /**
     * Gives a panel view the measured template height and reapplies its params so the height takes
     * effect.
     */
    private void setChildHeight(View child)
    {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        params.height = spaceView.getMeasuredHeight();
        child.setLayoutParams(params);
    }

    private void bindListeners()
    {
        leftImgView.setOnClickListener(this);
        heightViewGroup.setOnClickListener(this);
        weightViewGroup.setOnClickListener(this);
        shapeViewGroup.setOnClickListener(this);
        nextBt.setOnClickListener(this);

        // Records the chosen height whenever the value changes, parsing the display string back to
        // an int; index 75 shows "175cm" and stores 175.
        heightPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal)
            {
                heightView.setText(heightValues[newVal]+"cm");
                heightValue =Integer.parseInt(heightValues[newVal]);
            }
        });
        // A touch also records the current value, so the default counts as chosen once the picker
        // is touched even without scrolling. Returning false lets the picker still handle the
        // touch.
        heightPicker.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int index=heightPicker.getValue();
                heightView.setText(heightValues[index]+"cm");
                heightValue =Integer.parseInt(heightValues[index]);
                return false;
            }
        });

        // Same recording for weight, in kilograms.
        weightPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal)
            {
                weightView.setText(weightValues[newVal]+"kg");
                weightValue =Integer.parseInt(weightValues[newVal]);
            }
        });
        weightPicker.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int index=weightPicker.getValue();
                weightView.setText(weightValues[index]+"kg");
                weightValue =Integer.parseInt(weightValues[index]);
                return false;
            }
        });

        // A slider level becomes the label, the image named from the gender prefix plus the level,
        // and shape as a fraction. For example, level 20 gives "20%", nan_shape_20 for gender 0,
        // and 0.2.
        mshapeSelectView.setValueListener(new com.lormevio.sports.fitness.widget.ValueChangeListener() {
            @Override
            public void onValueChanged(int level) {
                shapeView.setText(level+"%");

                String prefix=isMale?maleShapePrefix:femaleShapePrefix;
                String resName=prefix+level;
                shapeImageView.setImageResource(AppUtils.getDrawableId(resName));
                shape=level/100.0;
            }
        });

        // These lines set the initial image and slider position but do not assign shape
        // themselves.
        int defaultRes=isMale?R.drawable.nan_shape_20:R.drawable.nv_shape_25;
        shapeImageView.setImageResource(defaultRes);

        float defaultShape=isMale?maleShapeDefault:femaleShapeDefault;
        mshapeSelectView.setDefaultProgress(defaultShape);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.leftImgView:
                finish();
                break;
            case R.id.heightViewGroup:
                toggleChild(heightViewChild);
                break;
            case R.id.weightViewGroup:
                toggleChild(weightViewChild);
                break;
            case R.id.shapeViewGroup:
                toggleChild(shapeViewChild);
                break;
            case R.id.nextBt:
                onNext();
                break;

        }
    }

    /**
     * 打开或关闭子view
     *
     * @param child 子view
     */
    private void toggleChild(View child)
    {
        // Opens the tapped panel and, when it differs, closes the one recorded in expandedChild,
        // so no more than one is open. A second tap on the recorded panel flips it by visibility.
        // Each header arrow follows the panel state: down when expanded, right when collapsed.
        if (expandedChild != null)
        {
            if (expandedChild.getId() == child.getId())
            {
                if (child.getVisibility() == View.VISIBLE)
                {
                    expander.collapse(child);
                    getArrowForChild(child).setImageResource(R.drawable.right_icon);
                }
                else
                {
                    expander.expand(child);
                    getArrowForChild(child).setImageResource(R.drawable.down_icon);
                }
            }
            else
            {
                expander.collapse(expandedChild);
                getArrowForChild(expandedChild).setImageResource(R.drawable.right_icon);
                expander.expand(child);
                getArrowForChild(child).setImageResource(R.drawable.down_icon);
            }
        }
        else
        {
            expander.expand(child);
            getArrowForChild(child).setImageResource(R.drawable.down_icon);
        }
        // Recorded even after a collapse, which is why the same-child branch reads visibility.
        expandedChild = child;
    }

    /**
     * Returns the header arrow for one of the three panel views and null for any other id.
     */
    private ImageView getArrowForChild(View child)
    {
        int id = child.getId();
        switch (id)
        {
            case R.id.heightViewChild:
                return heightViewArrow;
            case R.id.weightViewChild:
                return weightViewArrow;
            case R.id.shapeViewChild:
                return shapeViewArrow;
        }
        return null;
    }

    /**
     * Builds one string per centimetre from minHeight to maxHeight inclusive: 131 entries, with
     * values[0] = "100" and values[130] = "230".
     */
    private String[] buildHeightValues()
    {
        String[] values=new String[maxHeight+1-minHeight];
        for (int height = minHeight; height <= maxHeight; height++)
        {
            values[height-minHeight]=height+"";
        }
        return values;
    }

    /**
     * Builds one string per kilogram: 121 entries, with values[0] = "30" and values[120] = "150".
     */
    private String[] buildWeightValues()
    {
        String[] values=new String[maxWeight+1-minWeight];
        for (int weight = minWeight; weight <= maxWeight; weight++)
        {
            values[weight-minWeight]=weight+"";
        }
        return values;
    }

    /**
     * Validates in the order height, weight, shape, shaking the header of the first missing panel
     * and stopping there.
     */
    private void onNext()
    {
        if(heightValue==null)
        {
            heightViewGroup.startAnimation(shakeAnimation);
            return;
        }

        if(weightValue==null)
        {
            weightViewGroup.startAnimation(shakeAnimation);
            return;
        }

        if(shape==null)
        {
            shapeViewGroup.startAnimation(shakeAnimation);
            return;
        }

        // Height leaves this page in metres and weight as a double, so 175 cm becomes 1.75 and 70
        // kg becomes 70.0.
        userInfo.setHeight(heightValue/100.0);
        userInfo.setWeight(weightValue*1.0);
        userInfo.setShape(shape);

        PageThirdActivity.start(PageSecondActivity.this, userInfo);
    }


    /**
     * The information goes under the key that initPage reads back.
     */
    public static void start(Activity context, UserInformationRequest information)
    {
        Intent intent = new Intent(context, PageSecondActivity.class);
        intent.putExtra("UserInformationRequest.Tag", information);
        context.startActivity(intent);
    }
}
