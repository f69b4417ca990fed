/*
 * Replacement written for this project: part of a small BLE client over android.bluetooth that
 * stands in for the BLE library the device-remote screens call. Only the members they use.
 */
package bluetooth.ble.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import bluetooth.ble.core.callback.ConnectCallback;
import bluetooth.ble.core.callback.NotifyCallback;
import bluetooth.ble.core.callback.ReadCallback;
import bluetooth.ble.core.callback.WriteCallback;
import bluetooth.ble.core.data.Device;
import bluetooth.ble.core.exception.BleException;

/**
 * One device's GATT link. Android runs one GATT operation at a time, so reads, writes and notify
 * setups wait in a queue and each starts when the previous one has answered or timed out.
 */
public class DeviceConnection {
    static final int WRITE = 0, READ = 1, NOTIFY = 2;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final DeviceManager manager;
    final Device device;
    private final ConnectCallback callback;
    private final boolean autoConnect;
    BluetoothGatt gatt;
    boolean connected;
    private int retriesLeft;
    private final ArrayDeque<Object[]> queue = new ArrayDeque<>();
    private Object[] current;
    /** Notify callbacks by characteristic UUID; the first one is the subscription of the device's owner. */
    private final Map<UUID, List<NotifyCallback>> notifiers = new HashMap<>();
    private final Runnable connectTimeout = () -> attemptFailed(new BleException("connect timeout"));
    private final Runnable operationTimeout = () -> finish(null, new BleException("operation timeout"));
    private final Runnable reopen = this::open;

