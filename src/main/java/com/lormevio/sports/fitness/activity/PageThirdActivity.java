/*
 * Runs an onboarding step with three collapsible questions: two single-choice radio groups and one
 * multi-select checkbox list. The radio-group handler stores the chosen index and shows that
 * option's title in the section header, while the checkbox handler keeps a list of checked indices
 * and a count label. toggleChildView keeps at most one section open through an ExpandHelper sized
 * from a hidden measuring view. On next, submitAnswers requires both single choices, writes all
 * three answers into the request received through the intent, and passes it to PageFourActivity.
 * The page submits nothing itself and creates no view model.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.pelrorex.tryfits.common.data.RequestDatas.UserInformationRequest;
import com.pelrorex.tryfits.common.play.control.PlayerManager;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.ExpandHelper;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * PageThirdActivity
 * 引导页--运动相关
 *
 */
@Deprecated
public class PageThirdActivity extends AbsMVVMBaseActivity<BaseViewModel> implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Each annotated field is bound to the layout view with the given id; the handlers below
     * compare against those ids, not against the field names.
     */
    @BindView(R.id.simplePlayerView)
    SimplePlayerView simplePlayerView;
    @BindView(R.id.leftImgView)
    View leftImgView;
    @BindView(R.id.indexView01)
    TextView indexView01;
    @BindView(R.id.indexView02)
    TextView indexView02;
    @BindView(R.id.occupationView)
    TextView occupationView;
    @BindView(R.id.occupationViewArrow)
    ImageView occupationViewArrow;
    @BindView(R.id.occupationA)
    RadioButton occupationA;
    @BindView(R.id.occupationB)
    RadioButton occupationB;
    @BindView(R.id.occupationC)
    RadioButton occupationC;
    @BindView(R.id.occupationRadioGroup)
    RadioGroup occupationRadioGroup;
    @BindView(R.id.sportView)
    TextView sportView;
    @BindView(R.id.sportViewArrow)
    ImageView sportViewArrow;
    @BindView(R.id.sportA)
    RadioButton sportA;
    @BindView(R.id.sportB)
    RadioButton sportB;
    @BindView(R.id.sportC)
    RadioButton sportC;
    @BindView(R.id.sportD)
    RadioButton sportD;
    @BindView(R.id.sportE)
    RadioButton sportE;
    @BindView(R.id.sportRadioGroup)
    RadioGroup sportRadioGroup;
    /**
     * The fields from here through habitD, and the bad* views further down, are bound to the
     * instrument ids, which is why onClick and getArrowForChild test R.id.instrument ids for them.
     */
    @BindView(R.id.instrumentView)
    TextView badView;
    @BindView(R.id.instrumentViewArrow)
    ImageView badViewArrow;
    @BindView(R.id.instrumentA)
    CheckBox habitA;
    @BindView(R.id.instrumentB)
    CheckBox habitB;
    @BindView(R.id.instrumentC)
    CheckBox habitC;
    @BindView(R.id.instrumentD)
    CheckBox habitD;
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.nextBt)
    View nextBt;
    @BindView(R.id.spaceView)
    View spaceView;
    @BindView(R.id.spaceViewGroup)
    View spaceViewGroup;
    @BindView(R.id.occupationViewChild)
    View occupationViewChild;
    @BindView(R.id.sportViewChild)
    View sportViewChild;
    @BindView(R.id.instrumentViewChild)
    View badViewChild;
    @BindView(R.id.occupationChildLayout)
    View occupationChildLayout;
    @BindView(R.id.sportViewChildLayout)
    View sportViewChildLayout;
    @BindView(R.id.instrumentViewChildLayout)
    View badViewChildLayout;
    @BindView(R.id.occupationViewGroup)
    View occupationViewGroup;
    @BindView(R.id.sportViewGroup)
    View sportViewGroup;
    @BindView(R.id.instrument)
    View badViewGroup;

    /**
     * Created only in the runnable posted by initChildViews, so it is null until the first layout
     * pass; toggleChildView depends on it.
     */
    private ExpandHelper spaceMeasure;

    /**
     * initPage replaces this default instance with the one from the intent, which earlier steps
     * have partly filled.
     */
    private UserInformationRequest userInfoRequest = new UserInformationRequest();

    /**
     * 同一时刻展开一项，因此这里使用一个变量保存展开的项
     */
    private View expandedChild;
    /**
     * Indices 0 to 3 of the checked instrument boxes, in the order they were checked. The list may
     * stay empty, because submitAnswers does not require it.
     */
    private List<Integer> instrumentSelections = new ArrayList<>();
    /**
     * Played on a section header by submitAnswers to point at a missing answer.
     */
    private Animation shakeAnimation;
    /**
     * Boxed so that null can mean "not answered" while 0 stays a valid first option; submitAnswers
     * tests both fields for null.
     */
    private Integer occupationSelection;
    private Integer sportSelection;

    @Override
    protected BaseViewModel createViewModel() {
        // No view model is used, because this page only collects answers and forwards them to the
        // next step.
        return null;
    }

    @Override
    protected void initData() {
        // initPage runs before the listeners are bound, so by the time any handler fires, the
        // request and animation it uses are already loaded.
        initPage();
        initChildViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plays this page's clip on every return to the foreground; onStop stops it again.
        PlayerManager.getInstance().play(simplePlayerView, R.raw.page_03);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerManager.getInstance().stop(simplePlayerView);
    }

    /**
     * Sets up the header. It also loads the shake animation and the request that
     * submitAnswers needs.
     */
    private void initPage() {
        setTransparentStatusBar(true);
        setEventBusEnabled(true);
        indexView01.setTypeface(DensityUtils.getNumberTypeface(this));
        indexView02.setTypeface(DensityUtils.getNumberTypeface(this));
        titleTextView.setText(getString(R.string.user_info_third_title));
        // The first characters of each option label are styled: three for the occupation options
        // and sportE, and two for sportA to sportD.
        setStyledLabel(occupationA, R.string.occupation_a_text, 0, 3);
        setStyledLabel(occupationB, R.string.occupation_b_text, 0, 3);
        setStyledLabel(occupationC, R.string.occupation_c_text, 0, 3);
        setStyledLabel(sportA, R.string.sport_a_text, 0, 2);
        setStyledLabel(sportB, R.string.sport_b_text, 0, 2);
        setStyledLabel(sportC, R.string.sport_c_text, 0, 2);
        setStyledLabel(sportD, R.string.sport_d_text, 0, 2);
        setStyledLabel(sportE, R.string.sport_e_text, 0, 3);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.view_shake_anim);
        userInfoRequest = getIntent().getParcelableExtra("UserInformationRequest.Tag");
    }

    /**
     * Applies black colour, the size_14sp dimension and bold to the characters from start up to,
     * but not including, end; for start 0 and end 3 that is characters 0, 1 and 2.
     * SPAN_INCLUSIVE_INCLUSIVE also styles text later inserted at either edge.
     * getDimensionPixelSize converts the dimension to pixels, the unit AbsoluteSizeSpan(int)
     * expects.
     */
    private void setStyledLabel(RadioButton radioButton, int label, int start, int end) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(label));
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.text_color_black)),
                start, end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        spannableStringBuilder.setSpan(
                new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.size_14sp)),
                start, end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        spannableStringBuilder.setSpan(
                new StyleSpan(Typeface.BOLD),
                start, end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        radioButton.setText(spannableStringBuilder);
    }


    private void initChildViews() {
        // Posted so that it runs after measurement; before layout, spaceView's measured height
        // would still be 0.
        spaceViewGroup.post(new Runnable() {
            @Override
            public void run() {
                // spaceView acts only as a ruler: its height is copied to all three sections and
                // their inner layouts, and then its group is set to GONE so it takes no space.
                spaceMeasure = new ExpandHelper(spaceView.getMeasuredHeight());
                setChildHeight(occupationViewChild);
                setChildHeight(sportViewChild);
                setChildHeight(badViewChild);
                setChildHeight(occupationChildLayout);
                setChildHeight(sportViewChildLayout);
                setChildHeight(badViewChildLayout);
                spaceViewGroup.setVisibility(View.GONE);
                // expand the first group shortly after the layout is measured
                addDisposable(Flowable.timer(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // Opens the occupation section first; because expandedChild is still null,
                        // toggleChildView simply expands it.
                        toggleChildView(occupationViewChild);
                    }
                }));
            }
        });
    }

    /**
     * Overwrites the view's layout height with spaceView's measured height, so it is only called
     * from the posted runnable.
     */
    private void setChildHeight(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = spaceView.getMeasuredHeight();
        view.setLayoutParams(lp);
    }

    private void bindListeners() {
        leftImgView.setOnClickListener(this);
        occupationViewGroup.setOnClickListener(this);
        sportViewGroup.setOnClickListener(this);
        badViewGroup.setOnClickListener(this);
        nextBt.setOnClickListener(this);
        occupationRadioGroup.setOnCheckedChangeListener(this);
        sportRadioGroup.setOnCheckedChangeListener(this);
        habitA.setOnCheckedChangeListener(this);
        habitB.setOnCheckedChangeListener(this);
        habitC.setOnCheckedChangeListener(this);
        habitD.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.occupationA:
                occupationView.setText(getString(R.string.occupation_a_title));
                occupationSelection = 0;
                break;
            case R.id.occupationB:
                occupationView.setText(getString(R.string.occupation_b_title));
                occupationSelection = 1;
                break;
            case R.id.occupationC:
                occupationView.setText(getString(R.string.occupation_c_title));
                occupationSelection = 2;
                break;
            case R.id.sportA:
                sportView.setText(getString(R.string.sport_a_title));
                sportSelection = 0;
                break;
            case R.id.sportB:
                sportView.setText(getString(R.string.sport_b_title));
                sportSelection = 1;
                break;
            case R.id.sportC:
                sportView.setText(getString(R.string.sport_c_title));
                sportSelection = 2;
                break;
            case R.id.sportD:
                sportView.setText(getString(R.string.sport_d_title));
                sportSelection = 3;
                break;
            case R.id.sportE:
                sportView.setText(getString(R.string.sport_e_title));
                sportSelection = 4;
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Declared as Integer so that remove below resolves to List.remove(Object) and deletes the
        // value rather than the element at that position. With [1, 3], unchecking instrumentB
        // removes the value 1 and leaves [3], whereas removing at index 1 would drop the 3.
        Integer identifier;
        switch (buttonView.getId()) {
            case R.id.instrumentA:
                identifier = 0;
                break;
            case R.id.instrumentB:
                identifier = 1;
                break;
            case R.id.instrumentC:
                identifier = 2;
                break;
            case R.id.instrumentD:
                identifier = 3;
                break;
            default:
                // Any other id returns early, so the count label is refreshed only for the four
                // instrument boxes.
                return;
        }
        if (isChecked) {
            instrumentSelections.add(identifier);
        } else {
            instrumentSelections.remove(identifier);
        }
        // An empty list shows the placeholder text, otherwise the count with its unit, so three
        // checked boxes give "3项".
        badView.setText(instrumentSelections.size() == 0 ? "多选" : instrumentSelections.size() + "项");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImgView:
                finish();
                break;
            case R.id.nextBt:
                submitAnswers();
                break;
            case R.id.occupationViewGroup:
                toggleChildView(occupationViewChild);
                break;
            case R.id.sportViewGroup:
                toggleChildView(sportViewChild);
                break;
            case R.id.instrument:
                toggleChildView(badViewChild);
                break;
        }
    }

    private void submitAnswers() {
        // Occupation is checked before sport, so only the first missing answer shakes and nothing
        // is forwarded; the instrument list may be empty.
        if (occupationSelection == null) {
            occupationViewGroup.startAnimation(shakeAnimation);
            return;
        }
        if (sportSelection == null) {
            sportViewGroup.startAnimation(shakeAnimation);
            return;
        }
        // The two single-choice indices and the instrument list are written, and then the updated
        // request is handed to PageFourActivity for the next step.
        userInfoRequest.setWork(occupationSelection);
        userInfoRequest.setHistory(sportSelection);
        userInfoRequest.setRest(instrumentSelections);
        PageFourActivity.start(this, userInfoRequest);
    }

    /**
     * Keeps at most one of the three sections open. If the tapped section is the recorded one, its
     * visibility decides between collapse and expand. If another section is recorded, that one
     * collapses with a right arrow before the tapped one expands with a down arrow. For example,
     * with occupation open, tapping the sport header closes occupation and opens sport.
     */
    private void toggleChildView(View view) {
        if (expandedChild != null) {
            if (expandedChild.getId() == view.getId()) {
                if (view.getVisibility() == View.VISIBLE) {
                    spaceMeasure.collapse(view);
                    getArrowForChild(view).setImageResource(R.drawable.right_icon);
                } else {
                    spaceMeasure.expand(view);
                    getArrowForChild(view).setImageResource(R.drawable.down_icon);
                }
            } else {
                spaceMeasure.collapse(expandedChild);
                getArrowForChild(expandedChild).setImageResource(R.drawable.right_icon);
                spaceMeasure.expand(view);
                getArrowForChild(view).setImageResource(R.drawable.down_icon);
            }
        } else {
            spaceMeasure.expand(view);
            getArrowForChild(view).setImageResource(R.drawable.down_icon);
        }
        // Recorded even after a collapse, so a second tap on the same header matches by id and
        // reopens the section.
        expandedChild = view;
    }

    /**
     * Maps each of the three section child ids to its header arrow; any other view gives null.
     */
    private ImageView getArrowForChild(View view) {
        switch (view.getId()) {
            case R.id.occupationViewChild:
                return occupationViewArrow;
            case R.id.sportViewChild:
                return sportViewArrow;
            case R.id.instrumentViewChild:
                return badViewArrow;
            default:
                return null;
        }
    }

    /**
     * This key must match the one read in initPage.
     */
    public static void start(Activity activity, UserInformationRequest userInformationRequest) {
        Intent intent = new Intent(activity, PageThirdActivity.class);
        intent.putExtra("UserInformationRequest.Tag", userInformationRequest);
        activity.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "引导-运动相关页";
    }

    @Override
    protected int getLayoutId() {
        // Layout for this page; every id bound above has to exist in it.
        return R.layout.fragment_userinfo_third_main_layout;
    }
}
