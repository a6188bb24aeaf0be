/*
 * Shows two tabs, matching users and team-up posts, each a TabFragment inside a ViewPager linked
 * to a TabLayout, and adds a toolbar search action. currentPosition tracks the visible tab so that
 * the page-change listener, onPause and onResume tell the right fragment it was hidden or shown.
 * The floating button shows only on the second tab and acts on its TeamMomentsFragment.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.fragments.MatchTeammatesFragment;
import com.lormevio.sports.fitness.fragments.TabFragment;
import com.lormevio.sports.fitness.fragments.TeamMomentsFragment;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

public class FindTeammateActivity extends AbsMVVMBaseActivity {

    /**
     * The order matches the fragments list built in initData, and the adapter's getCount uses this
     * length, which is 2.
     */
    private static final String[] TAB_TITLES = {"匹配用户", "求组动态"};
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.find_teammate_viewpager)
    ViewPager viewpager;
    @BindView(R.id.bottom_action)
    FloatingActionButton bottomAction;

    private ArrayList<TabFragment> fragments;
    /**
     * Index of the tab now visible. It starts at 0 because the ViewPager opens on its first page.
     */
    private int currentPosition = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_teammate_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    @Override
    protected String getPageTitle() {
        return "寻找队友";
    }

    @Override
    protected void initData() {
        setToolbarMenu(R.menu.menu_course_search);

        for (String title : TAB_TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        fragments = new ArrayList<>();
        fragments.add(MatchTeammatesFragment.newInstance());
        fragments.add(TeamMomentsFragment.newInstance());

        viewpager.setAdapter(new TeammatePagerAdapter(getSupportFragmentManager(), fragments));
        tabLayout.setupWithViewPager(viewpager);

        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Reselecting the current page does nothing. Otherwise the old fragment is told it
                // is hidden before the new one is shown, and only then does currentPosition move.
                if(position != currentPosition){
                    fragments.get(currentPosition).onTabHide();
                    fragments.get(position).onTabShow();
                    currentPosition = position;
                    if (currentPosition == 1) {
                       bottomAction.show();
                    } else {
                        bottomAction.hide();
                    }
                }
            }
        });
        // Hidden at start because the first tab, where it does not apply, is selected.
        bottomAction.hide();
        bottomAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabFragment fragment = fragments.get(currentPosition);
                // Only the team-up fragment responds to the button, and onIndexChanged(0) is
                // called on it.
                if (fragment instanceof TeamMomentsFragment) {
                    ((TeamMomentsFragment)fragment).onIndexChanged(0);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The guard covers the case where fragments has not been built yet, so that pausing never
        // indexes an empty or null list.
        if (fragments != null && !fragments.isEmpty()) {
            fragments.get(currentPosition).onTabHide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragments != null && !fragments.isEmpty()) {
            fragments.get(currentPosition).onTabShow();
        }
    }

    @Override
    protected boolean onToolbarMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.course_search) {
            Intent intent = new Intent(this, SearchTeammateActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
        return super.onToolbarMenuItemClick(item);
    }

    /**
     * Shares the activity's fragment list, so getItem returns the same instances that the page
     * listener and the lifecycle methods notify.
     */
    class TeammatePagerAdapter extends FragmentStatePagerAdapter {

        private List<TabFragment> fragments;

        public TeammatePagerAdapter(FragmentManager fm, List<TabFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments != null ? fragments.get(position) : null;
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position within the two titles.
            return TAB_TITLES[position % TAB_TITLES.length];
        }
    }
}
