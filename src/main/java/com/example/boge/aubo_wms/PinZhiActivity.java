/*
 * Opens a web page full screen in a WebView with JavaScript on. The address is the pinzhi_addr
 * setting from the xzj_testContextSp preferences, and a fixed default address is used when it is
 * unset.
 */
package com.example.boge.aubo_wms;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import berg.bluetooth.boge.R;

public class PinZhiActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_zhi);
        webView =  findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode zooms the page out so its full width fits the
        // screen.
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);

        // Charger l'URL de la page (setting pinzhi_addr; the fixed address is its default)
        String url = getSharedPreferences("xzj_testContextSp", MODE_PRIVATE)
                .getString("pinzhi_addr", "http://203.0.113.10:30000/k3Cloud/");
        webView.loadUrl(url);

    }
}
