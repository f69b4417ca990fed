package com.example.boge.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class BannerImageLoader extends com.youth.banner.e.a_2 {
    @Override
    public void a(Context context, Object path, View view) {
        // view must be an ImageView. A null path throws NullPointerException on toString.
        ImageView imageView = (ImageView) view;
        c.c.a.c_2.c(context).a(path.toString()).a(imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
}
