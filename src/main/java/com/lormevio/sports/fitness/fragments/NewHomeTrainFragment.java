/*
 * Hosts two pages in one layout and shows one at a time. The training page is a child
 * HomeTrainFragment; the running page is plain views with a start button. Selecting a tab toggles
 * their visibility. A NewHomeTrainIndexData posted on the EventBus selects a tab from elsewhere
 * through the same listener. Tab show and hide are passed on to the child, so its page analytics
 * follow the parent tab.
 */
package com.lormevio.sports.fitness.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.RunWorkActivity;
import com.pelrorex.tryfits.common.data.eventData.NewHomeTrainIndexData;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The train tab: its training page (0, HomeTrainFragment) and its running page (1, whose start
 * button opens the running screen), switched by the tabs on top or by NewHomeTrainIndexData.
 */
public class NewHomeTrainFragment extends TabFragment {
    private static final String TRAIN_PAGE_TAG = "TRAIN_PAGE_TAG";

    @BindView(R.id.trainTabLayout)
    TabLayout tabLayout;
    @BindView(R.id.trainPage)
    View trainPage;
    @BindView(R.id.runPage)
    View runPage;
    private TabFragment trainFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_home_train_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        // No view model is needed; viewModel stays null, which TabFragment checks for before
        // clearing it.
        return null;
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        // After re-creation the child fragment manager restores the child under this tag. Looking
        // it up first keeps a second HomeTrainFragment from being added to trainPage.
        trainFragment = (TabFragment) getChildFragmentManager().findFragmentByTag(TRAIN_PAGE_TAG);
        if (trainFragment == null) {
            trainFragment = new HomeTrainFragment();
            getChildFragmentManager().beginTransaction().add(R.id.trainPage, trainFragment, TRAIN_PAGE_TAG).commit();
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                trainPage.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                runPage.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexEvent(NewHomeTrainIndexData indexData) {
        // index must be 0 or 1. getTabAt returns null for a position with no tab. Selecting the
        // tab already shown changes nothing, because onTabReselected is empty.
        tabLayout.getTabAt(indexData.index).select();
    }

    @OnClick(R.id.startRunBt)
    void onStartRun() {
        RunWorkActivity.launch(getActivity());
    }

    @Override
    public void onTabShow() {
        // trainFragment is only set in onInitView, so tab show and hide must not come before the
        // view is created.
        trainFragment.onTabShow();
    }

    @Override
    public void onTabHide() {
        trainFragment.onTabHide();
    }

    @Override
    protected boolean useEventBus() {
        // Makes TabFragment register this page on the EventBus in onCreate, which onIndexEvent
        // depends on.
        return true;
    }
}
