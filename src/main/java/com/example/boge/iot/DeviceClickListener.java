package com.example.boge.iot;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import bluetooth.ble.core.DeviceManager;

/**
 * Item click listener of the device list
 */
class DeviceClickListener implements AdapterView.OnItemClickListener {

    final BLEDeviceListActivity activity;

    DeviceClickListener(BLEDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A device already connected opens the service browser. Otherwise the same call the scan
        // button uses to stop scanning runs before connecting.
        if (!DeviceManager.getInstance().isConnected(activity.deviceAdapter.getItem(position))) {
            //如果是未连接就连接
            DeviceManager.getInstance().cancelScan();
            activity.connectDevice(activity.deviceAdapter.getItem(position));
        } else {
            activity.startActivity(new Intent(activity, OperationActivity.class).putExtra("key_data", activity.deviceAdapter.getItem(position)));
        }
    }
}
