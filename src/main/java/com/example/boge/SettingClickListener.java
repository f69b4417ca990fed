/*
 * Opens SettingActivity from the login screen on each tap, passing no extras and keeping no state
 * besides the activity.
 */
package com.example.boge;

import android.content.Intent;
import android.view.View;

class SettingClickListener implements View.OnClickListener{
    final LoginActivity activity;

    SettingClickListener(LoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity,SettingActivity.class);
        activity.startActivity(intent);
    }
}
