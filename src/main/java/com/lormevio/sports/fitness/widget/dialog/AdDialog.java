/*
 * Pops up an ad image with a close button and opens the ad's link on a tap. The once-a-day limit
 * is split between two calls: callers check the static canShow, and show records today's formatted
 * date under SHOWN_DAY_KEY in preferences, so canShow returns false for the rest of that date.
 */
package com.lormevio.sports.fitness.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.AppUtils;
import com.pelrorex.tryfits.common.data.ResponseDatas.AdModelResponse;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.TimeUtils;

/**
 * The ad that pops up over the train tab, at most once a day; a tap opens its link.
 */
public class AdDialog extends Dialog {

    private static final String SHOWN_DAY_KEY = "AD_DIALOG_SHOWN_DAY";

    private final Activity activity;
    private final AdModelResponse ad;

    public AdDialog(Activity activity, AdModelResponse ad) {
        super(activity);
        this.activity = activity;
        this.ad = ad;
    }

    /**
     * False once an ad popped up today.
     */
    public static boolean canShow(Context context) {
        // Compares today's formatted date with the stored one; they differ until show stores
        // today's, and again once formatDate gives a new day's string.
        String today = TimeUtils.formatDate(System.currentTimeMillis());
        return !today.equals(PreferenceUtils2.getInstance(context).getString(SHOWN_DAY_KEY, ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad_layout);
        if (getWindow() != null) {
            // The transparent window background lets only the layout's own drawing show around the
            // content.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ImageView image = findViewById(R.id.ad_image);
        // On a failed load the default course icon shows instead of the ad.
        Glide.with(activity).load(ad.getImgUrl()).centerCrop().error(R.drawable.default_couse_icon).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the link with the activity as context before dismissing.
                AppUtils.handleLink(activity, ad.getUrl(), ad.getId());
                dismiss();
            }
        });
        findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The day is stored after super.show() on every show, so it counts even if the user closes
        // the ad at once; calling show without checking canShow still displays it.
        PreferenceUtils2.getInstance(activity).put(SHOWN_DAY_KEY, TimeUtils.formatDate(System.currentTimeMillis()));
    }
}
