/*
 * Hosts two inner TabFragment pages in a ViewPager tied to a TabLayout, and forwards tab
 * visibility to whichever page is current. The pages list is shared by the pager adapter and the
 * visibility code. currentPosition tracks the page that last got onTabShow, so each selection
 * hides the old page before it shows and reloads the new one. An EventBus event from elsewhere can
 * move the pager to a given index.
 */
package com.lormevio.sports.fitness.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.AllQuestionActivity;
import com.pelrorex.tryfits.common.data.eventData.FindIndexData;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Home's social tab: the moment feed and the recommend page as inner tabs (FindIndexData picks
 * one; 0 is the feed, where Home lands after a publish), and the forum entry, which opens all the
 * questions.
 */
public class HomeSocialFragment extends TabFragment {

    /**
     * Titles are indexed by pager position, so the array needs an entry for each page added in
     * onInitView.
     */
    private static final String[] TAB_TITLES = {"动态", "推荐"};

    @BindView(R.id.socialTabLayout)
    TabLayout tabLayout;
    @BindView(R.id.socialViewPager)
    ViewPager viewPager;

    private final List<TabFragment> pages = new ArrayList<>();
    private int currentPosition = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_social_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        // Cleared first because onInitView runs again whenever the view is rebuilt, and two more
        // pages would otherwise be appended each time.
        pages.clear();
        pages.add(new MomentFeedFragment());
        pages.add(new RecommendFragment());
        viewPager.setAdapter(new SocialPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentPosition still names the old page here, so that page is hidden before the
                // index moves on.
                pages.get(currentPosition).onTabHide();
                currentPosition = position;
                pages.get(position).onTabShow();
                // As in the notification centre, a page chosen again loads again.
                pages.get(position).refreshData();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexEvent(FindIndexData indexData) {
        // The page already showing isn't selected again: it loads again here (a publish lands here).
        boolean showing = viewPager.getCurrentItem() == indexData.index;
        viewPager.setCurrentItem(indexData.index);
        if (showing) {
            pages.get(indexData.index).refreshData();
        }
    }

    @OnClick(R.id.forumTv)
    public void onForumClick() {
        AllQuestionActivity.start(getActivity());
    }

    @Override
    public void onTabShow() {
        // pages stays empty until onInitView has run, so a tab switch before the view exists is
        // skipped rather than failing on get.
        if (!pages.isEmpty()) {
            pages.get(currentPosition).onTabShow();
        }
    }

    @Override
    public void onTabHide() {
        if (!pages.isEmpty()) {
            pages.get(currentPosition).onTabHide();
        }
    }

    /**
     * FragmentStatePagerAdapter can drop page fragments and rebuild them from saved state, so the
     * instance the adapter attaches is the one written back into pages.
     */
    class SocialPagerAdapter extends FragmentStatePagerAdapter {

        SocialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the manager can return a restored fragment instead of the one from
            // getItem. Storing it keeps onTabShow, onTabHide and refreshData reaching the page
            // that is actually attached.
            TabFragment fragment = (TabFragment) super.instantiateItem(container, position);
            pages.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLES[position];
        }
    }
}
