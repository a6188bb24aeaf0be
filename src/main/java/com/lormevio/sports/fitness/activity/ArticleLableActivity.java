/*
 * Lets the user choose tags for an article. Typed keywords are searched through LableViewModel,
 * results are listed by LableSearchAdapter, and a picked result is added to the SearchLableLayout.
 * The tags passed in by start are shown first. The end button returns the layout's current tags
 * under the same extra key with RESULT_OK. searchKeyword is shared by the search listener and the
 * result handler, so results for a cleared keyword are not shown.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.LableSearchAdapter;
import com.lormevio.sports.fitness.widget.SearchLableLayout;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.LableViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ArticleLableActivity extends AbsMVVMBaseActivity {
	/**
	 * Key used both for the tags passed in and for the tags returned in the result intent.
	 */
	public static final String lableTagsExtra = "LABLE_TAGS";

	@BindView(R.id.mRecyclerView)
	RecyclerView mRecyclerView;
	@BindView(R.id.mSearchLableLayout)
	SearchLableLayout mSearchLableLayout;

	private List<String> selectedTags;
	private LableSearchAdapter adapter;
	private String searchKeyword;

	/**
	 * The caller receives the chosen tags in onActivityResult, with this request code, under
	 * lableTagsExtra.
	 */
	public static void start(Activity activity, ArrayList<String> lables,
			int requestCode) {
		Intent intent = new Intent(activity, ArticleLableActivity.class);
		intent.putStringArrayListExtra(lableTagsExtra, lables);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected BaseViewModel createViewModel() {
		return newViewModel();
	}

	protected LableViewModel newViewModel() {
		return new LableViewModel(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_article_lable_main_layout;
	}

	@Override
	protected void initData() {
		initViews();
		bindViewModel();
		bindListeners();
	}

	private void initViews() {
		setTitle("添加标签");
		setEndButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The returned list is whatever the layout holds now, including the tags that were
				// passed in and not removed.
				ArrayList<String> lables = mSearchLableLayout.getLables();
				Intent intent = new Intent();
				intent.putStringArrayListExtra(lableTagsExtra, lables);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		selectedTags = getIntent().getStringArrayListExtra(lableTagsExtra);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(layoutManager);
		adapter = new LableSearchAdapter(this);
		mRecyclerView.setAdapter(adapter);
		// The cast picks the List overload of setData; null empties the result list.
		adapter.setData((List<String>) null);
		mSearchLableLayout.setLables(selectedTags, false);
	}

	private void bindViewModel() {
		viewModel = newViewModel();
		// Only data events of type 0, the search results, are handled. Errors become toasts, and
		// loading events are ignored.
		addDisposable(((LableViewModel) viewModel).getDataObservable()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<BaseViewModel.DataEvent>() {
					@Override
					public void accept(BaseViewModel.DataEvent dataEvent)
							throws Exception {
						if (dataEvent.type == 0) {
							List<String> lables = (List<String>) dataEvent.data;
							// Results for a keyword that has been cleared meanwhile are dropped
							if (searchKeyword.equals("")) {
								adapter.setData((List<String>) null);
							} else {
								adapter.setData(lables);
							}
						}
					}
				}));
		addDisposable(((LableViewModel) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
					@Override
					public void accept(BaseViewModel.ErrorEvent errorEvent)
							throws Exception {
						ToastUtils.show(ArticleLableActivity.this, "" + errorEvent.message);
					}
				}));
		addDisposable(((LableViewModel) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
					@Override
					public void accept(BaseViewModel.LoadingEvent loadingEvent)
							throws Exception {
					}
				}));
	}

	private void bindListeners() {
		mSearchLableLayout.setAutoSearchListener(new SearchLableLayout.AutoSearchListener() {
			@Override
			public void onSearch(String keyword) {
				// Stored before searching so the result handler can compare against the latest
				// keyword.
				searchKeyword = keyword;
				// An empty keyword clears the list instead of searching.
				if (searchKeyword.equals("")) {
					adapter.setData((List<String>) null);
				} else {
					((LableViewModel) viewModel).searchLables(searchKeyword);
				}
			}
		});
		adapter.setListener(new LableSearchAdapter.LableSelectListener() {
			@Override
			public void onLableSelected(String lable) {
				// A picked result becomes a tag, and the result list is cleared.
				mSearchLableLayout.addLable(lable);
				adapter.setData((List<String>) null);
			}
		});
	}

	@Override
	protected String getPageTitle() {
		return "心得标签页";
	}
}
