/*
 * Shows a carousel of product images for one item. It reads an image count and an item number from
 * the intent and builds one image URL per index from the saved server address. It drops any URL
 * that fails the checks and hands the rest to a Banner. The back button only closes the screen.
 */
package com.example.boge;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import berg.bluetooth.boge.R;

import com.example.boge.util.AppConfig;
import com.example.boge.util.BannerImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImaveViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imave_view);
        int qty = 0;
        // A missing Qty gives 0, which builds no URLs and leaves the banner empty.
        qty = getIntent().getIntExtra("Qty", 0);
        String FNUMBER = getIntent().getStringExtra("FNUMBER");
        // Started on its own by an explicit intent: the server address is the saved setting, as the logins read it.
        AppConfig.baseUrl = getSharedPreferences("xzj_testContextSp", MODE_PRIVATE).getString("api_addr", "");
        ImageButton backButton = (ImageButton) findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<String> bannerList = new ArrayList<>();
        for (int i = 1; i <= qty; i++) {
            // For Qty 2 and item A1 this yields <base>/images/A1-1.jpg and <base>/images/A1-2.jpg,
            // since i starts at 1.
            String imgurl = AppConfig.baseUrl + "/images/" + FNUMBER + "-" + i + ".jpg";
            boolean isUrl;
            URL url = null;
            try {
                // All three checks must pass. An empty base address fails the URL constructor for
                // lack of a protocol, so nothing is added.
                url = new URL(imgurl);

                if (URLUtil.isValidUrl(imgurl)) {
                    if (Patterns.WEB_URL.matcher(imgurl).matches())
                        isUrl = true;
                    else isUrl = false;

                } else isUrl = false;
            } catch (MalformedURLException e) {
                isUrl = false;
            }
            if (isUrl) {
                bannerList.add(imgurl);
            }
        }
        loadBanner(bannerList);
    }

    /**
     * Builds the carousel only from URLs that already passed the checks; the banner is started
     * before the click listener is attached.
     */
    public void loadBanner(List<String> bannerList) {
        Banner mBanner = (Banner) findViewById(R.id.mBanner);
        //设置图片加载器
        mBanner.setAdapter(new BannerImageLoader(bannerList));
        //banner设置方法全部调用完毕时最后调用
        mBanner.start();
        //轮播图点击事件，点击时不做处理
        mBanner.setOnBannerListener(new OnBannerListener<String>() {
            @Override
            public void OnBannerClick(String data, int position) {
            }
        });

    }
}
