/*
 * Search screen that switches between two modes: a list of saved keywords from AppDatabase, and a
 * tabbed pager of five SearchResultFragments that all share the current keyword. A keyboard search
 * or a tap on a saved keyword runs search(). After a 50 ms timer, search() saves the keyword,
 * shows the pager and makes the current fragment search. Touching the edit field returns to the
 * history list, which is reloaded from the database once a search has saved something. The
 * searching flag and currentFragment decide which fragment receives onPageStart and onPageEnd
 * calls from the lifecycle and from page changes.
 */
package com.lormevio.sports.fitness.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.listener.Action;
import com.lormevio.sports.fitness.listener.NamedValueCallback;
import com.lormevio.sports.fitness.adapter.SearchRecordAdapter;
import com.lormevio.sports.fitness.fragments.SearchResultFragment;
import com.lormevio.sports.fitness.widget.CleanableEditText;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.db.entity.SearchRecordData;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.widget.DividerItemDecoration;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 搜索页面
 */
public class SearchActivity extends AbsMVVMBaseActivity {
    private static final String TAG = "SearchActivity";
    /**
     * Titles are matched to fragments by position: title i labels fragments.get(i), created with
     * the type given in setupTabs. The pager takes its count from fragments and its titles from
     * here, so both must keep five entries.
     */
    private static final String[] tabTitles = {"回答", "用户", "心得", "动态", "课程"};

    @BindView(R.id.search_record_recyclerview)
    RecyclerView recordRecycler;
    @BindView(R.id.empty_search_record)
    TextView emptyView;
    @BindView(R.id.search_edit)
    CleanableEditText searchEdit;
    @BindView(R.id.search_result_tablayout)
    TabLayout tablayout;
    @BindView(R.id.search_result_viewpage)
    ViewPager viewpage;
    private ArrayList<SearchResultFragment> fragments = new ArrayList<>();
    /**
     * Loaded in handleIntent and passed to recordAdapter in setupTabs, so it has to be loaded
     * before setupTabs runs.
     */
    private List<SearchRecordData> records;
    private SearchRecordAdapter recordAdapter;
    /**
     * True while the result pager is shown; it gates the lifecycle forwarding in onResume and
     * onPause.
     */
    private boolean searching = false;
    /**
     * Set when a search saves a keyword and never cleared in this class, so every later
     * refreshRecords call reads the records from the database again.
     */
    private boolean recordsChanged;
    private SearchResultFragment currentFragment;

    @Override
    protected void handleIntent(Intent intent) {
        records = AppDatabase.getInstance(this).getSearchRecords();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are forwarded only while results are showing, so hidden result pages
        // are not counted as visible.
        if (currentFragment != null && searching) {
            currentFragment.onPageStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentFragment != null && searching) {
            currentFragment.onPageEnd();
        }
    }

    @Override
    protected void initData() {
        setupTabs();
        setupListeners();
    }

