/*
 * Runs one onboarding step that asks two multi-select questions, each inside a collapsible
 * section, and submits the answers. Checkbox changes land in onCheckedChanged, which keeps two
 * lists of option indices and refreshes each section's count label. The section headers call
 * toggleChildView, which keeps at most one section open through an ExpandHelper sized from a
 * hidden measuring view. The next button copies both lists into the UserInformationRequest that
 * start placed in the intent and hands it to SportPresenter.submitProfile. The presenter's data,
 * error and loading streams are observed on the main thread, and a data event opens
 * PagecompleteActivity with the returned BodyReport.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.pelrorex.tryfits.common.data.RequestDatas.UserInformationRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;
import com.pelrorex.tryfits.common.play.control.PlayerManager;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.ExpandHelper;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.SportPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * PageSixActivity
 * 引导页--伤病
 *
 */
@Deprecated
public class PageSixActivity extends AbsMVVMBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Each annotated field is bound to the layout view with the given id; the click and check
     * handlers below tell views apart by those same ids.
     */
    @BindView(R.id.simplePlayerView)
    SimplePlayerView simplePlayerView;
    @BindView(R.id.leftImgView)
    View leftImgView;
    @BindView(R.id.indexView01)
    TextView indexView01;
    @BindView(R.id.indexView02)
    TextView indexView02;
    @BindView(R.id.badhabitView)
    TextView badhabitView;
    @BindView(R.id.badhabitViewArrow)
    ImageView badhabitViewArrow;
    @BindView(R.id.badhabitA)
    CheckBox badhabitA;
    @BindView(R.id.badhabitB)
    CheckBox badhabitB;
    @BindView(R.id.badhabitC)
    CheckBox badhabitC;
    @BindView(R.id.badhabitD)
    CheckBox badhabitD;
    @BindView(R.id.badhabitE)
    CheckBox badhabitE;
    @BindView(R.id.badhabitF)
    CheckBox badhabitF;
    @BindView(R.id.injuryView)
    TextView injuryView;
    @BindView(R.id.injuryViewArrow)
    ImageView injuryViewArrow;
    @BindView(R.id.injuryA)
    CheckBox injuryA;
    @BindView(R.id.injuryB)
    CheckBox injuryB;
    @BindView(R.id.injuryC)
    CheckBox injuryC;
    @BindView(R.id.injuryD)
    CheckBox injuryD;
    @BindView(R.id.injuryE)
    CheckBox injuryE;
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.nextBt)
    View nextBt;
    @BindView(R.id.spaceView)
    View spaceView;
    @BindView(R.id.spaceViewGroup)
    View spaceViewGroup;
    @BindView(R.id.badhabitViewChild)
    View badhabitViewChild;
    @BindView(R.id.injuryViewChild)
    View injuryViewChild;
    @BindView(R.id.badhabitViewChildLayout)
    View badhabitViewChildLayout;
    @BindView(R.id.injuryViewChildLayout)
    View injuryViewChildLayout;
    @BindView(R.id.badhabitViewGroup)
    View badhabitViewGroup;
    @BindView(R.id.injuryViewGroup)
    View injuryViewGroup;

    /**
     * Built only inside the runnable posted in initExpandLayouts, so it is null until the first
     * layout pass; toggleChildView relies on it being set.
     */
    private ExpandHelper spaceMeasure;

    /**
     * Read from the intent extra in initHeader; submitAnswers writes the two selection lists into
     * it before submitting.
     */
    private UserInformationRequest userInfoRequest;

    /**
     * 同一时刻展开一项，因此这里使用一个变量保存展开的项
     */
    private View expandedChild;
    /**
     * Indices of the checked options in the order they were checked: badHabitSelections holds 0 to
     * 5 for badhabitA to badhabitF, and injurySelections holds 0 to 4 for injuryA to injuryE.
     * Checking C and then A gives [2, 0].
     */
    private List<Integer> badHabitSelections = new ArrayList<>();
    private List<Integer> injurySelections = new ArrayList<>();

    @Override
    protected BaseViewModel createViewModel() {
        // Returns a SportPresenter; bindViewModel later stores a new instance of its own in
        // viewModel and subscribes to that one.
        return newViewModel();
    }

    @Override
    protected void initData() {
        // The request is read first, the section layout is scheduled next, then the presenter
        // streams are subscribed, and listeners are attached last so every handler finds the
        // fields it uses already set.
        initHeader();
        initExpandLayouts();
        bindViewModel();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the shared player to play this page's clip each time the page returns to the
        // foreground; onStop stops it, so the clip does not keep running while the page is hidden.
        PlayerManager.getInstance().play(simplePlayerView, R.raw.page_06);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerManager.getInstance().stop(simplePlayerView);
    }

    private void initHeader() {
        setTransparentStatusBar(true);
        setEventBusEnabled(true);
        indexView01.setTypeface(DensityUtils.getNumberTypeface(this));
        indexView02.setTypeface(DensityUtils.getNumberTypeface(this));
        titleTextView.setText(getString(R.string.user_info_six_title));
        // Uses the same key that start uses when it puts the request into the intent.
        userInfoRequest = getIntent().getParcelableExtra("UserInformationRequest.Tag");
    }

    private void initExpandLayouts() {
        // Posted so that it runs after the views have been measured; before layout,
        // spaceView.getMeasuredHeight() would still be 0.
        spaceViewGroup.post(new Runnable() {
            @Override
            public void run() {
                // spaceView serves only as a ruler: its measured height becomes the fixed height
                // of both sections and their inner layouts, and then its group is hidden with GONE
                // so it takes no space.
                spaceMeasure = new ExpandHelper(spaceView.getMeasuredHeight());
                setChildHeight(badhabitViewChild);
                setChildHeight(injuryViewChild);
                setChildHeight(badhabitViewChildLayout);
                setChildHeight(injuryViewChildLayout);
                spaceViewGroup.setVisibility(View.GONE);
                // expand the first group shortly after the layout is measured
                addDisposable(Flowable.timer(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // Opens the bad-habit section; because expandedChild is still null,
                        // toggleChildView takes its plain expand branch.
                        toggleChildView(badhabitViewChild);
                    }
                }));
            }
        });
    }

    /**
     * Overwrites the view's layout height with spaceView's measured height, so it must run after
     * measurement; it is only called from the posted runnable.
     */
    private void setChildHeight(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = spaceView.getMeasuredHeight();
        view.setLayoutParams(lp);
    }

    private void bindViewModel() {
        viewModel = newViewModel();
        // Only events with type 0 are handled, and a data event is cast to BodyReport to open the
        // completion page. All three streams are moved to the main thread because their handlers
        // touch views.
        addDisposable(((SportPresenter) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent event) {
                if (event.type == 0) {
                    BodyReport report = (BodyReport) event.data;
                    PagecompleteActivity.start(PageSixActivity.this, report);
                }
            }
        }));
        addDisposable(((SportPresenter) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) {
                if (event.type == 0) {
                    // Shows the error message as a toast, turning event.message into text with
                    // toString().
                    ToastUtils.show(PageSixActivity.this, event.message.toString());
                }
            }
        }));
        addDisposable(((SportPresenter) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent event) {
                if (event.type == 0) {
                    // A loading event with loading true shows the progress indicator and one with
                    // false hides it, so the indicator tracks the submit request.
                    if (event.loading) {
                        showLoading();
                    } else {
                        hideLoading();
                    }
                }
            }
        }));
    }

    protected SportPresenter newViewModel() {
        // Passes this activity to the presenter, and each call creates a new instance.
        return new SportPresenter(PageSixActivity.this);
    }

    private void bindListeners() {
        leftImgView.setOnClickListener(this);
        badhabitViewGroup.setOnClickListener(this);
        injuryViewGroup.setOnClickListener(this);
        nextBt.setOnClickListener(this);
        badhabitA.setOnCheckedChangeListener(this);
        badhabitB.setOnCheckedChangeListener(this);
        badhabitC.setOnCheckedChangeListener(this);
        badhabitD.setOnCheckedChangeListener(this);
        badhabitE.setOnCheckedChangeListener(this);
        badhabitF.setOnCheckedChangeListener(this);
        injuryA.setOnCheckedChangeListener(this);
        injuryB.setOnCheckedChangeListener(this);
        injuryC.setOnCheckedChangeListener(this);
        injuryD.setOnCheckedChangeListener(this);
        injuryE.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps each checkbox id to its option index within its own list, so A always means 0 in
        // either section.
        switch (buttonView.getId()) {
            case R.id.badhabitA:
                updateSelection(badHabitSelections, 0, isChecked);
                break;
            case R.id.badhabitB:
                updateSelection(badHabitSelections, 1, isChecked);
                break;
            case R.id.badhabitC:
                updateSelection(badHabitSelections, 2, isChecked);
                break;
            case R.id.badhabitD:
                updateSelection(badHabitSelections, 3, isChecked);
                break;
            case R.id.badhabitE:
                updateSelection(badHabitSelections, 4, isChecked);
                break;
            case R.id.badhabitF:
                updateSelection(badHabitSelections, 5, isChecked);
                break;
            case R.id.injuryA:
                updateSelection(injurySelections, 0, isChecked);
                break;
            case R.id.injuryB:
                updateSelection(injurySelections, 1, isChecked);
                break;
            case R.id.injuryC:
                updateSelection(injurySelections, 2, isChecked);
                break;
            case R.id.injuryD:
                updateSelection(injurySelections, 3, isChecked);
                break;
            case R.id.injuryE:
                updateSelection(injurySelections, 4, isChecked);
                break;
        }
        // Both labels are refreshed on every change, whichever box fired. An empty list shows the
        // placeholder text; otherwise the label shows the count with its unit, so two checked
        // injuries give "2项".
        badhabitView.setText(badHabitSelections.size() == 0 ? "多选" : badHabitSelections.size() + "项");
        injuryView.setText(injurySelections.size() == 0 ? "多选" : injurySelections.size() + "项");
    }

    private void updateSelection(List<Integer> selections, int value, boolean isChecked) {
        // Boxing to Integer makes remove resolve to List.remove(Object), which deletes the first
        // equal element; with a plain int it would remove by position instead. With [0, 2],
        // unchecking option 2 leaves [0], whereas removing at index 2 would throw. A box reports
        // only real state changes, so an index is not added twice.
        Integer identifier = new Integer(value);
        if (isChecked) {
            selections.add(identifier);
        } else {
            selections.remove(identifier);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImgView:
                // Closes this page and goes back to the one below it without saving anything.
                finish();
                break;
            case R.id.nextBt:
                submitAnswers();
                break;
            case R.id.badhabitViewGroup:
                toggleChildView(badhabitViewChild);
                break;
            case R.id.injuryViewGroup:
                toggleChildView(injuryViewChild);
                break;
        }
    }

    private void submitAnswers() {
        // With injuryD checked, the answers are written and submitted only after the tip dialog's
        // button is pressed; otherwise at once. Both paths store the same two lists.
        if (injuryD.isChecked()) {
            DialogUtils.showSingleButtonDialog(this, "我们将大幅降低跑步类运动的强度,但强烈建议遵从医嘱训练", "我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userInfoRequest.setBadHabit(badHabitSelections);
                    userInfoRequest.setInjury(injurySelections);
                    ((SportPresenter) viewModel).submitProfile(userInfoRequest);
                }
            });
        } else {
            userInfoRequest.setBadHabit(badHabitSelections);
            userInfoRequest.setInjury(injurySelections);
            ((SportPresenter) viewModel).submitProfile(userInfoRequest);
        }
    }

    /**
     * Keeps at most one section open. If the tapped section is the one last recorded, its
     * visibility decides whether it collapses or expands. If a different section is recorded, that
     * one is collapsed first and the tapped one opened, and with nothing recorded the tapped one
     * just opens. For example, with bad habits open, tapping the injury header collapses bad
     * habits and shows the right arrow, expands injuries with the down arrow, and records the
     * injury view.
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
        // Recorded even after a collapse, so the next tap on the same header matches by id and
        // reopens the section through the visibility check.
        expandedChild = view;
    }

    /**
     * Returns the header arrow for a section child view; only the two section child ids map to an
     * arrow, and any other view gives null.
     */
    private ImageView getArrowForChild(View view) {
        switch (view.getId()) {
            case R.id.badhabitViewChild:
                return badhabitViewArrow;
            case R.id.injuryViewChild:
                return injuryViewArrow;
            default:
                return null;
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is cleared before the base class tears the activity down.
        if (viewModel != null) {
            ((SportPresenter) viewModel).clear();
        }
        super.onDestroy();
    }

    /**
     * Entry point for this page: the request filled in by earlier steps travels as a parcelable
     * extra and is read back in initHeader.
     */
    public static void start(Activity activity, UserInformationRequest userInformationRequest) {
        Intent intent = new Intent(activity, PageSixActivity.class);
        intent.putExtra("UserInformationRequest.Tag", userInformationRequest);
        activity.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "引导-伤病情况页";
    }

    @Override
    protected int getLayoutId() {
        // Layout for this page; every id bound above has to exist in it.
        return R.layout.fragment_userinfo_six_main_layout;
    }
}
