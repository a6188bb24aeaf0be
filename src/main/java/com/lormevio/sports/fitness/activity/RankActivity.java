/*
 * Shows a two-tab ranking page, with one RankFragment per tab, and lets the user share a blurred
 * snapshot of it. start() picks the initial tab through a static field, and setupViews reads that
 * field after the pager is built. The page-change listener tells the outgoing fragment it is
 * hidden and the incoming one it is shown. The share button works in steps. It draws clContent
 * into a bitmap, then blurs the bitmap and saves it to the cache directory off the main thread.
 * Back on the main thread, it opens RankShareActivity with the current tab's rank type and the
 * current fragment's sub type and response.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.fragments.RankFragment;
import com.lormevio.sports.fitness.fragments.TabFragment;
import com.pelrorex.tryfits.common.utils.ImageUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.RankViewModel;
import com.pelrorex.tryfits.common.data.Enum.RankType;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends AbsMVVMBaseActivity {

    /**
     * Tab index selected on creation: 1 for the total ranking, 0 otherwise. It is static so
     * start() can set it before the activity exists, and it keeps its last value across launches.
     */
    private static int defaultTab = 0;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.cl_content)
    View clContent;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Pager pages in tab order: index 0 is the week-type RankFragment and index 1 the total-type
     * one. This order must match tabTitles and the getCurrentItem check in the share handler.
     */
    private List<TabFragment> fragments = new ArrayList<>();
    private String[] tabTitles = {"好友", "总榜",};
    /**
     * Fragment of the selected page. The share handler casts it to RankFragment, which holds
     * because only RankFragments are added to the list.
     */
    private TabFragment currentFragment = null;

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    protected RankViewModel newViewModel() {
        return new RankViewModel(this);
    }

    @Override
    protected void initData() {
        setupViews();
        initViewModel();
    }

    private void setupViews() {
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 截取页面内容，模糊后存入缓存目录，再打开分享页
                disposables.add(Flowable.just(clContent).map(new Function<View, Bitmap>() {
                    @Override
                    public Bitmap apply(View view) throws Exception {
                        // Drawing a view needs the main thread, which the subscribeOn(mainThread)
                        // right after this map provides. The blur and the file write that follow
                        // run on the io scheduler after observeOn.
                        return ImageUtils.viewToBitmap(RankActivity.this, view);
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()).map(new Function<Bitmap, String>() {
                    @Override
                    public String apply(Bitmap b) throws Exception {
                        b = ImageUtils.blur(RankActivity.this, b, 25.0F);
                        return ImageUtils.saveBitmap(b, getCacheDir(), "try_temp");
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(final String path) throws Exception {
                        // Tab 1 maps to the total rank type and any other tab maps to week. For
                        // example, sharing from the first tab passes RankType.week.
                        RankShareActivity.start(RankActivity.this, path,
                                mViewPager.getCurrentItem() == 1 ? RankType.total.getValue()
                                        : RankType.week.getValue(),
                                ((RankFragment) currentFragment).getSubRankType(),
                                ((RankFragment) currentFragment).getRankResponse());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Capture, blur or save failed; the share page is not opened.
                    }
                }));

            }
        });

        for (String s : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(s));
        }
        fragments.clear();
        fragments.add(new RankFragment().setRankType(RankType.week.getValue()));
        fragments.add(new RankFragment().setRankType(RankType.total.getValue()));
        RankPagerAdapter adapter = new RankPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the labels shown come from
        // getPageTitle, which reads the same tabTitles array as the loop above.
        tabLayout.setupWithViewPager(mViewPager);

        mViewPager.setCurrentItem(defaultTab);
        // The page listener is added only after this call, so this first selection is tracked by
        // hand and onTabShow is not called for it here.
        currentFragment = fragments.get(defaultTab);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentFragment.onTabHide();
                currentFragment = fragments.get(position);
                currentFragment.onTabShow();
            }
        });

    }

    public static void start(Activity activity, int rankType) {
        Intent starter = new Intent(activity, RankActivity.class);
        // Any rank type other than total, including unknown values, opens the first tab.
        if (rankType == RankType.total.getValue()) {
            defaultTab = 1;
        } else {
            defaultTab = 0;
        }
        activity.startActivity(starter);
    }

    private void initViewModel() {
        // Replaces the inherited viewModel with a second RankViewModel, separate from the one
        // returned by createViewModel.
        viewModel = newViewModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a capture that is still in progress, so its callback cannot open the
        // share page after this activity is gone.
        disposables.dispose();
    }

    @Override
    protected String getPageTitle() {
        return "排行榜签页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rank_layout;
    }

    class RankPagerAdapter extends FragmentStatePagerAdapter {

        private List<TabFragment> fragments;

        private RankPagerAdapter(FragmentManager fm, List<TabFragment> fragments) {
            super(fm);
            this.fragments = fragments;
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
            // Indexes tabTitles directly, so the title array needs at least as many entries as the
            // fragment list.
            return tabTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 页面不销毁，保留在内存中
        }
    }
}
