/*
 * Replacement written for this project: part of a small BLE client over android.bluetooth that
 * stands in for the BLE library the device-remote screens call. Only the members they use.
 */
package bluetooth.ble.core.callback;

import bluetooth.ble.core.exception.BleException;

/** Result of a characteristic read, delivered on the main thread. */
public abstract class ReadCallback {
    public abstract void onRead(byte[] data);

    public abstract void onReadFailed(BleException exception);
}
