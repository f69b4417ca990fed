/*
 * Replacement written for this project: part of a small BLE client over android.bluetooth that
 * stands in for the BLE library the device-remote screens call. Only the members they use.
 */
package bluetooth.ble.core.callback;

import android.bluetooth.BluetoothGatt;

import bluetooth.ble.core.data.Device;
import bluetooth.ble.core.exception.BleException;

/** Connection events of one device, delivered on the main thread. */
public abstract class ConnectCallback {
    public abstract void onConnecting();

    public abstract void onConnectFailed(Device device, BleException exception);

    /** The link is up and the services are discovered. */
    public abstract void onConnected(Device device, BluetoothGatt gatt, int status);

    /** byApp is true when the app asked for the disconnect. */
    public abstract void onDisconnected(boolean byApp, Device device, BluetoothGatt gatt, int status);
}
