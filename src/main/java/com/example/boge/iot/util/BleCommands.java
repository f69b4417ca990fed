/*
 * Holds the shared BLE connection and its write characteristic as static state, and sends hex
 * command frames to the device through the DeviceManager singleton. Every send method turns a hex
 * string into bytes and writes it to the service UUID and characteristic UUID taken from
 * characteristic, so connection and characteristic must be assigned before any send call. The
 * fixed-command methods write constant frames. increaseLevel and decreaseLevel build a frame
 * around a clamped two-digit hex value, add an XOR byte from checksum, and store the clamped value
 * in level.
 */
package com.example.boge.iot.util;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import bluetooth.ble.core.callback.WriteCallback;

import java.util.ArrayList;
import java.util.List;

public class BleCommands {


    /**
     * Device every frame is written to; it is read on each call, so reassigning it redirects all
     * later sends.
     */
    public static bluetooth.ble.core.data.Device connection;
    public static List<String> messages = new ArrayList<>();
    /**
     * Both the service UUID and the characteristic UUID of every write come from this object, and
     * every send method dereferences it, so it must be set before the first send.
     */
    public static BluetoothGattCharacteristic characteristic;
    public static BluetoothGattCharacteristic notifyCharacteristic;
    public static BluetoothGattCharacteristic secondaryCharacteristic;
    public static boolean enabled;

    /**
     * Writes one constant frame; sendPower, sendFanDown and sendSwing follow the same pattern with
     * other constants, and their callbacks take no action on success or failure.
     */
    public static void sendMode(){
        bluetooth.ble.core.DeviceManager.getInstance()
                .write(connection,
                        characteristic.getService().getUuid().toString(),
                        characteristic.getUuid().toString(),
                        bluetooth.ble.core.util.Hex.toBytes("7E8502050000040000867E"),
                        new WriteCallback() {
                            @Override
                            public void onWritten(int current, int total, byte[] bytes) {

                            }

                            @Override
                            public void onWriteFailed(bluetooth.ble.core.exception.BleException exception) {

                            }
                        });
    }

    public static void sendPower(){
        bluetooth.ble.core.DeviceManager.getInstance()
                .write(connection,
                        characteristic.getService().getUuid().toString(),
                        characteristic.getUuid().toString(),
                        bluetooth.ble.core.util.Hex.toBytes("7E8502050000010000837E"),
                        new WriteCallback() {
                            @Override
                            public void onWritten(int current, int total, byte[] bytes) {

                            }

                            @Override
                            public void onWriteFailed(bluetooth.ble.core.exception.BleException exception) {

                            }
                        });
    }

    public static void sendFanDown(){
        bluetooth.ble.core.DeviceManager.getInstance()
                .write(connection,
                        characteristic.getService().getUuid().toString(),
                        characteristic.getUuid().toString(),
                        bluetooth.ble.core.util.Hex.toBytes("7E8502050000400000C27E"),
                        new WriteCallback() {
                            @Override
                            public void onWritten(int current, int total, byte[] bytes) {

                            }

                            @Override
                            public void onWriteFailed(bluetooth.ble.core.exception.BleException exception) {

                            }
                        });
    }

    /**
     * Same write as the other constant senders, but both callbacks log under tag "Tag", and the
     * failure log appends the exception's description.
     */
    public static void sendFanUp(){
            bluetooth.ble.core.DeviceManager.getInstance()
                    .write(connection,
                            characteristic.getService().getUuid().toString(),
                            characteristic.getUuid().toString(),
                            bluetooth.ble.core.util.Hex.toBytes("7E8502050000200000A27E"),
                            new WriteCallback() {
                                @Override
                                public void onWritten(int current, int total, byte[] bytes) {
                                    Log.d("Tag","sssss");
                                }

                                @Override
                                public void onWriteFailed(bluetooth.ble.core.exception.BleException exception) {
                                    Log.d("Tag","sssss" + exception.getDescription());
                                }
                            });
    }

    public static int lastValue;

