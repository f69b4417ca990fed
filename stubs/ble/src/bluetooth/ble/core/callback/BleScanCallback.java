/*
 * Replacement written for this project: part of a small BLE client over android.bluetooth that
 * stands in for the BLE library the device-remote screens call. Only the members they use.
 */
package bluetooth.ble.core.callback;

import java.util.List;

import bluetooth.ble.core.data.Device;

/** Scan events, delivered on the main thread. */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    /** Each device that passes the scan rule, once per scan. */
    public abstract void onDeviceFound(Device device);

    public abstract void onScanFinished(List<Device> devices);

    /** Every advertisement that passes the scan rule, repeats included. */
    public void onScanResult(Device device) {
    }
}
