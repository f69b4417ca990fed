package com.example.boge.iot;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import berg.bluetooth.boge.R;

import com.example.boge.iot.util.BleCommands;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

class ConnectPromptListener implements View.OnClickListener {
    final IotActivity activity;

    ConnectPromptListener(IotActivity iotActivity) {
        this.activity = iotActivity;
    }

    @Override
    public void onClick(View view2) {
        // Without a connection, a dialog asks the user to pick a device. Confirming opens
        // BLEDeviceListActivity for a result with request code 1, and no reset is sent.
        if (BleCommands.connection == null) {
            QMUIDialog.e_2 exitDialog = new QMUIDialog.e_2(this.activity.context);
            exitDialog.a((CharSequence) this.activity.getResources().getString(R.string.need_connection));
            exitDialog.a(this.activity.getResources().getString(R.string.note));
            exitDialog.a(
                this.activity.getResources().getString(R.string.cancel), new com.qmuiteam.qmui.widget.dialog.d_2.b_2() {
                @Override
                public void a(QMUIDialog dialog, int index) {
                    dialog.dismiss();
                }
            });
            exitDialog.a(this.activity.getResources().getString(R.string.confirm), new com.qmuiteam.qmui.widget.dialog.d_2.b_2() {
                @Override
                public void a(QMUIDialog dialog, int index) {
                    Intent intent = new Intent(activity.context, BLEDeviceListActivity.class);
                    intent.putExtra("data", "IotActivity");
                    ((Activity)activity.context).startActivityForResult(intent, 1);
                    dialog.dismiss();
                }
            });
            exitDialog.c();
            return;
        }
        // Reset is sent whenever a connection exists. This listener does not check
        // BleCommands.enabled.
        BleCommands.sendReset();
    }
}