    public static void sendSwing(){
        bluetooth.ble.core.DeviceManager.getInstance()
                .write(connection,
                        characteristic.getService().getUuid().toString(),
                        characteristic.getUuid().toString(),
                        bluetooth.ble.core.util.Hex.toBytes("7e8502060000080000897e"),
                        new WriteCallback() {
                            @Override
                            public void onWritten(int current, int total, byte[] bytes) {

                            }

                            @Override
                            public void onWriteFailed(bluetooth.ble.core.exception.BleException exception) {

                            }
                        });
    }

    /**
     * Clamped value from the most recent increaseLevel or decreaseLevel call; the no-argument
     * decreaseLevel starts from it.
     */
    public static int level;
    /**
     * The argument replaces level before the increment, so the result depends only on the argument
     * and not on earlier calls; results above 32 are held at 32.
     */
    public static void increaseLevel(int level){
        BleCommands.level = level;

        BleCommands.level += 1;
        if (BleCommands.level > 32)
            BleCommands.level = 32;

        // toHexString gives lowercase digits, and one-digit results are padded so the value fills
        // exactly one byte, e.g. 9 becomes "09".
        String param = Integer.toHexString(BleCommands.level);
        if (param.length() == 1)
            param = "0" + param;

       // The checksum input lists the same bytes as the frame between the leading and trailing 7E,
       // so the two strings must change together. Example: argument 23 gives level 24, param "18",
       // XOR 85^03^04^18 = 9a, and packet "7E85030400001800009a7E".
       String packet = "7E8503040000" + param +"0000" + checksum("85,03,04,00,00," + param + ",00,00") + "7E";

        bluetooth.ble.core.DeviceManager.getInstance()
                .write(connection,
                        characteristic.getService().getUuid().toString(),
                        characteristic.getUuid().toString(),
                        bluetooth.ble.core.util.Hex.toBytes(packet),
                        new WriteCallback() {
                            @Override
                            public void onWritten(int current, int total, byte[] bytes) {

                            }

                            @Override
                            public void onWriteFailed(bluetooth.ble.core.exception.BleException exception) {

                            }
                        });

    }

    /**
     * Mirror of increaseLevel: the argument minus one, raised to 18 if lower, sent in the same
     * frame layout.
     */
    public static void decreaseLevel(int level){
        BleCommands.level = level;

        BleCommands.level -= 1;
        if (BleCommands.level < 18)
            BleCommands.level = 18;

        String param = Integer.toHexString(BleCommands.level);
        if (param.length() == 1)
            param = "0" + param;

       // Example: argument 18 gives 17, which is raised to 18, so param is "12", the XOR is
       // 85^03^04^12 = 90, and the frame ends in "90" before the closing 7E.
       String packet = "7E8503040000" + param +"0000" + checksum("85,03,04,00,00,"+ param+",00,00") + "7E";
        bluetooth.ble.core.DeviceManager.getInstance()
                .write(connection,
                        characteristic.getService().getUuid().toString(),
                        characteristic.getUuid().toString(),
                        bluetooth.ble.core.util.Hex.toBytes(packet),
                        new WriteCallback() {
                            @Override
                            public void onWritten(int current, int total, byte[] bytes) {

                            }

                            @Override
                            public void onWriteFailed(bluetooth.ble.core.exception.BleException exception) {

                            }
                        });
    }

    /** The no-argument form works from level, the temperature the last status packet reported. */
    public static void decreaseLevel(){
        decreaseLevel(level);
    }

    /** Sends the given temperature itself (capped at 32) in the same frame as increaseLevel. */
    public static void adjustTemperature(int temperature){
        increaseLevel(temperature - 1);
    }

    // XOR of all comma-separated hex bytes, returned as lowercase hex
    public static String checksum(String input) {
        Log.d("Tag",input);
        List<Integer> out = new ArrayList<>();
        // Each token is parsed as base 16; an empty input, or an empty token between two commas,
        // makes parseInt throw NumberFormatException.
        for(String s : input.split(",")) {
            Log.d("Tag",s);
            out.add(Integer.parseInt(s, 16));
        }
        // Starting from the first value means a single token returns itself; "%02x" only pads, so
        // a result above ff would print more than two digits.
        int total = out.get(0);
        for (int i = 1; i < out.size(); i++)
            total ^= out.get(i);
        return String.format("%02x", total);
    }
}
