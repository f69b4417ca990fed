/*
 * Carries DeviceManager scan events into BLEDeviceListActivity's list and scan controls.
 * onScanStarted drops disconnected entries, starts the spinner and sets the button to stop_scan,
 * which onClick reads as "scan running". Each found device is added and the list refreshed.
 * onScanFinished hides the spinner and restores begin_scan.
 */
package com.example.boge.iot;

import android.view.View;

import berg.bluetooth.boge.R;

import java.util.List;

/**
 * Scan callback of the device list
 */
 class ScanCallback extends bluetooth.ble.core.callback.BleScanCallback {

    final BLEDeviceListActivity activity;

    ScanCallback(BLEDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceFound(bluetooth.ble.core.data.Device device) {
        // The list refreshes after each added device.
        activity.deviceAdapter.addDevice(device);
        activity.deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScanFinished(List<bluetooth.ble.core.data.Device> results) {
        activity.loadingImage.clearAnimation();
        activity.loadingImage.setVisibility(View.INVISIBLE);
        activity.scanButton.setText(activity.getResources().getString(R.string.begin_scan));
    }



    @Override
    public void onScanResult(bluetooth.ble.core.data.Device device) {
        super.onScanResult(device);
    }

    @Override
    public void onScanStarted(boolean scan) {
        // Connected devices stay in the list across scans; only disconnected ones are cleared.
        activity.deviceAdapter.removeDisconnected();
        activity.deviceAdapter.notifyDataSetChanged();
        // 开启动画
        activity.loadingImage.startAnimation(activity.loadingAnimation);
        activity.loadingImage.setVisibility(View.VISIBLE);
        activity.scanButton.setText(activity.getResources().getString(R.string.stop_scan));
    }
}
