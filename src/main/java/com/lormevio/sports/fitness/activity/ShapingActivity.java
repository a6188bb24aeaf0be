/*
 * Onboarding step where the user picks body areas to shape, with a video playing while the page is
 * visible. No view model is used. The ProfileV2Request and the PositionsModel list come from the
 * intent written by start(), and PositionAdapter shows the positions. Confirming copies the
 * selected PositionV2 items into the request and passes it on to InjuryActivity.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.PositionAdapter;
import com.pelrorex.tryfits.common.data.RequestDatas.ProfileV2Request;
import com.pelrorex.tryfits.common.data.ResponseDatas.PositionV2;
import com.pelrorex.tryfits.common.data.ResponseDatas.PositionsModel;
import com.pelrorex.tryfits.common.play.control.PlayerManager;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

public class ShapingActivity extends AbsMVVMBaseActivity<BaseViewModel> implements View.OnClickListener {

	@BindView(R.id.mRecyclerView)
	RecyclerView mRecyclerView;
	@BindView(R.id.nextBt)
	Button nextBt;
	@BindView(R.id.simplePlayerView)
	SimplePlayerView simplePlayerView;

	private static final String EXTRA_POSITIONS_LIST = "PositionsModelList.Tag";
	/**
	 * This default is replaced in initPage by the request read from the intent.
	 */
	private ProfileV2Request profileRequest = new ProfileV2Request();

	private PositionAdapter positionAdapter;
	private ArrayList<PositionsModel> positions = new ArrayList<>();



	@Override
	protected int getLayoutId() {
		return R.layout.activity_shaping_main_layout;
	}

	@Override
	protected BaseViewModel createViewModel() {
		// This page has no view model, so the base class receives null.
		return null;
	}

	@Override
	protected void initData() {
		initPage();

		bindClickListeners();
	}


	private void initPage() {
		// The keys here must match those written in start(), or these reads return null.
		profileRequest = getIntent().getParcelableExtra("ProfileV2Request.Tag");
		positions = getIntent().getParcelableArrayListExtra(EXTRA_POSITIONS_LIST);
		setEventBusEnabled(true);

		positionAdapter = new PositionAdapter(this, positions);
		LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.setAdapter(positionAdapter);
	}

	private void bindClickListeners() {
		nextBt.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Playback of raw page_05 starts on each resume and is paused in onPause, so it follows
		// the page's visibility.
		PlayerManager.getInstance().play(simplePlayerView, R.raw.page_05);
	}

	@Override
	protected void onPause() {
		super.onPause();

		PlayerManager.getInstance().pause(simplePlayerView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nextBt:
				List<PositionV2> positionsV2 = positionAdapter.getSelected();

				// An empty selection only shows a hint; the request is left unchanged and the user
				// stays on this page.
				if(positionsV2.size() == 0){
					ToastUtils.show(this, "请至少选择一项");
				}else{
					profileRequest.setPositions(positionsV2);
					// This page is not finished, so going back from InjuryActivity returns here.
					InjuryActivity.start(this, profileRequest);
				}
				break;
			default:
				break;
		}
	}

	public static void start(final Activity activity, final ProfileV2Request profileRequest, final ArrayList<PositionsModel> positions) {
		Intent intent = new Intent(activity, ShapingActivity.class);
		intent.putExtra("ProfileV2Request.Tag", profileRequest);
		intent.putParcelableArrayListExtra(EXTRA_POSITIONS_LIST, positions);
		activity.startActivity(intent);
	}

	@Override
	protected String getPageTitle() {
		return "引导-塑形需求";
	}

}
