package com.pelrorex.tryfits.common.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that BaseActivity.showFragment places.
 */
public class BaseFragment extends Fragment {
}
