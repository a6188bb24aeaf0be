package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

/**
 * The sticker screen's view model: the screen decodes, filters and saves the picture itself, so
 * this has no requests.
 */
public class AddStikerViewModel extends BaseViewModel {

    public AddStikerViewModel(Context context) {
    }
}
