/*
 * Shows a user's activity in three tabs (all posts, answers, album), each a fragment made for the
 * user id and isSelf flag taken from the launch intent. initTabs builds the tabs and pager only
 * once. Later calls only ask each existing fragment to reload. As in the favourites screen, the
 * activity tracks the visible fragment and forwards hide and show calls at each page change.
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
import com.lormevio.sports.fitness.fragments.AlbumFragment;
import com.lormevio.sports.fitness.fragments.TabFragment;
import com.lormevio.sports.fitness.fragments.UserAnswersFragment;
import com.lormevio.sports.fitness.fragments.UserMomentFragment;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

public class MyNewActionActivity extends AbsMVVMBaseActivity {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    @BindView(R.id.mViewPager)
    ViewPager mViewPager;

    private List<TabFragment> fragments = new ArrayList<>();

    private String userId;

    private boolean isSelf;

    private String[] tabTitles = new String[]{"全部动态", "回答", "相册"};

    /**
     * Shared by start and initTabs, so the extras written and read always use the same keys.
     */
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_IS_SELF = "isSelf";

    @Override
    protected void initData() {
        initTabs();
    }

    /**
     * Public so it can be called again later. The extras are re-read on every call, but after the
     * first build the existing fragments are only refreshed and keep the arguments they were
     * created with.
     */
    public void initTabs() {
        userId = this.getIntent().getStringExtra(EXTRA_USER_ID);
        // Defaults to false when the intent has no isSelf extra.
        isSelf = this.getIntent().getBooleanExtra(EXTRA_IS_SELF, false);

        setTitle("我的动态");
        // fragments is initialised at declaration, so the size check alone decides between
        // refreshing and building.
        if (fragments != null && fragments.size() != 0) {
            for (TabFragment fragment : fragments) {
                fragment.refreshData();
            }
            return;
        }
        // Clears any existing tabs first so the three titles are not added twice.
        tabLayout.removeAllTabs();
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        fragments.clear();
        fragments.add(UserMomentFragment.newInstance(userId, isSelf));
        fragments.add(UserAnswersFragment.newInstance(userId, isSelf));
        // The album tab gets only the user id; the other two also receive isSelf.
        fragments.add(AlbumFragment.newInstance(userId));

        NewActionTabsAdapter pagerAdapter = new NewActionTabsAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        // The listener is added after this call, so the first tab gets no onTabShow;
        // currentFragment is set by hand.
        mViewPager.setCurrentItem(0);

        currentFragment = fragments.get(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentFragment.onTabHide();
                // Position modulo 3 keeps the index inside the fragment list; with exactly three
                // pages it equals the position.
                currentFragment = fragments.get(position % tabTitles.length);
                currentFragment.onTabShow();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class NewActionTabsAdapter extends FragmentStatePagerAdapter {

        /**
         * Replaced in the constructor by the activity's list itself, so adapter and activity share
         * one list.
         */
        private List<TabFragment> fragments = new ArrayList<>();

        public NewActionTabsAdapter(FragmentManager fm, List<TabFragment> fragmentList) {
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

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Extras are read back in initTabs.
     */
    public static void start(Context context, String userId, boolean isSelf) {
        Intent intent = new Intent(context, MyNewActionActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_IS_SELF, isSelf);
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "我的动态页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mynewaction_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    /**
     * Set in initTabs only on the first build; the page listener relies on it being non-null.
     */
    private TabFragment currentFragment = null;
}
