/*
 * Shows a body assessment report handed over by the launching screen. start() packs the BodyReport
 * into the intent under BODY_REPORT_TAG, and initViews reads it back and gives it to a
 * ReportAdapter shown in a vertical list. The start button opens the home screen and clears the
 * activity stack. onPause forwards to the adapter so it can pause.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.ReportAdapter;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

public class PagecompleteActivity extends AbsMVVMBaseActivity<BaseViewModel>{

    public static final String BODY_REPORT_TAG = "bodyReport.tag";

    private ReportAdapter adapter;

    private BodyReport bodyReport;

    @BindView(R.id.startTv)
    TextView startTv;
    @BindView(R.id.moreImageView)
    ImageView moreImageView;

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_page_complete_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        // Returns null, so this screen runs without a view model and only renders the report it is
        // given.
        return null;
    }

    @Override
    protected void initData() {
        initViews();
        initListeners();
    }

    private void initViews() {

        setTitle("身体测评");

        // The icon is hidden, so the ScoreActivity listener set in initListeners cannot fire until
        // this view is made visible again.
        moreImageView.setVisibility(View.GONE);
        moreImageView.setImageResource(R.drawable.score_menu_icon);
        setEventBusEnabled(true);

        // Reads back the report that start() stored under BODY_REPORT_TAG; it is null if the
        // activity was launched without that extra.
        bodyReport = getIntent().getParcelableExtra(BODY_REPORT_TAG);

        LinearLayoutManager manager;
        manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);

        adapter = new ReportAdapter(this);
        mRecyclerView.setAdapter(adapter);
        adapter.setBodyReport(bodyReport);

    }

    protected void initListeners() {

        startTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                HomeActivity.start(PagecompleteActivity.this);

                // Runs after HomeActivity.start, so the home screen has already been launched when
                // the stack is cleared.
                clearActivityStack();
            }
        });

        moreImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ScoreActivity.start(PagecompleteActivity.this, bodyReport);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The adapter is null if onPause arrives before initData has built it.
        if (adapter != null) {
            adapter.pause();
        }
    }

    /**
     * Entry point for other screens: puts the report into the intent so that initViews can read it
     * back.
     */
    public static void start(Activity activity, BodyReport bodyReport){

        Intent intent = new Intent(activity, PagecompleteActivity.class);
        intent.putExtra(BODY_REPORT_TAG, bodyReport);

        activity.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "方案概述页";
    }

}
