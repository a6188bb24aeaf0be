/*
 * Builds a zoomable image view in code, not from a layout, and loads the path given to newInstance
 * through Glide, with a placeholder until the image arrives. The path is kept in the arguments
 * bundle, so it survives re-creation. The owner calls release to clear the load early.
 */
package com.lormevio.sports.fitness.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.TouchImageView;

/**
 * One page of the image preview: a picture (a file path or a URL) the user can zoom.
 */
public class PreviewFragment extends Fragment {

    private static final String KEY_PATH = "path";

    private TouchImageView imageView;

    public static PreviewFragment newInstance(String path) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_PATH, path);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        imageView = new TouchImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // getArguments() is non-null only for instances made through newInstance.
        Glide.with(this).load(getArguments().getString(KEY_PATH)).placeholder(R.drawable.default_thumb_icon).into(imageView);
        return imageView;
    }

    /**
     * Lets go of the picture when the page leaves the pager.
     */
    public void release() {
        if (imageView != null) {
            // Cancels Glide's request for this view; nulling the field makes any later call do
            // nothing.
            Glide.clear(imageView);
            imageView = null;
        }
    }
}
