/*
 * Callback that DataDispatcher calls with each Device passed to its dispatch method.
 */
package com.example.boge.iot.util;

import bluetooth.ble.core.data.Device;

public interface DataListener {
    void onData(Device data);
}
