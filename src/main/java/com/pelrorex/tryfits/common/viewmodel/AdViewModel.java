package com.pelrorex.tryfits.common.viewmodel;

/**
 * The start ad: its image is kept in the app's files under AD_IMAGE_NAME once downloaded.
 */
public class AdViewModel extends BaseViewModel {

    public static final String AD_IMAGE_NAME = "start_ad_image";
}
