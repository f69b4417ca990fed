/*
 * Click handler for IotActivity's fan-up control: when BleCommands.enabled is false it shows the
 * open_bluth toast near the centre, offset by -50 and 100; otherwise it calls
 * BleCommands.sendFanUp.
 */
package com.example.boge.iot;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.example.boge.iot.util.BleCommands;

class FanUpClickListener implements View.OnClickListener {
    final IotActivity activity;
    FanUpClickListener(IotActivity iotActivity) {
        this.activity = iotActivity;
    }

    @Override
    public void onClick(View v) {
        if (!BleCommands.enabled) {
            Toast toast = Toast.makeText(activity.context, activity.getResources().getString(R.string.open_bluth), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER|Gravity.CENTER, -50, 100);
            toast.show();
        } else {
            BleCommands.sendFanUp();
        }
    }
}
