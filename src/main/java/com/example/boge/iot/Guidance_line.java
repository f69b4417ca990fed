package com.example.boge.iot;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import berg.bluetooth.boge.R;

import com.example.boge.iot.util.LocaleSwitcher;
import com.example.boge.iot.util.PrefsUtil;

public class Guidance_line extends AppCompatActivity {

    /**
     * Static, so it stays false for the rest of the process. The language switch runs only on the
     * first creation, which restarts this screen; later creations go straight on to IotActivity.
     */
    private static boolean firstLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidance_line);
        String language = PrefsUtil.getString(this, "language");
        if (firstLaunch) {
            firstLaunch = false;
            LocaleSwitcher.switchLanguage(this, language, Guidance_line.class); // 根据语言选择进行切换
            return; // the restarted instance opens IotActivity
        }
        Intent intent=new Intent(this, IotActivity.class);
        startActivity(intent);
        finish(); // back from IotActivity leaves the app instead of returning to this splash
    }
}
