/*
 * Loads course tags and course intros in one request through CourseViewModel and acts only on
 * events of type TYPE_INIT. Its loading start shows the CommonView spinner and its error shows an
 * error screen. Its data fills both the tag row and the course list before the content is shown.
 * The reload button repeats the same request. Tags are plain TextViews built in code, and page
 * start and end are reported to Umeng analytics under a fixed page name.
 */
package com.lormevio.sports.fitness.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.CourseDetailActivity;
import com.lormevio.sports.fitness.activity.CourseIntroActivity;
import com.lormevio.sports.fitness.adapter.CourseListAdapter;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.ResponseDatas.CourseLabelAndIntro;
import com.pelrorex.tryfits.common.data.ResponseDatas.CourseLable;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.CourseViewModel;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

/**
 * The course tab: the course tags (each opens its course list), and the courses of the first tag
 * (each opens its detail).
 */
public class DiscoverFragment extends TabFragment {

    @BindView(R.id.labelContainer)
    LinearLayout labelContainer;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.commonView)
    CommonView commonView;

    private CourseListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return new CourseViewModel(getActivity());
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        adapter = new CourseListAdapter(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);
        // A course row hands over only its id, which opens the course detail.
        adapter.setOnItemClickListener(new CourseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String courseId) {
                CourseDetailActivity.newIntent(getActivity(), courseId);
            }
        });
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((CourseViewModel) viewModel).loadLabelsAndIntros();
            }
        });
        addDisposable(viewModel.getLoadingObservable().subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent event) {
                // Only the start of the init load shows the spinner; when it ends, the data or
                // error handler replaces that view.
                if (event.type == CourseViewModel.TYPE_INIT && event.loading) {
                    commonView.showLoading();
                }
            }
        }));
        addDisposable(viewModel.getErrorObservable().subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) {
                if (event.type == CourseViewModel.TYPE_INIT) {
                    // Code -2 shows the network error screen, any other code the general one.
                    if (event.code == -2) {
                        commonView.showNetError();
                    } else {
                        commonView.showError();
                    }
                }
            }
        }));
        addDisposable(viewModel.getDataObservable().subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent event) {
                if (event.type == CourseViewModel.TYPE_INIT) {
                    // The tags are drawn before the course list is filled and the content is
                    // shown.
                    CourseLabelAndIntro labelAndIntro = (CourseLabelAndIntro) event.data;
                    showLabels(labelAndIntro);
                    adapter.setData(labelAndIntro.getIntroList());
                    commonView.showContent();
                }
            }
        }));
        ((CourseViewModel) viewModel).loadLabelsAndIntros();
    }

    private void showLabels(CourseLabelAndIntro labelAndIntro) {
        // Cleared first, so a reload replaces the tags rather than adding a second set; a null tag
        // list leaves the row empty.
        labelContainer.removeAllViews();
        if (labelAndIntro.getLableList() == null) {
            return;
        }
        // 12 dp converted to pixels for this screen's density, used as the left and right padding
        // of each tag.
        int padding = DensityUtils.dp2px(getActivity(), 12);
        for (final CourseLable lable : labelAndIntro.getLableList()) {
            TextView labelView = new TextView(getActivity());
            labelView.setText(lable.getTag());
            labelView.setGravity(Gravity.CENTER);
            labelView.setPadding(padding, 0, padding, 0);
            labelView.setTextColor(getResources().getColor(R.color.text_color_black));
            // setTextSize with a bare number is in scaled pixels, so 15 follows the user's font
            // size.
            labelView.setTextSize(15);
            // Each listener holds its own tag and opens the course list for that tag.
            labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CourseIntroActivity.start(getActivity(), lable.getTag());
                }
            });
            // Each tag is as wide as its text and as tall as the container.
            labelContainer.addView(labelView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onPageStart() {
        MobclickAgent.onPageStart("课程标签页");
    }

    @Override
    public void onPageEnd() {
        MobclickAgent.onPageEnd("课程标签页");
    }
}
