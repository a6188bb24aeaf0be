/*
 * Hosts three favourites tabs (answers, articles, topics) in a ViewPager linked to a TabLayout.
 * One fragment list, built in initData, is shared by reference between the activity and its pager
 * adapter. The activity tracks the visible fragment itself and calls onTabHide on the old tab and
 * onTabShow on the new one at each page change.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.fragments.FavoriteAnswerFragment;
import com.lormevio.sports.fitness.fragments.FavoriteArticleFragment;
import com.lormevio.sports.fitness.fragments.FavoriteQuestionFragment;
import com.lormevio.sports.fitness.fragments.TabFragment;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteActivity extends AbsMVVMBaseActivity {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    @BindView(R.id.mViewPager)
    ViewPager mViewPager;

    private FavoriteTabsAdapter pagerAdapter;

    /**
     * Titles are in the same order as the fragments added in initData; index i labels fragment i.
     */
    private String[] tabTitles = new String[]{"回答", "心得", "话题"};

    private List<TabFragment> fragments = new ArrayList<>();

    @Override
    protected void initData() {
        setTitle("收藏");
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        // Cleared before adding, so a repeat initData call rebuilds the list instead of appending
        // to it.
        fragments.clear();

        fragments.add(new FavoriteAnswerFragment());
        fragments.add(new FavoriteArticleFragment());
        fragments.add(new FavoriteQuestionFragment());

        pagerAdapter = new FavoriteTabsAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(0);

        // Page 0 is selected before the page listener is attached, so that listener never sees it;
        // the first fragment is recorded by hand.
        currentFragment = fragments.get(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The previous fragment must be hidden before currentFragment is replaced, or
                // onTabHide would reach the newly shown tab.
                currentFragment.onTabHide();
                currentFragment = fragments.get(position % tabTitles.length);
                currentFragment.onTabShow();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class FavoriteTabsAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds the activity's own list rather than a copy, so changes to the activity's fragments
         * are seen here.
         */
        private List<TabFragment> fragments = new ArrayList<>();

        public FavoriteTabsAdapter(FragmentManager fm, List<TabFragment> fragmentList) {
            super(fm);
            this.fragments = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position % tabTitles.length];
        }

        /**
         * Overriding without calling super means fragments that leave the pager's offscreen range
         * are not removed or state-saved by the adapter; they stay added.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MyFavoriteActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myfavorite_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    /**
     * Null until initData runs; onPageSelected dereferences it, so page changes must come after
     * initData.
     */
    private TabFragment currentFragment = null;
}
