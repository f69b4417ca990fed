/*
 * Replacement written for this project: part of a small BLE client over android.bluetooth that
 * stands in for the BLE library the device-remote screens call. Only the members they use.
 */
package bluetooth.ble.core;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import bluetooth.ble.core.callback.BleScanCallback;
import bluetooth.ble.core.callback.ConnectCallback;
import bluetooth.ble.core.callback.NotifyCallback;
import bluetooth.ble.core.callback.ReadCallback;
import bluetooth.ble.core.callback.WriteCallback;
import bluetooth.ble.core.data.Device;
import bluetooth.ble.core.exception.BleException;
import bluetooth.ble.core.scan.ScanRule;

/**
 * The BLE client: scans, connects devices and runs their GATT operations. It may be called from any
 * thread; its own work and every callback run on the main thread.
 */
public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    final Map<String, DeviceConnection> connections = new LinkedHashMap<>();
    Application context;
    private Handler handler;
    private boolean logging;
    int reconnectCount;
    long reconnectInterval;
    long connectTimeout = 10000;
    long operationTimeout = 5000;
    private ScanRule scanRule = new ScanRule.Builder().build();
    private BluetoothLeScanner scanner;
    private ScanCallback leScan;
    private BleScanCallback scanCallback;
    private final List<Device> found = new ArrayList<>();
    private final Runnable scanTimeout = this::cancelScan;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    public DeviceManager setLogging(boolean on) {
        logging = on;
        return this;
    }

    /** How often a failed connection attempt is retried, and after how long. */
    public DeviceManager setReconnect(int count, long intervalMs) {
        reconnectCount = count;
        reconnectInterval = intervalMs;
        return this;
    }

    public DeviceManager setConnectTimeout(long timeoutMs) {
        connectTimeout = timeoutMs;
        return this;
    }

    /** How long one read, write or notify setup may wait for the device. */
    public DeviceManager setOperationTimeout(int timeoutMs) {
        operationTimeout = timeoutMs;
        return this;
    }

    public void setScanRule(ScanRule rule) {
        scanRule = rule;
    }

    Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper())
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    void post(Runnable r) {
        handler().post(r);
    }

    void log(String message) {
        if (logging)
            Log.d("DeviceManager", message);
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Scans with the scan rule until its timeout or cancelScan. */
    public void scan(final BleScanCallback callback) {
        final BluetoothAdapter adapter = adapter();
        if (leScan != null || adapter == null || !adapter.isEnabled()) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        final ScanRule rule = scanRule;
        scanCallback = callback;
        found.clear();
        leScan = new ScanCallback() {
            @Override
            public void onScanResult(int type, final ScanResult result) {
                final ScanCallback self = this;
                post(() -> {
                    BluetoothDevice bd = result.getDevice();
                    String name = result.getScanRecord() != null && result.getScanRecord().getDeviceName() != null
                            ? result.getScanRecord().getDeviceName() : bd.getName();
                    Device device = new Device(bd, name, result.getRssi());
                    if (leScan != self || !rule.accepts(device, result.getScanRecord()))
                        return;
                    callback.onScanResult(device);
                    for (Device d : found)
                        if (d.getKey().equals(device.getKey()))
                            return;
                    found.add(device);
                    callback.onDeviceFound(device);
                });
            }
        };
        post(() -> callback.onScanStarted(true));
        scanner = adapter.getBluetoothLeScanner();
        scanner.startScan(leScan);
        if (rule.getTimeout() > 0)
            handler().postDelayed(scanTimeout, rule.getTimeout());
    }

    public void cancelScan() {
        if (leScan == null)
            return;
        handler().removeCallbacks(scanTimeout);
        scanner.stopScan(leScan);
        leScan = null;
        final BleScanCallback callback = scanCallback;
        final List<Device> devices = new ArrayList<>(found);
        post(() -> callback.onScanFinished(devices));
    }

    public void connect(String mac, ConnectCallback callback) {
        BluetoothDevice bd = adapter().getRemoteDevice(mac);
        connect(new Device(bd, bd.getName(), 0), callback);
    }

    /** An already connected device is reported connected again. */
    public void connect(final Device device, final ConnectCallback callback) {
        post(() -> {
            callback.onConnecting();
            DeviceConnection old = connections.get(device.getKey());
            if (old != null && old.connected) {
                callback.onConnected(old.device, old.gatt, 0);
                return;
            }
            if (old != null)
                old.close();
            DeviceConnection connection = new DeviceConnection(this, device, callback, scanRule.isAutoConnect());
            connections.put(device.getKey(), connection);
            log("connect " + device.getMac());
            connection.open();
        });
    }

    public void write(Device device, String service, String characteristic, byte[] data, WriteCallback callback) {
        operate(device, DeviceConnection.WRITE, service, characteristic, data, callback);
    }

    public void read(Device device, String service, String characteristic, ReadCallback callback) {
        operate(device, DeviceConnection.READ, service, characteristic, null, callback);
    }

    /** Subscribes to the characteristic's notifications (CCCD) and streams each value. */
    public void enableNotify(Device device, String service, String characteristic, NotifyCallback callback) {
        operate(device, DeviceConnection.NOTIFY, service, characteristic, null, callback);
    }

    private void operate(final Device device, final int kind, final String service, final String characteristic,
                         final byte[] data, final Object callback) {
        post(() -> {
            DeviceConnection connection = device == null ? null : connections.get(device.getKey());
            if (connection == null || !connection.connected)
                DeviceConnection.deliver(kind, callback, null, new BleException("device not connected"));
            else
                connection.enqueue(kind, service, characteristic, data, callback);
        });
    }

    public boolean isConnected(Device device) {
        DeviceConnection connection = device == null ? null : connections.get(device.getKey());
        return connection != null && connection.connected;
    }

    public List<Device> getConnectedDevices() {
        List<Device> devices = new ArrayList<>();
        for (DeviceConnection connection : connections.values())
            if (connection.connected)
                devices.add(connection.device);
        return devices;
    }

    /** The device's connection, or null when it is not connected. */
    public DeviceConnection getConnection(Device device) {
        return isConnected(device) ? connections.get(device.getKey()) : null;
    }

    /** Each connected device is reported disconnected, byApp true. */
    public void disconnectAll() {
        for (DeviceConnection connection : new ArrayList<>(connections.values()))
            connection.disconnect();
    }

    /** Stops the scan, closes every connection and drops what is still queued. */
    public void destroy() {
        cancelScan();
        for (DeviceConnection connection : connections.values())
            connection.close();
        connections.clear();
    }
}
