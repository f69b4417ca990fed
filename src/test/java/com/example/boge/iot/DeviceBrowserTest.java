/*
 * Robolectric tests that drive the device list and the service browser against DeviceSim, the
 * simulated remote device. Each test starts a fresh simulator. It then scans, taps the found row
 * so the app connects and writes its first frame, and checks both what the device received and
 * what came back. The main looper is idled after each click, because GATT callbacks and
 * notifications are posted to it and nothing shows until it runs.
 */
package com.example.boge.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import berg.bluetooth.boge.R;

import com.example.boge.iot.util.BleCommands;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bluetooth.ble.core.DeviceManager;
import bluetooth.ble.core.callback.NotifyCallback;
import bluetooth.ble.core.exception.BleException;
import bluetooth.ble.core.util.Hex;

@RunWith(RobolectricTestRunner.class)
public class DeviceBrowserTest {
    /**
     * A new simulator is built before each test; its received list and its state fields are what
     * the assertions read.
     */
    private DeviceSim sim;

    @Before
    public void setUp() {
        sim = DeviceSim.start();
    }

    /**
     * Runs every task queued on the main looper, which is where the BLE client delivers
     * connection, write, read and notify results.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BLEDeviceListActivity openList() {
        // "IotActivity" is the same data extra the remote passes when it opens the list, as
        // DeviceRemoteTest checks.
        return Robolectric.buildActivity(BLEDeviceListActivity.class, new Intent().putExtra("data", "IotActivity")).setup().get();
    }

    /** Scans from the device list and taps the found device, which connects it. */
    private BLEDeviceListActivity connectFromList() {
        BLEDeviceListActivity list = openList();
        list.findViewById(R.id.btn_scan).performClick();
        idle();
        // The simulator advertises one device, so it must be the first row before that row is
        // tapped.
        assertEquals(DeviceSim.NAME, list.deviceAdapter.getItem(0).getName());
        ((ListView) list.findViewById(R.id.list_device)).performItemClick(null, 0, 0);
        idle();
        return list;
    }

    /** The BLE replacement scans, connects, writes the app's frames and brings back the device's notified answer. */
    @Test
    public void scanConnectWriteAndNotify() {
        BLEDeviceListActivity list = connectFromList();
        // Connecting finishes the list with RESULT_OK and writes one frame, the status request:
        // 85, command 00, length 04, four zero bytes, then checksum 85 XOR 04 = 81.
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(Arrays.asList("7e85000400000000817e"), sim.received);

        final List<String> frames = new ArrayList<>();
        // Notified frames and failure descriptions both go into frames, so a failure would show up
        // as an extra entry in the final comparison.
        DeviceManager.getInstance().enableNotify(BleCommands.connection,
                BleCommands.notifyCharacteristic.getService().getUuid().toString(),
                BleCommands.notifyCharacteristic.getUuid().toString(), new NotifyCallback() {
                    @Override
                    public void onNotifyEnabled() {
                    }

                    @Override
                    public void onNotifyFailed(BleException exception) {
                        frames.add(exception.getDescription());
                    }

                    @Override
                    public void onNotified(byte[] data) {
                        frames.add(Hex.toHex(data));
                    }
                });
        BleCommands.sendMode();
        idle();
        // sim.mode rising from 0 to 1 shows that one mode-step frame reached the simulator, which
        // answers with a single status(2) notification.
        assertEquals(1, sim.mode);
        assertEquals(Arrays.asList(Hex.toHex(sim.status(2))), frames);
    }

    /** A connected row opens the browser: service ff12, then ff02 notifies, ff01 writes a frame the device answers, ff03 reads. */
    @Test
    public void connectedRowOpensServiceBrowser() {
        connectFromList();
        // A second list opened while already connected: tapping the row now starts
        // OperationActivity, and the browser is built from that started intent.
        BLEDeviceListActivity list = openList();
        ((ListView) list.findViewById(R.id.list_device)).performItemClick(null, 0, 0);
        OperationActivity browser = Robolectric.buildActivity(OperationActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        ListView services = browser.findViewById(R.id.list_service);
        assertEquals(DeviceSim.SERVICE, ((android.bluetooth.BluetoothGattService) services.getAdapter().getItem(0)).getUuid());
        services.performItemClick(null, 0, 0);
        idle();
        Toolbar toolbar = browser.findViewById(R.id.toolbar);
        assertEquals(browser.getString(R.string.characteristic_list), toolbar.getTitle());
        ListView characteristics = browser.findViewById(R.id.list_characteristic);
        // The rows follow the order in which DeviceSim adds them: 0 is ff01 (write), 1 is ff02
        // (notify), 2 is ff03 (read). The clicks below rely on this.
        assertEquals(3, characteristics.getAdapter().getCount());

        characteristics.performItemClick(null, 1, 0);
        idle();
        // Notify must be on before the write, or DeviceSim.send drops the answer because
        // descriptor 2902 does not yet hold the enable value.
        browser.findViewById(R.id.btn_notify).performClick();
        idle();
        // Back goes from one characteristic's page to the characteristic list; the output view
        // keeps the earlier lines, as the combined assertion shows.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        characteristics.performItemClick(null, 0, 0);
        idle();
        ((EditText) browser.findViewById(R.id.et_hex)).setText("7E8502050000040000867E");
        browser.findViewById(R.id.btn_write).performClick();
        idle();
        String output = ((TextView) browser.findViewById(R.id.txt_output)).getText().toString();
        String status = Hex.toHex(sim.status(2));
        assertEquals("ff02 Notify: on\nff01 Write: 7e8502050000040000867e\nff02 Notify: " + status + "\n", output);
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        characteristics.performItemClick(null, 2, 0);
        idle();
        browser.findViewById(R.id.btn_read).performClick();
        idle();
        // The read returns status(2) because the simulator sets ff03 to status(2) after every
        // frame it answers.
        assertTrue(((TextView) browser.findViewById(R.id.txt_output)).getText().toString().endsWith("ff03 Read: " + status + "\n"));

        // A drop from the device side closes the browser.
        sim.disconnect();
        idle();
        assertTrue(browser.isFinishing());
    }
}
