package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

/**
 * View model of the running screen. The run itself is recorded by RunWorkService, which the screen
 * drives with RunStateEvent and hears from through RuningData, so it makes no requests.
 */
public class RunWorkViewModel extends BaseViewModel {

    public RunWorkViewModel(Context context) {
    }
}
