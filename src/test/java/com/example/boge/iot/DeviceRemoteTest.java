/*
 * Robolectric tests of the remote from start to end: the launcher applying the saved language, the
 * filtered scan and tap-to-connect in the device list, the control screen writing frames and
 * following the simulator's status notifications, and the order of permission requests. Before
 * each test, static state that the app keeps outside any activity is reset (the launcher's
 * first-launch flag and BleCommands' connection, enabled flag and message buffer), so one test's
 * link or fragment cannot reach the next. Waits use TestServer.idleUntil with a condition. Where
 * the app may not have subscribed yet, that condition also resends a status frame on each pass,
 * because DeviceSim drops notifications until the notify descriptor is enabled.
 */
package com.example.boge.iot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.boge.AttrIds;
import com.example.boge.TestServer;
import com.example.boge.iot.util.BleCommands;
import com.example.boge.iot.util.DLRoundMenuView;
import com.example.boge.iot.util.PrefsUtil;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import berg.bluetooth.boge.R;
import bluetooth.ble.core.util.Hex;

/** The device remote from its launcher: language, finding and connecting the device, controlling it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRemoteTest {
    /**
     * The application context; the tests read and write the same preferences the app uses through
     * it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The activity to tear down after the test, set by startRemote and by tests that build their
     * own activity.
     */
    private ActivityController<?> controller;
    private DeviceSim sim;

    @Before
    public void setUp() throws Exception {
        // A fresh process: the launcher applies the saved language on its first creation only.
        Field first = Guidance_line.class.getDeclaredField("firstLaunch");
        first.setAccessible(true);
        // The target is null because the field is static.
        first.setBoolean(null, true);
        // A leftover connection or a buffered message fragment from an earlier test would
        // otherwise reach this test's activities.
        BleCommands.connection = null;
        BleCommands.enabled = false;
        BleCommands.messages.clear();
        sim = DeviceSim.start();
    }

    @After
    public void tearDown() {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    @Test
    public void launcherAppliesSavedLanguageAndTheMenuSwitchesItAndOpensTheDeviceList() {
        // Spanish is saved before the first launcher is created, so begin_scan already resolves to
        // its Spanish text.
        PrefsUtil.putString(app, "language", "es");
        Guidance_line start = Robolectric.buildActivity(Guidance_line.class).setup().get();
        assertEquals("Iniciar búsqueda", start.getString(R.string.begin_scan));
        // The launcher restarts itself in the new language, and only the restarted one opens IotActivity.
        Intent relaunch = shadowOf(start).getNextStartedActivity();
        assertEquals(Guidance_line.class.getName(), relaunch.getComponent().getClassName());
        assertNull(shadowOf(start).getNextStartedActivity());
        Guidance_line again = Robolectric.buildActivity(Guidance_line.class, relaunch).setup().get();
        assertEquals(IotActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing()); // back from the remote leaves the app, not a splash

        IotActivity iot = startRemote();
        // The floating button opens a menu dialog. Picking Portuguese saves "pt" and restarts
        // IotActivity with FLAG_ACTIVITY_CLEAR_TASK, so no screen in the old language stays on the
        // back stack.
        iot.findViewById(R.id.floating_action_button).performClick();
        clickText("Portuguese");
        assertEquals("pt", PrefsUtil.getString(app, "language"));
        Intent restart = shadowOf(iot).getNextStartedActivity();
        assertEquals(IotActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("Desligado", iot.getString(R.string.power_off));

        iot.findViewById(R.id.floating_action_button).performClick();
        // The menu's DeviceList item opens the list and passes "IotActivity" as its data extra.
        clickText("DeviceList");
        Intent list = shadowOf(iot).getNextStartedActivity();
        assertEquals(BLEDeviceListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("IotActivity", list.getStringExtra("data"));
    }

    @Test
    public void deviceListScansWithTheFilterPanelConnectsOnTapAndReturns() throws Exception {
        Intent intent = new Intent(app, BLEDeviceListActivity.class).putExtra("data", "IotActivity");
        ActivityController<BLEDeviceListActivity> c = Robolectric.buildActivity(BLEDeviceListActivity.class, intent).setup();
        controller = c;
        BLEDeviceListActivity list = c.get();
        View panel = list.findViewById(R.id.layout_setting);
        // The filter panel starts hidden, and the settings text shows it.
        assertEquals(View.GONE, panel.getVisibility());
        list.findViewById(R.id.txt_setting).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A name that no device has: the scan ends empty and the button reads "start" again.
        ((EditText) list.findViewById(R.id.et_name)).setText("Printer");
        list.findViewById(R.id.btn_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While scanning, the button reads stop_scan. After 11 simulated seconds with no match it
        // reads begin_scan again, and no row was added.
        assertEquals(list.getString(R.string.stop_scan), list.scanButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(list.getString(R.string.begin_scan), list.scanButton.getText().toString());
        assertEquals(0, list.deviceAdapter.getCount());

        ((EditText) list.findViewById(R.id.et_name)).setText("Remote");
        list.findViewById(R.id.btn_scan).performClick();
        // The filter "Remote" matches the advertised name "Remote-01", so exactly one row appears.
        TestServer.idleUntil(() -> list.deviceAdapter.getCount() == 1);
        ListView rows = list.findViewById(R.id.list_device);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        TestServer.idleUntil(() -> list.isFinishing() && sim.received.size() == 1);

        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The connected MAC is saved under blue_mac in these preferences; the next two tests write
        // the same key themselves so the remote and the list find the simulator.
        assertEquals(DeviceSim.MAC, app.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE).getString("blue_mac", ""));
        assertEquals("7e85000400000000817e", sim.received.get(0));
        // The app chose the simulator's ff02 characteristic for notifications.
        assertTrue(BleCommands.notifyCharacteristic.getUuid().equals(DeviceSim.NOTIFY));
    }

    @Test
    public void remoteConnectsToTheSavedDeviceAndItsControlsWriteFramesAndShowTheReplies() throws Exception {
        assertArrayEquals(R.styleable.DLRoundMenuView, AttrIds.attrs);
        // Saved before the remote starts, so the remote connects to the simulator on its own
        // without the list; commit writes the key before the activity reads it.
        app.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE).edit().putString("blue_mac", DeviceSim.MAC).commit();
        IotActivity iot = startRemote();
        // A whole 8500 status packet in one notification is parsed, not flushed as an empty one.
        TestServer.idleUntil(() -> { sim.send(Hex.toHex(sim.status(0))); return text(iot, R.id.txtStatus).equals("25℃"); });
        // The first frame after connecting is the status request; its checksum 81 is 85 XOR 04.
        assertEquals("7e85000400000000817e", sim.received.get(0));
        assertEquals(iot.getString(R.string.power_on), text(iot, R.id.txtOpen));
        // The simulator's default fan level 3 shows wave3 and keeps wave4 hidden.
        assertEquals(View.VISIBLE, iot.findViewById(R.id.wave3).getVisibility());
        assertEquals(View.GONE, iot.findViewById(R.id.wave4).getVisibility());

        iot.findViewById(R.id.btn1).performClick();
        TestServer.idleUntil(() -> text(iot, R.id.txtStatus).equals("26℃"));
        // Command 03 carries 0x1a (26) at byte 6, which the simulator stores as its temperature;
        // checksum 85^03^04^1a = 98.
        assertEquals("7e8503040000" + "1a" + "0000" + "987e", sim.received.get(sim.received.size() - 1));

        // Round menu: the right-hand sector (1) raises the temperature.
        DLRoundMenuView menu = iot.findViewById(R.id.dl_rmv);
        menu.draw(new Canvas(Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888)));
        // A point at 90% of the width, just below the vertical middle, falls inside the right-hand
        // sector.
        tap(menu, menu.getWidth() * 0.9f, menu.getHeight() / 2f + 1);
        TestServer.idleUntil(() -> text(iot, R.id.txtStatus).equals("27℃"));

        // Function tile FUNC4 (swing) writes its frame.
        RecyclerView tiles = iot.findViewById(R.id.recycle1);
        // Tiles are found by adapter position, which needs the RecyclerView laid out by setup.
        // Code 0x08 changes no simulator state but is still answered.
        tiles.findViewHolderForAdapterPosition(4).itemView.performClick();
        TestServer.idleUntil(() -> sim.received.contains("7e8502060000080000897e"));
        // FUNC2 and FUNC3 (fan down, fan up) write the 0x40 and 0x20 frames.
        tiles.findViewHolderForAdapterPosition(2).itemView.performClick();
        tiles.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The wait is for the frame of the later click (0x20); the 0x40 frame from the earlier
        // click is then checked directly.
        TestServer.idleUntil(() -> sim.received.contains("7e8502050000200000a27e"));
        assertTrue(sim.received.contains("7e8502050000400000c27e"));

        // Timer: "30 Minute" is code 03; the device reports its timer flag, which shows the timer icon.
        iot.findViewById(R.id.btn8).performClick();
        clickText("30 Minute");
        TestServer.idleUntil(() -> iot.findViewById(R.id.bluth4).getVisibility() == View.VISIBLE);
        // Code 0x10 at byte 6 with 03 at byte 7 sets the simulator's timer to 3, so its status
        // carries timer flag 1.
        assertTrue(sim.received.contains("7e8502050000100300917e"));
        // A checksum below 16 keeps both hex digits, so a frame stays whole bytes.
        assertEquals("0d", BleCommands.checksum("85,02,05,00,00,10,9f,00"));

        // Device off: the controls prompt instead of writing.
        sim.power = false;
        // With power false, the next 8500 status has 0 at byte 6. This clears BleCommands.enabled
        // and shows power_off.
        sim.send(Hex.toHex(sim.status(0)));
        TestServer.idleUntil(() -> !BleCommands.enabled);
        assertEquals(iot.getString(R.string.power_off), text(iot, R.id.txtOpen));
        int written = sim.received.size();
        // Only a toast appears; the unchanged received count shows that no frame was written.
        iot.findViewById(R.id.btn4).performClick();
        assertEquals(iot.getString(R.string.open_bluth), ShadowToast.getTextOfLatestToast());
        assertEquals(written, sim.received.size());

        // Link loss: the connection is cleared and the power button asks for a device again.
        sim.disconnect();
        TestServer.idleUntil(() -> BleCommands.connection == null);
        iot.findViewById(R.id.btn2).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(TestServer.find(prompt.getWindow().getDecorView(), iot.getString(R.string.need_connection)) != null);
    }

    @Test
    public void withoutAConnectionATileAsksForADeviceAndTheListReconnectsTheSavedOne() throws Exception {
        // The remote starts before any MAC is saved, so the MAC saved afterwards is the one the
        // list later reconnects to.
        IotActivity iot = startRemote();
        app.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE).edit().putString("blue_mac", DeviceSim.MAC).commit();
        RecyclerView tiles = iot.findViewById(R.id.recycle1);
        // With no connection, tile 1 opens a dialog; its action starts the list for a result with
        // data "adapter".
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        clickButton("确认");
        Intent request = shadowOf(iot).getNextStartedActivityForResult().intent;
        assertEquals("adapter", request.getStringExtra("data"));

        ActivityController<BLEDeviceListActivity> c = Robolectric.buildActivity(BLEDeviceListActivity.class, request).setup();
        // The list built from that request connects the saved device with no scan or tap. Its
        // result is handed to the remote by hand, because the two activities were built
        // separately.
        TestServer.idleUntil(() -> c.get().isFinishing() && sim.received.size() == 1);
        shadowOf(iot).receiveResult(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        // status(2) also carries temperature 25 at byte 12, so it updates the display the same way
        // status(0) does.
        TestServer.idleUntil(() -> { sim.send(Hex.toHex(sim.status(2))); return text(iot, R.id.txtStatus).equals("25℃"); });

        // A fragment left over when a whole 8500 packet comes is dropped, not parsed as a packet.
        sim.temperature = 20;
        String packet = Hex.toHex(sim.status(0));
        // The first 20 hex digits are 10 of the packet's 20 bytes; the whole packet follows, and
        // the display has to settle on its 20℃.
        sim.send(packet.substring(0, 20));
        sim.send(packet);
        TestServer.idleUntil(() -> text(iot, R.id.txtStatus).equals("20℃"));
        c.destroy();
    }

    @Test
    public void firstLaunchAsksForBluetoothFirstAndForStorageOnlyOnceThatIsAnswered() {
        String[] bluetooth = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        // With both Bluetooth permissions denied, the remote has to request them on start.
        shadowOf((Application) app).denyPermissions(bluetooth);
        IotActivity iot = startRemote();
        ShadowActivity.PermissionsRequest asked = shadowOf(iot).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(bluetooth, asked.requestedPermissions);
        shadowOf((Application) app).grantPermissions(bluetooth);
        iot.onRequestPermissionsResult(1, bluetooth, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Only after the Bluetooth request (code 1) is answered as granted does the next request,
        // with code 10001, appear.
        assertEquals(10001, shadowOf(iot).getLastRequestedPermission().requestCode);
    }

    private IotActivity startRemote() {
        // setup runs create, start and resume; the controller is kept so that tearDown destroys
        // the activity.
        ActivityController<IotActivity> c = Robolectric.buildActivity(IotActivity.class).setup();
        controller = c;
        return c.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Down and up at the same point, 50 ms apart, form a tap with no movement; both events go
     * straight to the view.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Clicks the item of the showing dialog whose text is the given one. */
    private static void clickText(String text) {
        // The found view holds the text; its ancestors are walked up to the QMUI menu item view,
        // and the click is performed on that item.
        View v = TestServer.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!(v instanceof QMUIDialogMenuItemView))
            v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the action of the showing dialog whose text is the given one. */
    private static void clickButton(String text) {
        View v = TestServer.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // Climbs from the matched text to the first ancestor that has a click listener, and clicks
        // that ancestor.
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

}
