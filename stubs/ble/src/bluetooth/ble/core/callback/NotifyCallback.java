/*
 * Replacement written for this project: part of a small BLE client over android.bluetooth that
 * stands in for the BLE library the device-remote screens call. Only the members they use.
 */
package bluetooth.ble.core.callback;

import bluetooth.ble.core.exception.BleException;

/** Notification subscription of a characteristic, delivered on the main thread. */
public abstract class NotifyCallback {
    public abstract void onNotifyEnabled();

    public abstract void onNotifyFailed(BleException exception);

    /** Each value the device notifies. */
    public abstract void onNotified(byte[] data);
}
