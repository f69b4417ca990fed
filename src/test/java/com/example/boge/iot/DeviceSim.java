package com.example.boge.iot;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import bluetooth.ble.core.DeviceManager;
import bluetooth.ble.core.util.Hex;

/**
 * Test helper that plays the remote-controlled device over Robolectric's Bluetooth shadows: it
 * advertises service ff12, accepts the connection, answers each 7E frame written to ff01 with a
 * status frame notified on ff02 (once notifications are enabled), and serves the status on ff03.
 */
public class DeviceSim {
    public static final String MAC = "00:11:22:33:44:55";
    public static final String NAME = "Remote-01";
    public static final UUID SERVICE = uuid("ff12"), WRITE = uuid("ff01"), NOTIFY = uuid("ff02"), READ = uuid("ff03");

    /** Frames the device received on ff01, as lower-case hex. */
    public final List<String> received = new ArrayList<>();
    public boolean power = true;
    /**
     * Public state that tests set directly: status reads it and answer changes it. mode cycles
     * through 0 to 2, and timer holds the last timer code.
     */
    public int mode, fan = 3, temperature = 25, timer;
    public final BluetoothDevice device;
    private BluetoothGatt gatt;
    /**
     * The app's own GATT callback. It and gatt are set only in accept, so send and disconnect need
     * the app to have connected first.
     */
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChar, readChar;

    /**
     * Expands a 16-bit id into the Bluetooth base UUID; "ff12" becomes
     * 0000ff12-0000-1000-8000-00805f9b34fb.
     */
    static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /** Bluetooth and location on, permissions granted, the device advertising. */
    public static DeviceSim start() {
        Application context = RuntimeEnvironment.getApplication();
        DeviceManager.getInstance().init(context);
        DeviceManager.getInstance().destroy();
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return new DeviceSim(adapter);
    }

    private DeviceSim(BluetoothAdapter adapter) {
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        // accept runs when the app connects to this device.
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] name = NAME.getBytes();
        // Three advertising structures, each as length, type, data: flags 0x06; the 16-bit service
        // list holding ff12 little-endian (0x12, 0xff); and the complete local name. For
        // "Remote-01" the name is 9 bytes, so its length byte is 10 and adv is 18 bytes.
        byte[] adv = new byte[9 + name.length];
        System.arraycopy(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x12, (byte) 0xff, (byte) (name.length + 1), 0x09}, 0, adv, 0, 9);
        System.arraycopy(name, 0, adv, 9, name.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(adv), -60, 0));
    }

    private void accept(BluetoothGatt g) {
        gatt = g;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // ff02 has only PROPERTY_NOTIFY, so the client writes ENABLE_NOTIFICATION_VALUE to its
        // 2902 descriptor, the value send checks for.
        notifyChar = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyChar);
        readChar = new BluetoothGattCharacteristic(READ, BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        // ff03 starts with a status(2) frame, and answer refreshes it.
        readChar.setValue(status(2));
        service.addCharacteristic(readChar);
        ShadowBluetoothGatt shadow = shadowOf(g);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyChar);
        // The app's callback is kept and the shadow's callback is replaced by a wrapper, so the
        // simulator sees each write while the app still receives every forwarded event.
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
                app.onCharacteristicRead(g, ch, value, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                // Forwarding comes first, so the app sees its write complete before the answer is
                // notified.
                app.onCharacteristicWrite(g, ch, status);
                if (ch.getUuid().equals(WRITE))
                    answer(ch.getValue());
            }
        });
        g.connect();
    }

    /** Notifies a frame on ff02, as the device does when its state changes. */
    public void send(String hex) {
        // Sends only after the app has written the enable value to 2902; before that the frame is
        // dropped silently, which is why tests resend until it arrives.
        if (Arrays.equals(notifyChar.getDescriptor(uuid("2902")).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
            app.onCharacteristicChanged(gatt, notifyChar, Hex.toBytes(hex));
    }

    /** Drops the link from the device's side. */
    public void disconnect() {
        // Reported straight to the app's callback as success with STATE_DISCONNECTED.
        app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
    }

    /** Frames with a wrong checksum or markers are ignored, as the device does. */
    private void answer(byte[] f) {
        // Every frame is recorded, including the ones rejected below.
        received.add(Hex.toHex(f));
        int n = f.length;
        // The checksum is the XOR of bytes 1 through n-3; for 7e85000400000000817e that is 85^04 =
        // 81.
        if (n < 5 || f[0] != 0x7e || f[n - 1] != 0x7e || xor(f) != f[n - 2])
            return;
        // Command 2 acts on the code at byte 6: 01 toggles power, 04 steps mode, and 10 stores
        // byte 7 as the timer; other codes change nothing but are still answered. Command 3 stores
        // byte 6 as the temperature, command 0 only asks for status, and any other command gets no
        // reply.
        int cmd = f[2];
        if (cmd == 2 && n > 7) {
            int code = f[6] & 0xff;
            if (code == 0x01)
                power = !power;
            else if (code == 0x04)
                mode = (mode + 1) % 3;
            else if (code == 0x10)
                timer = f[7];
        } else if (cmd == 3 && n > 6) {
            temperature = f[6];
        } else if (cmd != 0) {
            return;
        }
        // Refreshed before notifying, so a later read of ff03 matches the latest status(2).
        readChar.setValue(status(2));
        send(Hex.toHex(status(cmd)));
    }

    /**
     * The status frame for a command: 7E 85 cmd len payload xor 7E. 8502/8503 frames carry the
     * timer flag at 6, power at 7, mode at 10, fan level at 11 and temperature at 12; the 20-byte
     * 8500 frame carries power at 6, fan at 11, temperature at 12 and the timer flag at 15.
     */
    public byte[] status(int cmd) {
        // Command 0 builds 20 bytes and any other command 16, so byte 3 holds 14 or 10. With the
        // defaults, status(0) has power 1 at byte 6, fan 3 at byte 11, 25 (0x19) at byte 12 and
        // timer flag 0 at byte 15.
        byte[] f = new byte[cmd == 0 ? 20 : 16];
        f[0] = 0x7e;
        f[1] = (byte) 0x85;
        f[2] = (byte) cmd;
        f[3] = (byte) (f.length - 6);
        f[cmd == 0 ? 6 : 7] = (byte) (power ? 1 : 0);
        f[cmd == 0 ? 15 : 6] = (byte) (timer > 0 ? 1 : 0);
        // Byte 10 stays 0 in the 8500 frame, whatever the mode.
        f[10] = (byte) (cmd == 0 ? 0 : mode);
        f[11] = (byte) fan;
        f[12] = (byte) temperature;
        f[f.length - 2] = xor(f);
        f[f.length - 1] = 0x7e;
        return f;
    }

    /**
     * The same checksum rule answer uses for incoming frames: XOR over everything after the start
     * marker and before the checksum byte.
     */
    private static byte xor(byte[] f) {
        byte x = 0;
        for (int i = 1; i < f.length - 2; i++)
            x ^= f[i];
        return x;
    }
}
