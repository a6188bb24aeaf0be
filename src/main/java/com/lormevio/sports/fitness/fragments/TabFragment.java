/*
 * Gives each tab page one setup sequence. onCreateView inflates getLayoutId, binds views with
 * ButterKnife, and creates the view model before it calls onInitView, so subclasses can use both
 * the bound views and viewModel there. onDestroyView clears everything passed to addDisposable,
 * along with the view model, the loading dialog and the bindings. EventBus registration lasts from
 * onCreate to onDestroy.
 */
package com.lormevio.sports.fitness.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelrorex.tryfits.common.fragment.BaseFragment;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A page in a tab or pager: its layout bound with ButterKnife, its view model, and the
 * subscriptions that end with its view.
 */
public abstract class TabFragment extends BaseFragment {

    /**
     * Recreated with each view and null when createViewModel returns null. Subclasses cast it to
     * their own view model type.
     */
    protected BaseViewModel viewModel;
    /**
     * Only clear is called on it, never dispose, so the same container keeps working and takes the
     * next view's subscriptions.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private LoadingDialog loadingDialog;
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected abstract BaseViewModel createViewModel();

    protected abstract void onInitView(View view, Bundle savedInstanceState);

    /**
     * Pages with @Subscribe methods return true.
     */
    protected boolean useEventBus() {
        return false;
    }

    /**
     * Called when the page comes into sight, for page analytics.
     */
    public void onPageStart() {
    }

    public void onPageEnd() {
    }

    public void onTabShow() {
        onPageStart();
    }

    public void onTabHide() {
        onPageEnd();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy calls useEventBus again to decide whether to unregister, so it must return the
        // same value for the whole life of the fragment.
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        // Created after binding and once per view, so a view made again after onDestroyView gets a
        // fresh model.
        viewModel = createViewModel();
        onInitView(view, savedInstanceState);
        return view;
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * The dialog is created on first use and then reused. Asking for the state it is already in
     * does nothing.
     */
    protected void showLoading(boolean loading) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        if (loading && !loadingDialog.isShowing()) {
            loadingDialog.show();
        } else if (!loading && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Subscriptions end first, so no handler runs on views that the unbind below releases.
        disposables.clear();
        if (viewModel != null) {
            viewModel.clear();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * (social part) Loads the page's data again; the tab screens call it on a refresh.
     */
    public void refreshData() {
    }
}
