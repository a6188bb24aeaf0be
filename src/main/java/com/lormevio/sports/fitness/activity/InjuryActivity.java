/*
 * Onboarding step where the user ticks bad habits and injuries before the profile is sent. Each
 * checkbox maps to a fixed index, which is added to or removed from one of two lists as its state
 * changes. On "next" both lists go into the ProfileV2Request received from the previous step, and
 * SportPresenter submits it. A type-0 data event opens the completion page with the returned
 * BodyReport, type-0 errors show a toast and type-0 loading events toggle the loading indicator. A
 * raw video plays while the screen is resumed.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.pelrorex.tryfits.common.viewmodel.SportPresenter;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.data.RequestDatas.ProfileV2Request;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;
import com.pelrorex.tryfits.common.play.control.PlayerManager;
import com.pelrorex.tryfits.common.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class InjuryActivity extends AbsMVVMBaseActivity implements View.OnClickListener {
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
    @BindView(R.id.nextBt)
    View nextBt;

    /**
     * Indices of the ticked boxes, in the order they were ticked; they become the request's
     * bad-habit and injury lists.
     */
    private List<Integer> badHabits = new ArrayList<>();
    private List<Integer> injuries = new ArrayList<>();
    @BindView(R.id.simplePlayerView)
    SimplePlayerView simplePlayerView;

    /**
     * Replaced in readIntent by the request from the previous step; any values it already holds
     * travel on with the submission.
     */
    private ProfileV2Request profileRequest = new ProfileV2Request();

    @Override
    protected BaseViewModel createViewModel() {
        return createPresenter();
    }

    protected SportPresenter createPresenter() {
        return new SportPresenter(this);
    }

    @Override
    protected void initData() {
        // readIntent must run before submit can be called, and observeViewModel must run before
        // it; bindListeners comes last, so taps reach a presenter that is already observed.
        readIntent();
        observeViewModel();
        bindListeners();
    }

    private void readIntent() {
        setEventBusEnabled(true);
        // Becomes null if the launching intent lacks the "ProfileV2Request.Tag" extra; start
        // always supplies it.
        profileRequest = getIntent().getParcelableExtra("ProfileV2Request.Tag");
    }


    private void observeViewModel() {
        // Puts a new presenter into viewModel and subscribes to it; submit later calls this same
        // instance, so these subscriptions see its results.
        viewModel = createPresenter();
        addDisposable(((SportPresenter) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent event) throws Exception {
                        // Only type-0 data events are handled, and their payload is cast to
                        // BodyReport before the completion page opens.
                        if (event.type == 0) {
                            BodyReport report = (BodyReport) event.data;
                            PagecompleteActivity.start(InjuryActivity.this, report);
                        }
                    }
                }));
        addDisposable(((SportPresenter) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent event) throws Exception {
                        if (event.type == 0) {
                            // Calls toString on the message, so a type-0 error event needs a
                            // non-null message.
                            ToastUtils.show(InjuryActivity.this, event.message.toString());
                        }
                    }
                }));
        addDisposable(((SportPresenter) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent event) throws Exception {
                        // Shows or hides the loading indicator only for type-0 loading events.
                        if (event.type == 0) {
                            if (event.loading) {
                                showLoading();
                            } else {
                                hideLoading();
                            }
                        }
                    }
                }));
    }

    private void bindListeners() {
        nextBt.setOnClickListener(this);
        badhabitA.setOnCheckedChangeListener(checkedListener);
        badhabitB.setOnCheckedChangeListener(checkedListener);
        badhabitC.setOnCheckedChangeListener(checkedListener);
        badhabitD.setOnCheckedChangeListener(checkedListener);
        badhabitE.setOnCheckedChangeListener(checkedListener);
        badhabitF.setOnCheckedChangeListener(checkedListener);
        injuryA.setOnCheckedChangeListener(checkedListener);
        injuryB.setOnCheckedChangeListener(checkedListener);
        injuryC.setOnCheckedChangeListener(checkedListener);
        injuryD.setOnCheckedChangeListener(checkedListener);
        injuryE.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextBt:
                submit();
                break;
        }
    }

    private void submit() {
        // With the fourth injury box ticked, a one-button dialog appears and the profile is sent
        // only when that button is pressed; otherwise it is sent at once. Both paths read the
        // lists at the moment of sending.
        if (injuryD.isChecked()) {
            DialogUtils.showSingleButtonDialog(this, "心脏疾病提示,我们将大幅降低跑步类运动的强度,但强烈建议遵从医嘱训练", "我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileRequest.setBadHabit(badHabits);
                    profileRequest.setInjury(injuries);
                    ((SportPresenter) viewModel).submitProfile(profileRequest);
                }
            });
        } else {
            profileRequest.setBadHabit(badHabits);
            profileRequest.setInjury(injuries);
            ((SportPresenter) viewModel).submitProfile(profileRequest);
        }
    }

    /**
     * Maps each box to its index: badhabitA to F give 0 to 5 in badHabits, and injuryA to E give 0
     * to 4 in injuries.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.badhabitA:
                    updateSelection(badHabits, 0, isChecked);
                    break;
                case R.id.badhabitB:
                    updateSelection(badHabits, 1, isChecked);
                    break;
                case R.id.badhabitC:
                    updateSelection(badHabits, 2, isChecked);
                    break;
                case R.id.badhabitD:
                    updateSelection(badHabits, 3, isChecked);
                    break;
                case R.id.badhabitE:
                    updateSelection(badHabits, 4, isChecked);
                    break;
                case R.id.badhabitF:
                    updateSelection(badHabits, 5, isChecked);
                    break;
                case R.id.injuryA:
                    updateSelection(injuries, 0, isChecked);
                    break;
                case R.id.injuryB:
                    updateSelection(injuries, 1, isChecked);
                    break;
                case R.id.injuryC:
                    updateSelection(injuries, 2, isChecked);
                    break;
                case R.id.injuryD:
                    updateSelection(injuries, 3, isChecked);
                    break;
                case R.id.injuryE:
                    updateSelection(injuries, 4, isChecked);
                    break;
            }
        }
    };

    /**
     * Boxing to Integer makes remove delete by value, not by position. E.g. with badHabits [3, 0],
     * unticking badhabitA removes the value 0 and leaves [3]. CompoundButton notifies only on a
     * real state change, so a value is not added twice.
     */
    private void updateSelection(List<Integer> list, int position, boolean isChecked) {
        Integer value = new Integer(position);
        if (isChecked) {
            list.add(value);
        } else {
            list.remove(value);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the guide video on every resume; onPause stops it, so it never plays in the
        // background.
        PlayerManager.getInstance().play(simplePlayerView, R.raw.page_06);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayerManager.getInstance().stop(simplePlayerView);
    }

    /**
     * Passes the profile request under the same key that readIntent reads.
     */
    public static void start(Activity activity, ProfileV2Request profileRequest) {
        Intent intent = new Intent(activity, InjuryActivity.class);
        intent.putExtra("ProfileV2Request.Tag", profileRequest);
        activity.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "引导-恶习&伤病";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_injury_main_layout;
    }
}
