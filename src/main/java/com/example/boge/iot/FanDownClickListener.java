/*
 * Sends the fan-down command when clicked, or shows a centered toast asking the user to turn
 * Bluetooth on when BleCommands.enabled is false.
 */
package com.example.boge.iot;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.example.boge.iot.util.BleCommands;

class FanDownClickListener implements View.OnClickListener {

    final IotActivity activity;

    FanDownClickListener(IotActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Returning early here means no fan-down command is sent while the flag is false.
        if (!BleCommands.enabled) {
            Toast toast = Toast.makeText(activity.context, activity.getResources().getString(R.string.open_bluth), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, -50, 100);
            toast.show();
            return;
        }
        BleCommands.sendFanDown();
    }
}