    DeviceConnection(DeviceManager manager, Device device, ConnectCallback callback, boolean autoConnect) {
        this.manager = manager;
        this.device = device;
        this.callback = callback;
        this.autoConnect = autoConnect;
        retriesLeft = manager.reconnectCount;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    /** Drops the notify callbacks that screens added after the first subscriber of each characteristic. */
    public void clearCallbacks() {
        for (List<NotifyCallback> list : notifiers.values())
            while (list.size() > 1)
                list.remove(list.size() - 1);
    }

    void open() {
        manager.handler().postDelayed(connectTimeout, manager.connectTimeout);
        gatt = device.getDevice().connectGatt(manager.context, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            manager.handler().removeCallbacks(connectTimeout);
            manager.connections.remove(device.getKey());
            callback.onConnectFailed(device, new BleException("connectGatt failed"));
        }
    }

    /** Asked for by the app: the link is closed at once and a connected device reported disconnected. */
    void disconnect() {
        final BluetoothGatt g = gatt;
        final boolean wasConnected = connected;
        manager.connections.remove(device.getKey());
        if (g != null)
            g.disconnect();
        close();
        if (wasConnected)
            manager.post(() -> callback.onDisconnected(true, device, g, BluetoothGatt.GATT_SUCCESS));
    }

    void close() {
        manager.handler().removeCallbacks(connectTimeout);
        manager.handler().removeCallbacks(operationTimeout);
        manager.handler().removeCallbacks(reopen);
        queue.clear();
        current = null;
        connected = false;
        if (gatt != null)
            gatt.close();
        gatt = null;
    }

    private void stateChanged(BluetoothGatt g, int status, int state) {
        if (g != gatt)
            return;
        if (state == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            if (!connected && !gatt.discoverServices())
                attemptFailed(new BleException("service discovery did not start"));
        } else if (state == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            if (!connected) {
                attemptFailed(new BleException("connect failed, gatt status " + status));
                return;
            }
            manager.connections.remove(device.getKey());
            close();
            manager.log("disconnected " + device.getMac());
            callback.onDisconnected(false, device, g, status);
        }
    }

    private void discovered(BluetoothGatt g, int status) {
        if (g != gatt || connected)
            return;
        if (status != BluetoothGatt.GATT_SUCCESS) {
            attemptFailed(new BleException("service discovery failed, gatt status " + status));
            return;
        }
        manager.handler().removeCallbacks(connectTimeout);
        connected = true;
        manager.log("connected " + device.getMac());
        callback.onConnected(device, g, status);
    }

    private void attemptFailed(BleException e) {
        if (gatt == null)
            return;
        close();
        if (retriesLeft-- > 0) {
            manager.handler().postDelayed(reopen, manager.reconnectInterval);
            return;
        }
        manager.connections.remove(device.getKey());
        callback.onConnectFailed(device, e);
    }

    void enqueue(int kind, String service, String characteristic, byte[] data, Object callback) {
        queue.add(new Object[]{kind, service, characteristic, data, callback});
        if (current == null)
            next();
    }

    private void next() {
        current = queue.poll();
        if (current == null)
            return;
        BluetoothGattService s = gatt.getService(UUID.fromString((String) current[1]));
        BluetoothGattCharacteristic ch = s == null ? null : s.getCharacteristic(UUID.fromString((String) current[2]));
        manager.handler().postDelayed(operationTimeout, manager.operationTimeout);
        if (ch == null)
            finish(null, new BleException("no characteristic " + current[2]));
        else if (!start((int) current[0], ch, (byte[]) current[3]))
            finish(null, new BleException("the operation did not start"));
    }

    @SuppressWarnings("deprecation")
    private boolean start(int kind, BluetoothGattCharacteristic ch, byte[] data) {
        boolean modern = Build.VERSION.SDK_INT >= 33;
        if (kind == WRITE)
            return modern ? gatt.writeCharacteristic(ch, data, ch.getWriteType()) == BluetoothStatusCodes.SUCCESS
                    : ch.setValue(data) && gatt.writeCharacteristic(ch);
        if (kind == READ)
            return gatt.readCharacteristic(ch);
        if (!gatt.setCharacteristicNotification(ch, true))
            return false;
        BluetoothGattDescriptor d = ch.getDescriptor(CCCD);
        if (d == null) {
            manager.post(() -> done(BluetoothGatt.GATT_SUCCESS, null));
            return true;
        }
        byte[] enable = (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        return modern ? gatt.writeDescriptor(d, enable) == BluetoothStatusCodes.SUCCESS
                : d.setValue(enable) && gatt.writeDescriptor(d);
    }

    private void done(int status, byte[] value) {
        if (current != null)
            finish(value, status == BluetoothGatt.GATT_SUCCESS ? null : new BleException("gatt status " + status));
    }

    private void finish(byte[] value, BleException error) {
        Object[] op = current;
        if (op == null)
            return;
        manager.handler().removeCallbacks(operationTimeout);
        current = null;
        int kind = (int) op[0];
        if (kind == NOTIFY && error == null) {
            UUID uuid = UUID.fromString((String) op[2]);
            if (!notifiers.containsKey(uuid))
                notifiers.put(uuid, new ArrayList<>());
            if (!notifiers.get(uuid).contains(op[4]))
                notifiers.get(uuid).add((NotifyCallback) op[4]);
        }
        deliver(kind, op[4], kind == WRITE ? (byte[]) op[3] : value, error);
        if (gatt != null)
            next();
    }

    static void deliver(int kind, Object callback, byte[] value, BleException error) {
        if (kind == WRITE && error == null)
            ((WriteCallback) callback).onWritten(1, 1, value);
        else if (kind == WRITE)
            ((WriteCallback) callback).onWriteFailed(error);
        else if (kind == READ && error == null)
            ((ReadCallback) callback).onRead(value);
        else if (kind == READ)
            ((ReadCallback) callback).onReadFailed(error);
        else if (error == null)
            ((NotifyCallback) callback).onNotifyEnabled();
        else
            ((NotifyCallback) callback).onNotifyFailed(error);
    }

    private void changed(BluetoothGattCharacteristic ch, byte[] value) {
        List<NotifyCallback> list = notifiers.get(ch.getUuid());
        if (list != null)
            for (NotifyCallback c : new ArrayList<>(list))
                c.onNotified(value);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            manager.post(() -> stateChanged(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            manager.post(() -> discovered(g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            manager.post(() -> done(status, null));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            final byte[] copy = value.clone();
            manager.post(() -> done(status, copy));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            onCharacteristicRead(g, ch, ch.getValue() == null ? new byte[0] : ch.getValue(), status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            manager.post(() -> done(status, null));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            final byte[] copy = value.clone();
            manager.post(() -> changed(ch, copy));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            onCharacteristicChanged(g, ch, ch.getValue());
        }
    };
}
