package com.example.boge.iot;

import android.view.View;
import android.widget.AdapterView;

import c.d.a.a_2;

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
        // A device already connected is ignored. Otherwise the same call the scan button uses to
        // stop scanning runs before connecting.
        if (!a_2.n().b(activity.deviceAdapter.getItem(position))) {
            //如果是未连接就连接
            a_2.n().a();
            activity.connectDevice(activity.deviceAdapter.getItem(position));
        }
    }
}
