/*
 * Collects one step of a profile questionnaire: three single-choice questions in radio groups and
 * a multi-choice equipment list in check boxes, each shown as a collapsible section under a
 * header. The ProfileV2Request received through start is carried along. Choices go into index
 * fields as they change and are copied into the request only when the next button passes
 * validation. SportPresenter.loadRequires then runs, and its type-1 data event opens
 * RequireActivity with the same request and the returned list. Section heights are measured once
 * after layout, and each expand in toggleExpand first collapses the previously toggled section.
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
import com.pelrorex.tryfits.common.data.RequestDatas.ProfileV2Request;
import com.pelrorex.tryfits.common.play.control.PlayerManager;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;
import com.pelrorex.tryfits.common.utils.ExpandHelper;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.SportPresenter;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SportActivity extends AbsMVVMBaseActivity implements View.OnClickListener, CompoundButton
        .OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    @BindView(R.id.simplePlayerView)
    SimplePlayerView simplePlayerView;
    @BindView(R.id.spaceViewGroup)
    View spaceViewGroup;
    @BindView(R.id.spaceView)
    View spaceView;
    @BindView(R.id.occupationViewGroup)
    View occupationViewGroup;
    @BindView(R.id.occupationView)
    TextView occupationView;
    @BindView(R.id.occupationViewArrow)
    ImageView occupationViewArrow;
    @BindView(R.id.occupationViewChild)
    View occupationViewChild;
    @BindView(R.id.occupationRadioGroup)
    RadioGroup occupationRadioGroup;
    @BindView(R.id.occupationA)
    RadioButton occupationA;
    @BindView(R.id.occupationB)
    RadioButton occupationB;
    @BindView(R.id.occupationChildLayout)
    View occupationChildLayout;
    @BindView(R.id.occupationC)
    RadioButton occupationC;
    @BindView(R.id.sportViewGroup)
    View sportViewGroup;
    @BindView(R.id.sportView)
    TextView sportView;
    @BindView(R.id.sportViewArrow)
    ImageView sportViewArrow;
    @BindView(R.id.sportViewChild)
    View sportViewChild;
    @BindView(R.id.sportViewChildLayout)
    View sportViewChildLayout;
    @BindView(R.id.sportRadioGroup)
    RadioGroup sportRadioGroup;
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
    @BindView(R.id.strengthViewGroup)
    View strengthViewGroup;
    @BindView(R.id.strengthView)
    TextView strengthView;
    @BindView(R.id.strengthViewArrow)
    ImageView strengthViewArrow;
    @BindView(R.id.strengthViewChild)
    View strengthViewChild;
    @BindView(R.id.strengthViewChildLayout)
    View strengthViewChildLayout;
    @BindView(R.id.strengthRadioGroup)
    RadioGroup strengthRadioGroup;
    @BindView(R.id.strengthA)
    RadioButton strengthA;
    @BindView(R.id.strengthB)
    RadioButton strengthB;
    @BindView(R.id.strengthC)
    RadioButton strengthC;
    @BindView(R.id.instrument)
    View instrumentViewGroup;
    @BindView(R.id.instrumentView)
    TextView instrumentView;
    @BindView(R.id.instrumentViewArrow)
    ImageView instrumentViewArrow;
    @BindView(R.id.instrumentViewChildLayout)
    View instrumentViewChildLayout;
    @BindView(R.id.instrumentViewChild)
    View instrumentViewChild;
    @BindView(R.id.instrumentA)
    CheckBox instrumentA;
    @BindView(R.id.instrumentB)
    CheckBox instrumentB;
    @BindView(R.id.instrumentC)
    CheckBox instrumentC;
    @BindView(R.id.instrumentD)
    CheckBox instrumentD;
    @BindView(R.id.instrumentE)
    CheckBox instrumentE;
    @BindView(R.id.nextBt)
    View nextBt;
    /**
     * Replaced in initViews by the request passed through start, so this instance does not survive
     * setup.
     */
    private ProfileV2Request profileRequest = new ProfileV2Request();

    /**
     * The child panel most recently passed to toggleExpand, whether that call left it open or
     * closed; null until the first toggle.
     */
    private View expandedView;
    /**
     * Created only once the layout has been measured in initExpandHeights, and toggleExpand needs
     * it to exist.
     */
    private ExpandHelper expandHelper;
    private Animation shakeAnimation;
    /**
     * Zero-based answer for each single-choice question; null means not answered yet, which
     * submitProfile checks before sending anything.
     */
    private Integer occupationIndex;
    private Integer sportIndex;
    private Integer strengthIndex;
    /**
     * Equipment codes 1 to 5 in the order their boxes were checked; an empty list is allowed and
     * is sent as is.
     */
    private List<Integer> equipments = new ArrayList<>();

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    /**
     * initViews runs first because it loads the shake animation and the request that later
     * handlers use; initExpandHeights only schedules its sizing for after layout.
     */
    @Override
    protected void initData() {
        initViews();
        bindPresenterObservers();
        initExpandHeights();
        bindClickListeners();
    }

    /**
     * The raw page_03 clip plays in simplePlayerView whenever the page comes to the foreground,
     * and onPause pauses the same view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PlayerManager.getInstance().play(simplePlayerView, R.raw.page_03);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayerManager.getInstance().pause(simplePlayerView);
    }

    private void initViews() {
        setTitle("运动相关");
        setBackVisible(true);
        setEventBusEnabled(true);
        // Bold, black styling covers characters 0 to 2 of the occupation options and of sport E,
        // and characters 0 to 1 of sports A to D and of the strength options.
        setOptionText(occupationA, R.string.occupation_a_text, 0, 3);
        setOptionText(occupationB, R.string.occupation_b_text, 0, 3);
        setOptionText(occupationC, R.string.occupation_c_text, 0, 3);
        setOptionText(sportA, R.string.sport_a_text, 0, 2);
        setOptionText(sportB, R.string.sport_b_text, 0, 2);
        setOptionText(sportC, R.string.sport_c_text, 0, 2);
        setOptionText(sportD, R.string.sport_d_text, 0, 2);
        setOptionText(sportE, R.string.sport_e_text, 0, 3);
        setOptionText(strengthA, R.string.strength_a_text, 0, 2);
        setOptionText(strengthB, R.string.strength_b_text, 0, 2);
        setOptionText(strengthC, R.string.strength_c_text, 0, 2);

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.view_shake_anim);
        // Reads back the request under the same key that start writes; the two strings must stay
        // identical.
        profileRequest = getIntent().getParcelableExtra("ProfileV2Request.Tag");
    }

    /**
     * Styles characters start to end - 1 of the string resource, since a span's end is exclusive.
     * With start 0 and end 3, the first three characters become black, bold and sized by
     * size_14sp, and the rest keeps the button's own style.
     */
    private void setOptionText(RadioButton radioButton, int textId, int start, int end) {
        SpannableStringBuilder spannableHead = new SpannableStringBuilder(getString(textId));
        spannableHead.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_black)), start, end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableHead.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.size_14sp)), start,
                end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableHead.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        radioButton.setText(spannableHead);
    }

    /**
     * Replaces viewModel with a new SportPresenter and subscribes to its data, error and loading
     * streams on the main thread; only events of type 1 are acted on. The later loadRequires call
     * goes to this instance.
     */
    private void bindPresenterObservers() {
        viewModel = newViewModel();
        addDisposable(((SportPresenter) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) throws Exception {
                // A type-1 data event carries the list produced by loadRequires, which is passed
                // on with the profile request to RequireActivity.
                if (dataEvent.type == 1) {
                    ArrayList deviceList = (ArrayList) dataEvent.data;
                    RequireActivity.start(SportActivity.this, profileRequest, deviceList);
                }
            }
        }));
        addDisposable(((SportPresenter) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent errorEvent) throws Exception {
                if (errorEvent.type == 1) {
                    // Concatenating with an empty string turns any message into text, so a null
                    // message is shown as "null".
                    ToastUtils.show(SportActivity.this, "" + errorEvent.message);
                }
            }
        }));

        addDisposable(((SportPresenter) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) throws Exception {
                if (loadingEvent.type == 1) {
                    setLoadingVisible(loadingEvent.loading);
                }
            }
        }));
    }

    private void initExpandHeights() {
        // post defers the work until the view tree has been laid out, so spaceView has a measured
        // height; before layout that height is 0.
        spaceViewGroup.post(new Runnable() {
            @Override
            public void run() {
                // spaceView serves only as a measuring template: its height is given to
                // ExpandHelper and to every child panel and layout below.
                expandHelper = new ExpandHelper(spaceView.getMeasuredHeight());
                setChildHeight(occupationViewChild);
                setChildHeight(sportViewChild);
                setChildHeight(strengthViewChild);
                setChildHeight(instrumentViewChild);
                setChildHeight(occupationChildLayout);
                setChildHeight(sportViewChildLayout);
                setChildHeight(strengthViewChildLayout);
                setChildHeight(instrumentViewChildLayout);
                // GONE removes the template from the layout, so it takes no space once it has been
                // measured.
                spaceViewGroup.setVisibility(View.GONE);

                // After a 300 ms delay the occupation section is opened as the page's first
                // toggle, so expandedView becomes occupationViewChild.
                addDisposable(Flowable.timer(300, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                toggleExpand(occupationViewChild);
                            }
                        }));
            }
        });
    }

    /**
     * Fixes the view's layout height in pixels to spaceView's measured height, so it must only be
     * called after measurement.
     */
    private void setChildHeight(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = spaceView.getMeasuredHeight();
        view.setLayoutParams(layoutParams);
    }

    private void bindClickListeners() {
        occupationViewGroup.setOnClickListener(this);
        sportViewGroup.setOnClickListener(this);
        strengthViewGroup.setOnClickListener(this);
        instrumentViewGroup.setOnClickListener(this);
        nextBt.setOnClickListener(this);

        occupationRadioGroup.setOnCheckedChangeListener(this);
        sportRadioGroup.setOnCheckedChangeListener(this);
        strengthRadioGroup.setOnCheckedChangeListener(this);
        instrumentA.setOnCheckedChangeListener(this);
        instrumentB.setOnCheckedChangeListener(this);
        instrumentC.setOnCheckedChangeListener(this);
        instrumentD.setOnCheckedChangeListener(this);
        instrumentE.setOnCheckedChangeListener(this);
    }

    /**
     * One switch serves all three radio groups because their button ids are distinct. The group's
     * header shows the chosen title and the matching index is stored: checking sportD, for
     * example, shows sport_d_title and sets sportIndex to 3. Any other id, such as the -1 a
     * RadioGroup reports when its selection is cleared, changes nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.occupationA:
                occupationView.setText(getString(R.string.occupation_a_title));
                occupationIndex = 0;
                break;
            case R.id.occupationB:
                occupationView.setText(getString(R.string.occupation_b_title));
                occupationIndex = 1;
                break;
            case R.id.occupationC:
                occupationView.setText(getString(R.string.occupation_c_title));
                occupationIndex = 2;
                break;

            case R.id.sportA:
                sportView.setText(getString(R.string.sport_a_title));
                sportIndex = 0;
                break;
            case R.id.sportB:
                sportView.setText(getString(R.string.sport_b_title));
                sportIndex = 1;
                break;
            case R.id.sportC:
                sportView.setText(getString(R.string.sport_c_title));
                sportIndex = 2;
                break;
            case R.id.sportD:
                sportView.setText(getString(R.string.sport_d_title));
                sportIndex = 3;
                break;
            case R.id.sportE:
                sportView.setText(getString(R.string.sport_e_title));
                sportIndex = 4;
                break;

            case R.id.strengthA:
                strengthView.setText(getString(R.string.strength_a_title));
                strengthIndex = 0;
                break;
            case R.id.strengthB:
                strengthView.setText(getString(R.string.strength_b_title));
                strengthIndex = 1;
                break;
            case R.id.strengthC:
                strengthView.setText(getString(R.string.strength_c_title));
                strengthIndex = 2;
                break;
        }
    }

    /**
     * Maps each equipment box to a code from 1 to 5 and keeps equipments in step with its checked
     * state; ids not listed leave index null and return early.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Integer index = null;
        switch (buttonView.getId()) {
            case R.id.instrumentA:
                index = 1;
                break;
            case R.id.instrumentB:
                index = 2;
                break;
            case R.id.instrumentC:
                index = 3;
                break;
            case R.id.instrumentD:
                index = 4;
                break;
            case R.id.instrumentE:
                index = 5;
                break;
        }
        if (index == null) return;
        // index is an Integer, so remove(Object) is chosen and removes the value, not the
        // position. After checking B then D the list is [2, 4], and unchecking B removes the value
        // 2 to leave [4].
        if (isChecked) equipments.add(index);
        else equipments.remove(index);
        // The header shows "多选" when nothing is chosen, otherwise the count followed by "项", such
        // as "2项" for [2, 4].
        String text = (equipments.size() == 0) ? "多选" : equipments.size() + "项";
        instrumentView.setText(text);
    }

    /**
     * Each header toggles its own child panel, nextBt starts submission and a click on leftImgView
     * finishes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImgView:
                finish();
                break;
            case R.id.occupationViewGroup:
                toggleExpand(occupationViewChild);
                break;
            case R.id.sportViewGroup:
                toggleExpand(sportViewChild);
                break;
            case R.id.strengthViewGroup:
                toggleExpand(strengthViewChild);
                break;
            case R.id.instrument:
                toggleExpand(instrumentViewChild);
                break;
            case R.id.nextBt:
                submitProfile();
                break;
        }
    }

    /**
     * Checks the three single-choice answers in screen order and stops at the first missing one,
     * shaking only that header, so one tap shakes at most one section. Equipment is optional, and
     * an empty list passes.
     */
    private void submitProfile() {
        if (occupationIndex == null) {
            occupationViewGroup.startAnimation(shakeAnimation);
            return;
        }
        if (sportIndex == null) {
            sportViewGroup.startAnimation(shakeAnimation);
            return;
        }
        if (strengthIndex == null) {
            strengthViewGroup.startAnimation(shakeAnimation);
            return;
        }
        // The request is filled only once all three answers exist. loadRequires then receives the
        // request's gender and the same equipments list, and its result arrives through the type-1
        // data observer.
        profileRequest.setWork(occupationIndex);
        profileRequest.setHistory(sportIndex);
        profileRequest.setIntensity(strengthIndex);
        profileRequest.setEquipments(equipments);
        ((SportPresenter) viewModel).loadRequires(profileRequest.getGender(), equipments);
    }

    /**
     * There are three cases. With no earlier toggle the view is simply expanded. Toggling the same
     * view flips it according to its current visibility. Toggling a different view first collapses
     * the previous one: with sport open, a tap on strength collapses sport with right_icon,
     * expands strength with down_icon and records strength. Views are compared by id.
     */
    private void toggleExpand(View view) {
        if (expandedView != null) {
            if (expandedView.getId() == view.getId()) {
                if (view.getVisibility() == View.VISIBLE) {
                    expandHelper.collapse(view);
                    getArrowForView(view).setImageResource(R.drawable.right_icon);
                } else {
                    expandHelper.expand(view);
                    getArrowForView(view).setImageResource(R.drawable.down_icon);
                }
            } else {
                expandHelper.collapse(expandedView);
                getArrowForView(expandedView).setImageResource(R.drawable.right_icon);
                expandHelper.expand(view);
                getArrowForView(view).setImageResource(R.drawable.down_icon);
            }
        } else {
            expandHelper.expand(view);
            getArrowForView(view).setImageResource(R.drawable.down_icon);
        }
        expandedView = view;
    }

    /**
     * Returns the arrow beside each of the four child panels and null for any other view;
     * toggleExpand is only ever passed these four.
     */
    private ImageView getArrowForView(View view) {
        switch (view.getId()) {
            case R.id.occupationViewChild:
                return occupationViewArrow;
            case R.id.sportViewChild:
                return sportViewArrow;
            case R.id.strengthViewChild:
                return strengthViewArrow;
            case R.id.instrumentViewChild:
                return instrumentViewArrow;
        }
        return null;
    }

    public static void start(Activity activity, ProfileV2Request profileRequest) {
        Intent intent = new Intent(activity, SportActivity.class);
        intent.putExtra("ProfileV2Request.Tag", profileRequest);
        activity.startActivity(intent);
    }

    /**
     * Presenter factory called by both createViewModel and bindPresenterObservers, and each call
     * builds a new instance.
     */
    protected SportPresenter newViewModel() {
        return new SportPresenter(this);
    }

    @Override
    protected String getPageTitle() {
        return "引导-运动相关";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sport_main_layout;
    }
}
