/*
 * Lists the courses for one label, with pull-to-refresh and page-by-page loading as the list is
 * scrolled. The label comes in through the launching intent and is read in initViews.
 * observeViewModel then subscribes to the data, error and loading streams of a fresh
 * CourseViewModel and requests the first page. The scroll listener sets isLoadingMore just before
 * a next-page request, and the flag tells the data and error handlers whether to append to or
 * replace the adapter's list and which CommonView state to show. isNoMoreData stops paging once a
 * next page comes back empty, and all three handlers ignore events of type TYPE_INIT.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.CourseListAdapter;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel.DataEvent;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel.ErrorEvent;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel.LoadingEvent;
import com.pelrorex.tryfits.common.viewmodel.CourseViewModel;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Paged list of courses for one label, a page per request of CourseViewModel. Pull-to-refresh
 * loads the first page again. Scrolling to the last item loads the courses after the adapter's
 * load-more id.
 */
public class CourseIntroActivity extends AbsMVVMBaseActivity implements View.OnClickListener {


    @BindView(R.id.leftImgView)
    ImageView leftImgView;
    @BindView(R.id.titleTextView)
    TextView titleTextView;

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.commonView)
    CommonView commonView;

    /**
     * Holds the loaded courses; it also supplies the ids used by the refresh check and the
     * next-page request, and shows or hides the load-more indicator.
     */
    private CourseListAdapter adapter;


    /**
     * Intent key shared by start, which writes the label, and initViews, which reads it back.
     */
    public static final String EXTRA_COURSE_LABEL = "COURSE_LABLE_TAG";
    private static final int PAGE_SIZE = 10;
    /**
     * Null when the activity was launched without the extra; it is passed unchanged to every load.
     */
    private String courseLabel;
    /**
     * Set by the scroll listener before a next-page request and cleared by the data or error
     * handler; while it is set, refresh is refused and no further page is requested.
     */
    private boolean isLoadingMore = false;//是否正在上拉加载中
    /**
     * Set from load-more responses: an empty page stops further paging. A first load or refresh
     * that replaces the list clears it.
     */
    private boolean isNoMoreData = false;//是否是最后一页数据

    @Override
    protected int getLayoutId() {
        return R.layout.activity_courseinfo_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    @Override
    protected void initData() {
        // initViews must run first: it reads courseLabel and creates the adapter, and the load and
        // handlers set up by observeViewModel use both.
        initViews();
        observeViewModel();
        setupListeners();
    }

    private void initViews() {
        titleTextView.setText(getString(R.string.course_list_title));

        courseLabel = getIntent().getStringExtra(EXTRA_COURSE_LABEL);

        adapter = new CourseListAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(CourseIntroActivity.this,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_color_black);
    }


    private void observeViewModel() {
        viewModel = newViewModel();
        // The streams come on the main thread in the order posted; an observeOn of each would
        // queue each apart, and a loading start could then follow its data or error.
        Disposable dataDisposable = ((CourseViewModel) viewModel).getDataObservable()
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(DataEvent event) {
                        // Events of type TYPE_INIT are skipped; every other type is treated as
                        // carrying a List of courses.
                        if (event.type != CourseViewModel.TYPE_INIT) {
                            List courseList = (List) event.data;
                            // The empty view is for a first load or refresh without courses: an
                            // empty next page ends paging and leaves the loaded courses shown.
                            if (courseList.size() > 0 || isLoadingMore) {
                                commonView.showContent();
                            } else {
                                commonView.showEmpty();
                            }
                            // Example: with 10 courses shown, a next page of 0 sets isNoMoreData,
                            // keeps the content view and appends nothing; a refresh returning 0
                            // replaces the list with nothing and shows the empty view.
                            if (isLoadingMore) {
                                isNoMoreData = (courseList.size() == 0);
                                adapter.addData(courseList);
                            } else {
                                isNoMoreData = false;
                                adapter.setData(courseList);
                            }
                            // Cleared after every response so the scroll listener may request
                            // another page.
                            isLoadingMore = false;
                        }
                    }
                });
        this.addDisposable(dataDisposable);


        Disposable errorDisposable = ((CourseViewModel) viewModel).getErrorObservable()
                .subscribe(new Consumer<ErrorEvent>() {
                    @Override
                    public void accept(ErrorEvent event) {
                        if (event.type != CourseViewModel.TYPE_INIT) {
                            // A failed next page keeps the loaded courses on screen; only a failed
                            // first load or refresh swaps in an error view, the network one for
                            // code -2.
                            if (isLoadingMore) {
                                commonView.showContent();
                            } else if (event.code == -2) {
                                commonView.showNetError();
                            } else {
                                commonView.showError();
                            }
                            // The load-more indicator is hidden on every error, whatever was
                            // loading, and isLoadingMore is cleared, so scrolling to the end can
                            // request the page again.
                            adapter.hideLoadMore();
                            ToastUtils.show(getApplicationContext(), event.message.toString());
                            isLoadingMore = false;
                        }
                    }
                });
        this.addDisposable(errorDisposable);


        Disposable loadingDisposable = ((CourseViewModel) viewModel).getLoadingObservable()
                .subscribe(new Consumer<LoadingEvent>() {
                    @Override
                    public void accept(LoadingEvent event) {
                        if (event.type != CourseViewModel.TYPE_INIT) {
                            // Any start of a load, including a next page or a refresh, shows
                            // CommonView's loading state; its end only stops the pull-to-refresh
                            // indicator and leaves the view switch to the data or error handler.
                            if (event.loading) {
                                commonView.showLoading();
                            } else {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                });
        this.addDisposable(loadingDisposable);
        ((CourseViewModel) viewModel).loadCourses(courseLabel);
    }

    private void setupListeners() {
        leftImgView.setOnClickListener(this);

        adapter.setOnItemClickListener(new CourseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String course_id) {
                CourseDetailActivity.newIntent(CourseIntroActivity.this, course_id);
            }
        });

        // Reload requests the first page again with the same label, so its response is handled
        // like the first load.
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((CourseViewModel) viewModel).loadCourses(courseLabel);
            }
        });


        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is refused while a next page is pending, since both responses reach the
                // same handler and isLoadingMore would make the refresh append instead of replace.
                if (isLoadingMore) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // With no network, no request is sent, so no loading-end event will arrive; the
                // indicator is stopped here so it does not keep spinning.
                if (!NetworkUtils.isNetworkAvailable(CourseIntroActivity.this)) {
                    ToastUtils.show(CourseIntroActivity.this, R.string
                            .net_error_msg);
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // The refresh id is only checked for null, and a null id ends the refresh without
                // a request; the request itself is the same first-page load as at start.
                String lastCourseId = adapter.getRefreshId();
                if (lastCourseId == null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                ((CourseViewModel) viewModel).loadCourses(courseLabel);
            }
        });


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging is skipped without a network; the next scroll checks again.
                if (!NetworkUtils.isNetworkAvailable(CourseIntroActivity.this)) {
                    return;
                }
                LinearLayoutManager mLayoutManager = (LinearLayoutManager)
                        mRecyclerView.getLayoutManager();
                int lastVisibleItemPosition =
                        mLayoutManager.findLastVisibleItemPosition();

                // Example: with 10 courses, a last visible position of 9 gives 9 + 1 == 10 and
                // requests the next page; position 8 does not.
                int total = adapter.getItemCount();
                // load the next page once the last item becomes visible (an empty list has none)
                if (total > 0 && !isNoMoreData && !mSwipeRefreshLayout.isRefreshing() && !isLoadingMore && ((lastVisibleItemPosition + 1) == total)) {
                    // Set before the request so the repeated onScrolled calls of one fling cannot
                    // send the same page twice; the data handler appends the page that follows the
                    // adapter's load-more id.
                    isLoadingMore = true;
                    ((CourseViewModel) viewModel).searchCourses(courseLabel, adapter.getLoadMoreId());
                    adapter.showLoadMore();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The left image in the title closes the screen.
        if (v.getId() == R.id.leftImgView) {
            this.finish();
        }
    }

    protected CourseViewModel newViewModel() {
        return new CourseViewModel(this);
    }

    /**
     * The label is stored under EXTRA_COURSE_LABEL, which initViews reads back.
     */
    public static void start(Activity context, String courseLabel) {
        Intent intent = new Intent(context, CourseIntroActivity.class);
        intent.putExtra(EXTRA_COURSE_LABEL, courseLabel);
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "课程列表页";
    }
}
