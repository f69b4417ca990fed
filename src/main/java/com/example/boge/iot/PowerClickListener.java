package com.example.boge.iot;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import berg.bluetooth.boge.R;

import com.example.boge.iot.util.BleCommands;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

/**
 * Power button of IotActivity. Unlike the other IoT buttons, it is gated on
 * BleCommands.connection.
 */
class PowerClickListener implements View.OnClickListener {
    final IotActivity activity;

    PowerClickListener(IotActivity iotActivity) {
        this.activity = iotActivity;
    }

    @Override
    public void onClick(View v) {
        // Without a connection, a dialog asks the user to pick a device. Confirming opens
        // BLEDeviceListActivity for a result with request code 1, and no power command is sent.
        if (BleCommands.connection == null) {
            // activity.context serves both for the dialog and, cast to Activity, for starting the
            // device list.
            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this.activity.context);
            builder.setMessage(this.activity.getResources().getString(R.string.need_connection));
            builder.setTitle(this.activity.getResources().getString(R.string.note));
            // Cancel only closes the dialog.
            builder.addAction(
                this.activity.getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    dialog.dismiss();
                }
            });
            builder.addAction(this.activity.getResources().getString(R.string.confirm), new QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    // The result with code 1 returns to the onActivityResult of the activity
                    // behind activity.context. That context must be an Activity, or the cast
                    // fails.
                    Intent intent = new Intent(activity.context, BLEDeviceListActivity.class);
                    intent.putExtra("data", "IotActivity");
                    ((Activity)activity.context).startActivityForResult(intent, 1);
                    dialog.dismiss();
                }
            });
            builder.show();
            return;
        }
        // Power is sent whenever a connection exists. This listener does not check
        // BleCommands.enabled.
        BleCommands.sendPower();
    }
}
