package com.lormevio.sports.fitness.application;

import com.pelrorex.tryfits.common.application.CommonApplication;

/**
 * The app's Application base, on top of the common library's.
 */
public class BaseApplication extends CommonApplication {
}
