/*
 * Collects three answers for one step of a multi-page questionnaire: a goal from one radio group,
 * an intensity from another, and any number of body areas from four checkboxes. The incoming
 * UserInformationRequest arrives through start and its intent extra. initData styles the options,
 * builds the collapsible panels once layout has run, and wires the listeners. Each change updates
 * a header label and one of targetIndex, strengthIndex or selectedPlaces. The next button checks
 * those in order, writes them into the request and passes it to PageFiveActivity, while a clip
 * plays between onResume and onStop.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.Position;
import com.pelrorex.tryfits.common.data.RequestDatas.UserInformationRequest;
import com.pelrorex.tryfits.common.play.control.PlayerManager;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.ExpandHelper;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@Deprecated
public class PageFourActivity extends AbsMVVMBaseActivity<BaseViewModel> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.leftImgView)
    View leftImgView;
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

    @BindView(R.id.targetViewGroup)
    View targetViewGroup;
    @BindView(R.id.targetViewChild)
    View targetViewChild;
    @BindView(R.id.targetChildLayout)
    View targetChildLayout;
    @BindView(R.id.targetRadioGroup)
    RadioGroup targetRadioGroup;
    @BindView(R.id.targetView)
    TextView targetView;
    @BindView(R.id.targetViewArrow)
    ImageView targetViewArrow;
    @BindView(R.id.targetA)
    RadioButton targetA;
    @BindView(R.id.targetB)
    RadioButton targetB;

    @BindView(R.id.strengthViewGroup)
    View strengthViewGroup;
    @BindView(R.id.strengthViewChild)
    View strengthViewChild;
    @BindView(R.id.strengthViewChildLayout)
    View strengthViewChildLayout;
    @BindView(R.id.strengthView)
    TextView strengthView;
    @BindView(R.id.strengthViewArrow)
    ImageView strengthViewArrow;
    @BindView(R.id.strengthA)
    RadioButton strengthA;
    @BindView(R.id.strengthB)
    RadioButton strengthB;
    @BindView(R.id.strengthC)
    RadioButton strengthC;
    @BindView(R.id.strengthRadioGroup)
    RadioGroup strengthRadioGroup;

    @BindView(R.id.placeViewGroup)
    View placeViewGroup;
    @BindView(R.id.placeViewChild)
    View placeViewChild;
    @BindView(R.id.placeViewChildLayout)
    View placeViewChildLayout;
    @BindView(R.id.placeView)
    TextView placeView;
    @BindView(R.id.placeViewArrow)
    ImageView placeViewArrow;
    @BindView(R.id.placeA)
    CheckBox placeA;
    @BindView(R.id.placeB)
    CheckBox placeB;
    @BindView(R.id.placeC)
    CheckBox placeC;
    @BindView(R.id.placeD)
    CheckBox placeD;

    @BindView(R.id.nextBt)
    View nextBt;

    /**
     * Created only inside the runnable posted by initExpandPanels; toggleChild uses it to animate
     * the panels, so it stays null until that runnable has run.
     */
    private ExpandHelper expander;
    /**
     * The panel last passed to toggleChild. It stays set after that panel is collapsed, so
     * toggleChild checks the child's visibility to decide between opening and closing.
     */
    private View expandedChild;
    private Animation shakeAnimation;

    /**
     * Holds the keys of the checked body areas in the order they were checked. onNext requires it
     * to be non-empty, and fillRequest turns it into four Position flags.
     */
    private List<String> selectedPlaces=new ArrayList<>();
    /**
     * initPage replaces this with the object passed through start, so the empty instance created
     * here is not what gets sent on.
     */
    private UserInformationRequest userInfo =new UserInformationRequest();
    /**
     * These keys are stored in selectedPlaces and compared again in fillRequest, so both places
     * depend on the same constants.
     */
    private final String chestKey="chest",absKey="abs",legKey="leg",armKey="arm";

    /**
     * Boxed so that null can mean no choice yet; onNext will not continue while either one is
     * null.
     */
    private Integer targetIndex,strengthIndex;

    @Override
    protected String getPageTitle() {
        return "引导-健身需求页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_userinfo_four_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    @Override
    protected void initData() {
        // initPage loads userInfo and shakeAnimation before anything else uses them.
        initPage();
        initExpandPanels();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback is tied to the visible lifetime: the raw clip starts on every resume and is
        // stopped again in onStop.
        PlayerManager.getInstance().play(simplePlayerView, R.raw.page_04);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerManager.getInstance().stop(simplePlayerView);
    }

    private void initPage() {
        // Expects the activity to have been launched with the request under this key, as start
        // does; the gender check below reads from it.
        userInfo =getIntent().getParcelableExtra("UserInformationRequest.Tag");
        setEventBusEnabled(true);
        indexView01.setTypeface(DensityUtils.getTypeface(this));
        indexView02.setTypeface(DensityUtils.getTypeface(this));
        titleTextView.setText(getString(R.string.user_info_four_title));

        // Each option text gets the emphasised style from setStyledText on its first two
        // characters.
        setStyledText(targetA, R.string.target_a_text, 0, 2);
        // Gender 0 selects the man variant of the second goal's text, and any other value selects
        // the other resource.
        if(userInfo.getGender()==0)//男
        {
            setStyledText(targetB, R.string.target_b_man_text, 0, 2);
        }
        else//女
        {
            setStyledText(targetB, R.string.target_b_nv_text, 0, 2);
        }

        setStyledText(strengthA, R.string.strength_a_text, 0, 2);
        setStyledText(strengthB, R.string.strength_b_text, 0, 2);
        setStyledText(strengthC, R.string.strength_c_text, 0, 2);

        // A single animation instance is shared by all three shake calls in onNext.
        shakeAnimation=AnimationUtils.loadAnimation(PageFourActivity.this,R.anim.view_shake_anim);
    }

    /**
     * Builds a SpannableStringBuilder from the string resource and applies black colour, a pixel
     * size read from size_14sp, and bold to the characters from spanStart up to spanEnd. With 0
     * and 2, only the first two characters change and the rest keep the button's own style.
     */
    private void setStyledText(RadioButton view, int resId, int spanStart, int spanEnd)
    {
        CharSequence text = getString(resId);
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_black)), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        int textSize=getResources().getDimensionPixelSize(R.dimen.size_14sp);
        style.setSpan(new AbsoluteSizeSpan(textSize), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(style);
    }

    /**
     * The panels are sized from spaceView's measured height, which is only known after layout;
     * this is why the work is posted instead of run directly.
     */
    private void initExpandPanels()
    {
        //注意，此时spaceViewGroup里面view的layout还未运行，其高度为0，所以代码必须放在spaceViewGroup的post方法中。
        spaceViewGroup.post(new Runnable()
        {
            @Override
            public void run()
            {
                // All six panel views receive this same height, so the expander and the panel
                // layouts agree on the expanded size.
                expander = new ExpandHelper(spaceView.getMeasuredHeight());

                setChildHeight(targetViewChild);
                setChildHeight(strengthViewChild);
                setChildHeight(placeViewChild);

                setChildHeight(targetChildLayout);
                setChildHeight(strengthViewChildLayout);
                setChildHeight(placeViewChildLayout);

                // spaceViewGroup only serves as a measuring template and is hidden once its height
                // has been read.
                spaceViewGroup.setVisibility(View.GONE);

                // After a 300 ms delay, delivered on the main thread, the goal panel opens so the
                // page starts with the first question showing. The subscription is handed to
                // addDisposable.
                addDisposable(Flowable.timer(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        toggleChild(targetViewChild);
                    }
                }));
            }
        });
    }

    /**
     * Overwrites the view's layout height with spaceView's measured height, then reapplies the
     * params so the new height takes effect.
     */
    private void setChildHeight(View child)
    {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        params.height = spaceView.getMeasuredHeight();
        child.setLayoutParams(params);
    }

    /**
     * The activity itself acts as the click listener for the back arrow, the three panel headers
     * and the next button. It is also the change listener for both radio groups and all four
     * checkboxes.
     */
    private void bindListeners()
    {
        leftImgView.setOnClickListener(this);
        targetViewGroup.setOnClickListener(this);
        strengthViewGroup.setOnClickListener(this);
        placeViewGroup.setOnClickListener(this);
        nextBt.setOnClickListener(this);

        targetRadioGroup.setOnCheckedChangeListener(this);
        strengthRadioGroup.setOnCheckedChangeListener(this);
        placeA.setOnCheckedChangeListener(this);
        placeB.setOnCheckedChangeListener(this);
        placeC.setOnCheckedChangeListener(this);
        placeD.setOnCheckedChangeListener(this);
    }

    /**
     * Both radio groups report here, and the checked button's id alone tells them apart. Each case
     * sets the header label and the zero-based index sent on later; for example, strengthC gives
     * strengthIndex 2. If a group is cleared the id is -1, no case matches and the previous index
     * stays.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId)
    {
        switch (checkId)
        {
            case R.id.targetA:
                targetView.setText(getString(R.string.target_a_title));
                targetIndex=0;

                break;
            case R.id.targetB:
                targetView.setText(getString(R.string.target_b_title));
                targetIndex=1;

                break;

            case R.id.strengthA:
                strengthView.setText(getString(R.string.strength_a_title));
                strengthIndex=0;

                break;
            case R.id.strengthB:
                strengthView.setText(getString(R.string.strength_b_title));
                strengthIndex=1;

                break;
            case R.id.strengthC:
                strengthView.setText(getString(R.string.strength_c_title));
                strengthIndex=2;

                break;
        }
    }

    /**
     * Maps each checkbox to its body-area key, then adds or removes that key in selectedPlaces. A
     * CompoundButton reports only real state changes, so a key is added on checking and removed on
     * unchecking.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        String place=null;
        switch (compoundButton.getId())
        {
            case R.id.placeA:
                place=chestKey;
                break;
            case R.id.placeB:
                place=absKey;
                break;
            case R.id.placeC:
                place=legKey;
                break;
            case R.id.placeD:
                place=armKey;
                break;
        }

        // A button id outside the four checkboxes leaves the list and the label untouched.
        if(place==null)
            return;

        if(isChecked)
            selectedPlaces.add(place);
        else
            selectedPlaces.remove(place);

        // With nothing checked the header shows the placeholder text; otherwise it shows the count
        // plus a suffix, so checking chest and arm shows "2项".
        placeView.setText(selectedPlaces.size()==0?"多选":selectedPlaces.size()+"项");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.leftImgView:
                finish();
                break;
            case R.id.nextBt:
                onNext();
                break;
            case R.id.targetViewGroup:
                toggleChild(targetViewChild);
                break;
            case R.id.strengthViewGroup:
                toggleChild(strengthViewChild);
                break;
            case R.id.placeViewGroup:
                toggleChild(placeViewChild);
                break;
        }
    }

    /**
     * Checks the answers in page order and shakes the header of the first unanswered panel, then
     * returns without moving on. Only when all three answers are present is the request filled and
     * the next page opened.
     */
    private void onNext()
    {
        if(targetIndex==null)
        {
            targetViewGroup.startAnimation(shakeAnimation);
            return;
        }

        if(strengthIndex==null)
        {
            strengthViewGroup.startAnimation(shakeAnimation);
            return;
        }

        if(selectedPlaces.size()==0)
        {
            placeViewGroup.startAnimation(shakeAnimation);
            return;
        }

        fillRequest();
        PageFiveActivity.start(PageFourActivity.this, userInfo);
    }

    /**
     * Writes the two indexes and always sets all four Position objects, each marked selected only
     * when its key is in selectedPlaces. An unchecked area still goes out as a fresh Position with
     * its default selection.
     */
    private void fillRequest()
    {
        userInfo.setTarget(targetIndex);
        userInfo.setIntensity(strengthIndex);
        Position chest=new Position(),abs=new Position(),leg=new Position(),arm=new Position();
        for(String place : selectedPlaces)
        {
            if(place.equals(chestKey))
                chest.setSelected(true);
            if(place.equals(absKey))
                abs.setSelected(true);
            if(place.equals(legKey))
                leg.setSelected(true);
            if(place.equals(armKey))
                arm.setSelected(true);
        }

        userInfo.setChest(chest);
        userInfo.setAbs(abs);
        userInfo.setLeg(leg);
        userInfo.setArm(arm);
    }

    /**
     * 打开或关闭子view
     *
     * @param child 子view
     */
    private void toggleChild(View child)
    {
        // Keeps no more than one panel open. If nothing is recorded yet, the child is expanded.
        // Tapping the recorded child again flips it according to its visibility. Tapping a
        // different one collapses the recorded panel first; for example, with the goal panel open,
        // tapping the intensity header collapses the goal panel with a right arrow and expands
        // intensity with a down arrow.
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
        // Recorded even after a collapse, so the same-child branch must check visibility instead
        // of assuming the panel is open.
        expandedChild = child;
    }

    /**
     * Maps a panel view to its header arrow by id and returns null for any other view. toggleChild
     * only ever passes the three panel views.
     */
    private ImageView getArrowForChild(View child)
    {
        int id = child.getId();
        switch (id)
        {
            case R.id.targetViewChild:
                return targetViewArrow;
            case R.id.strengthViewChild:
                return strengthViewArrow;
            case R.id.placeViewChild:
                return placeViewArrow;
        }
        return null;
    }

    /**
     * The information goes under the key that initPage reads back.
     */
    public static void start(Activity context, UserInformationRequest information)
    {
        Intent intent = new Intent(context, PageFourActivity.class);
        intent.putExtra("UserInformationRequest.Tag", information);
        context.startActivity(intent);
    }
}
