/*
 * Raises the temperature level: with Bluetooth enabled it passes IotActivity's lastTemperature to
 * BleCommands.increaseLevel, otherwise it shows a centered toast asking the user to turn Bluetooth
 * on.
 */
package com.example.boge.iot;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.example.boge.iot.util.BleCommands;

class TempUpClickListener implements View.OnClickListener {
    final IotActivity activity;
    TempUpClickListener(IotActivity iotActivity) {
        this.activity = iotActivity;
    }

    @Override
    public void onClick(View v) {
        if (!BleCommands.enabled) {
            Toast toast = Toast.makeText(this.activity.context, this.activity.getResources().getString(R.string.open_bluth), Toast.LENGTH_SHORT);
            // CENTER ORed with itself is just CENTER; the offsets shift the toast 50 left and 100
            // down from there.
            toast.setGravity(Gravity.CENTER|Gravity.CENTER, -50, 100);
            toast.show();
            return;
        }
        // The new level is based on the temperature last stored in the activity.
        BleCommands.increaseLevel(this.activity.lastTemperature);
    }
}
