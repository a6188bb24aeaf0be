/*
 * Adds a typed view-model slot and a disposable container to the base activity. onDestroy disposes
 * every subscription given to addDisposable and clears the view model before the base teardown
 * runs.
 */
package com.pelrorex.tryfits.common.activity;

import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class MVVMBaseActivity<T extends BaseViewModel> extends BaseActivity {

    protected T viewModel;
    private CompositeDisposable disposables = new CompositeDisposable();

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        if (viewModel != null) {
            viewModel.clear();
        }
        super.onDestroy();
    }

    /**
     * This class never calls it. Subclasses must assign viewModel themselves.
     */
    protected abstract T createViewModel();
}
