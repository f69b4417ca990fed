package com.example.boge.iot;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.example.boge.iot.util.BleCommands;

/**
 * Swing button of IotActivity. It is gated on BleCommands.enabled alone; whether a connection
 * exists is not checked.
 */
class SwingClickListener implements View.OnClickListener {
    final IotActivity activity;

    SwingClickListener(IotActivity iotActivity) {
        this.activity = iotActivity;
    }

    @Override
    public void onClick(View v) {
        // With Bluetooth off, the prompt is shown and the method returns early, so the swing
        // request is never sent.
        if (!BleCommands.enabled) {
            Toast toast = Toast.makeText(this.activity.context, this.activity.getResources().getString(R.string.open_bluth), Toast.LENGTH_SHORT);
            // Gravity.CENTER|Gravity.CENTER is the same value as Gravity.CENTER.
            toast.setGravity(Gravity.CENTER|Gravity.CENTER, -50, 100);
            toast.show();
            return;
        }
        BleCommands.sendSwing();
    }
}
