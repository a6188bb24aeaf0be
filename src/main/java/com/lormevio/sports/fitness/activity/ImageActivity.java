/*
 * Shows one image, by URL from the launching intent, in a TouchImageView with a placeholder while
 * it loads; tapping the image closes the screen.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.TouchImageView;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

public class ImageActivity extends AbsMVVMBaseActivity {

    /**
     * Extra key shared by start and initData.
     */
    private static final String IMAGE_TAG = "Image.Tag";

    private String imageUrl;

    @BindView(R.id.touchImageView)
    TouchImageView touchImageView;

    @Override
    protected void initData() {
        // A missing extra leaves imageUrl null, and it is passed to Glide as is.
        imageUrl = getIntent().getStringExtra(IMAGE_TAG);
        Glide
                .with(this)
                .load(imageUrl)
                .placeholder(R.drawable.default_thumb_icon)
                .into(touchImageView);
        // A tap on the image view closes the viewer.
        touchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageActivity.this.finish();
            }
        });
    }

    public static void start(Context context, String imageUrl) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra(IMAGE_TAG, imageUrl);
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "图片放大页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        // No view model is created; the screen only loads an image.
        return null;
    }

    @Override
    protected boolean isTranslucentStatus() {
        return true;
    }
}
