/*
 * Opens a timer menu once Bluetooth is enabled, then turns the chosen entry into a framed hex
 * command and writes it to the device. onClick builds 23 labels, in ten-minute steps up to 60
 * minutes, then half-hour steps up to 9 hours, then a close-timer entry, and shows them in a
 * QMUIDialog menu. The item listener looks up the value at the same index in BleCommands.messages,
 * encodes it as a byte, adds a checksum and writes the frame through DeviceManager on the shared
 * BleCommands connection and characteristic.
 */
package com.example.boge.iot;

import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.example.boge.iot.util.BleCommands;
import com.example.boge.util.AppUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.ArrayList;
import java.util.List;

class TimerClickListener implements View.OnClickListener {
    final IotActivity activity;

    TimerClickListener(IotActivity iotActivity) {
        this.activity = iotActivity;
    }

    @Override
    public void onClick(View v) {
        // Without Bluetooth enabled the menu is never built or shown.
        if (!BleCommands.enabled) {
            Toast toast = Toast.makeText(this.activity.context, this.activity.getResources().getString(R.string.open_bluth), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER|Gravity.CENTER, -50, 100);
            toast.show();
            return;
        }
        // The dialog index picked from this list is used directly as the index into
        // BleCommands.messages, so the two must stay aligned entry by entry.
        List<String> options = new ArrayList();
        options.add("10 Minute");
        options.add("20 Minute");
        options.add("30 Minute");
        options.add("40 Minute");
        options.add("50 Minute");
        options.add("60 Minute");
        options.add("1.5 " + this.activity.getResources().getString(R.string.hour));
        options.add("2 " + this.activity.getResources().getString(R.string.hour));
        options.add("2.5 " + this.activity.getResources().getString(R.string.hour));
        options.add("3 " + this.activity.getResources().getString(R.string.hour));
        options.add("3.5 " + this.activity.getResources().getString(R.string.hour));
        options.add("4 " + this.activity.getResources().getString(R.string.hour));
        options.add("4.5 " + this.activity.getResources().getString(R.string.hour));
        options.add("5 " + this.activity.getResources().getString(R.string.hour));
        options.add("5.5 " + this.activity.getResources().getString(R.string.hour));
        options.add("6 " + this.activity.getResources().getString(R.string.hour));
        options.add("6.5 " + this.activity.getResources().getString(R.string.hour));
        options.add("7 " + this.activity.getResources().getString(R.string.hour));
        options.add("7.5 " + this.activity.getResources().getString(R.string.hour));
        options.add("8 " + this.activity.getResources().getString(R.string.hour));
        options.add("8.5 " + this.activity.getResources().getString(R.string.hour));
        options.add("9 " + this.activity.getResources().getString(R.string.hour));
        options.add(this.activity.getResources().getString(R.string.close_timer));

        // addItems takes an array, so the labels are copied into one of exactly the list's size.
        String[] arr = new String[options.size()];
        options.toArray(arr);
        QMUIDialog.MenuDialogBuilder timerDialogBuilder = new QMUIDialog.MenuDialogBuilder(this.activity.context);
        DialogInterface.OnClickListener timerItemListener
                = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The chosen message must be a decimal number: parseInt throws otherwise, and get
                // throws if which exceeds the size of messages. For example, "30" becomes "1e".
                String tempHex = Integer.toHexString(Integer.parseInt(BleCommands.messages.get(which)));
                Log.d("Tag", tempHex);
                // Pad to two hex digits
                if (tempHex.length() == 1) {
                    // For example, 10 gives "a", which becomes "0a"; values above 255 give three
                    // or more digits and lengthen the frame.
                    tempHex = "0" + tempHex;
                }
                // The frame is a 7E marker, the fixed bytes 85 02 05 00 00 10, the value byte and
                // 00, followed by the checksum and a closing 7E.
                String data = "7E85020500" + "0010" + tempHex + "00";
                // The checksum input is the same bytes without the leading 7E, written as a
                // comma-separated list.
                String checksumRawData = "85,02,05,00,00,10," + tempHex + ",00";
                String checksum = BleCommands.checksum(checksumRawData);

                // The checksum sits after the payload and before the closing 7E marker.
                data = data + checksum + "7E";
                // The hex string is turned into raw bytes by Hex.toBytes, and the service UUID is
                // derived from the shared characteristic through AppUtils.serviceUuid.
                bluetooth.ble.core.DeviceManager.getInstance().write(BleCommands.connection, AppUtils.serviceUuid(BleCommands.characteristic),
                        BleCommands.characteristic.getUuid().toString(), bluetooth.ble.core.util.Hex.toBytes(data), new bluetooth.ble.core.callback.WriteCallback() {
                    @Override
                    public void onWritten(int current, int total, byte[] bytes) {
                    }

                    @Override
                    public void onWriteFailed(bluetooth.ble.core.exception.BleException exception) {
                    }
                });
            }
        };
        timerDialogBuilder.addItems(arr, timerItemListener);
        timerDialogBuilder.show();
    }
}