    //设置监听
    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        //点击键盘搜索的监听
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action with non-blank text runs a search, using the
                // trimmed text, and returns true to consume the action; anything else returns
                // false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && searchEdit.getText() != null && searchEdit.getText().toString().trim().length() > 0) {
                    search(searchEdit.getText().toString().trim(), true);
                    return true;
                }
                return false;
            }
        });
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN switches back to the history list; returning false lets the edit
                // text still handle the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    refreshRecords();
                }
                return false;
            }
        });
        // Whatever the edit text signals through this listener is treated as a back press.
        searchEdit.setmListener(new Action() {
            @Override
            public void execute() {
                onBackPressed();
            }
        });
        //ViewPager滑动监听
        viewpage.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Ends the old page, starts the new one, and runs a search there with the keyword that
            // search() already gave every fragment.
            @Override
            public void onPageSelected(int position) {
                currentFragment.onPageEnd();
                currentFragment = fragments.get(position);
                currentFragment.onPageStart();
                currentFragment.search();
            }
        });
    }

    private void setupTabs() {
        for (String tabTitle : tabTitles) {
            tablayout.addTab(tablayout.newTab().setText(tabTitle));
        }

        // Prevents the five fragments from being added a second time if setupTabs runs again;
        // currentFragment starts as the first page.
        if (fragments.size() != tabTitles.length) {
            fragments.add(SearchResultFragment.newInstance(4));
            fragments.add(SearchResultFragment.newInstance(0));
            fragments.add(SearchResultFragment.newInstance(1));
            fragments.add(SearchResultFragment.newInstance(2));
            fragments.add(SearchResultFragment.newInstance(3));
            currentFragment = fragments.get(0);
        }

        tablayout.setFocusable(true);

        viewpage.setAdapter(new ResultPagerAdapter(getSupportFragmentManager()));
        tablayout.setupWithViewPager(viewpage);

        viewpage.setCurrentItem(0);
        // A limit of 6 is above the four neighbours that five pages need, so the pager keeps every
        // result fragment alive.
        viewpage.setOffscreenPageLimit(6);

        recordRecycler.setLayoutManager(new LinearLayoutManager(this));
        // When the callback's type equals the record count, the history is cleared in memory, in
        // the database and in the adapter, and the empty view is shown. Any other type searches
        // for the given value. Nothing happens while records is null.
        recordAdapter = new SearchRecordAdapter(this, new NamedValueCallback() {
            @Override
            public void onValue(String value, int type) {
                if (records != null) {
                    if (type == records.size()) {
                        records.clear();
                        AppDatabase.getInstance(SearchActivity.this).clearSearchRecords();
                        emptyView.setVisibility(View.VISIBLE);
                        recordAdapter.refreshData(null);
                        recordRecycler.setVisibility(View.GONE);
                    } else {
                        searchFromRecord(value);
                    }
                }
            }
        });
        recordAdapter.setData(records);
        recordRecycler.setAdapter(recordAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(Color.parseColor("#D7D7D7"), DensityUtils.dp2px(this, 0.5f));
        dividerItemDecoration.init();
        recordRecycler.addItemDecoration(dividerItemDecoration);

        refreshRecords();
    }

    /**
     * Shows the list or the empty view depending on the record count. If the result pager is
     * visible, it hides the pager and tabs, clears searching and ends the current fragment's page.
     */
    private void refreshRecords() {
        if (recordsChanged) {
            records = AppDatabase.getInstance(this).getSearchRecords();
            recordAdapter.refreshData(records);
        }

        if (records == null || records.size() <= 0) {
            recordRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recordRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        //点击键盘搜索后，需要切换为最近搜索的记录
        if (viewpage.getVisibility() == View.VISIBLE) {
            viewpage.setVisibility(View.GONE);
            tablayout.setVisibility(View.GONE);
            searching = false;
            currentFragment.onPageEnd();
        }
    }

    private void searchFromRecord(String value) {
        LogUtils.log(TAG, "onClick Record = " + value);
        searchEdit.setText(value);
        // Puts the cursor at the end of the inserted keyword before the search runs with saving
        // enabled.
        searchEdit.setSelection(searchEdit.length());
        search(value, true);
    }

    private void search(final String keyword, final boolean save) {
        LogUtils.log(TAG, "开始搜索 " + keyword);
        NetworkUtils.hideKeyboard(this, getCurrentFocus());
        // The keyboard is hidden at once, while the switch to the pager happens 50 ms later on the
        // main thread; the database save also runs there.
        addDisposable(Flowable.timer(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        emptyView.setVisibility(View.GONE);
                        if (save) {
                            AppDatabase.getInstance(SearchActivity.this).saveSearchRecord(keyword);
                            recordsChanged = true;
                        }
                        viewpage.setVisibility(View.VISIBLE);
                        tablayout.setVisibility(View.VISIBLE);
                        searching = true;
                        // Every fragment receives the keyword, so switching tabs later searches
                        // for the same term, but only the current fragment searches right away.
                        for (SearchResultFragment fragment : fragments) {
                            fragment.setKeyword(keyword);
                        }
                        currentFragment.onPageStart();
                        currentFragment.search();
                    }
                }));
    }

    /**
     * 启动搜索页面
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }


    @Override
    protected String getPageTitle() {
        return "搜索页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    /**
     * Serves the shared fragments list by position and returns null for any position beyond it;
     * getCount keeps the pager from asking for those positions.
     */
    class ResultPagerAdapter extends FragmentStatePagerAdapter {

        public ResultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position < fragments.size() ? fragments.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
