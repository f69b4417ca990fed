/*
 * Banner adapter over image paths: each bound page loads its path with Glide into the holder's
 * ImageView.
 */
package com.example.boge.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

public class BannerImageLoader extends BannerImageAdapter<String> {
    public BannerImageLoader(List<String> paths) {
        super(paths);
    }

    @Override
    public void onBindView(BannerImageHolder holder, String path, int position, int size) {
        // A null path throws NullPointerException on toString.
        ImageView imageView = holder.imageView;
        // Glide.with ties the request to the image view's context, so the load follows that
        // context's lifecycle.
        Glide.with(imageView.getContext()).load(path.toString()).into(imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
}
