package com.example.boge.aubo_wms;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.example.boge.OrgInfo;
import com.example.boge.aubo_wms.model.Product;
import com.example.boge.printer.BluetoothDeviceList;
import com.example.boge.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import berg.bluetooth.boge.R;
import wms.server.WmsServer;

import static com.example.boge.aubo_wms.WorkOrderScreensTest.list;
import static com.example.boge.aubo_wms.WorkOrderScreensTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The label printer is a paired Bluetooth device: the test reads what the app writes to its SPP socket and answers.
 * Native graphics, so that the label's text is really drawn into the bitmap a job carries (legacy draws nothing).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelPrinterTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private WmsServer server;
    private BluetoothSocket socket;

    @Before
    public void setUp() throws Exception {
        server = WorkOrderScreensTest.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(ADDRESS);
        shadowOf(printer).setName("Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theReturnDetailsBluetoothButtonConnectsThePrinter() throws Exception {
        ImageButton icon = openReturnDetail().findViewById(R.id.conBluttooth);
        answerProbe("\u001Bh");
        connected(icon);
    }

    @Test
    public void theReturnLabelIsSubmittedAndPrintedInCpcl() throws Exception {
        PrdRetStockDetailActivity detail = openReturnDetail();
        answerProbe("\u001Bh");
        connected(detail.findViewById(R.id.conBluttooth));
        ListView rows = list(detail);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        PrdRetStockDetail1Activity label = Robolectric.buildActivity(PrdRetStockDetail1Activity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertTrue(WorkOrderScreensTest.text(label, R.id.txt_label).contains("WL0002"));

        label.findViewById(R.id.btnPrint).performClick();
        String job = readUntil("PRINT\r\n");
        assertTrue(job.contains("! 0 200 200 1500 1\r\nCG 70 "));
        assertInk(job, "CG (\\d+) (\\d+) \\d+ \\d+ ", false);
        assertEquals(1, server.label("WL0002").getIntValue("printed"));
    }

    @Test
    public void theStockLabelIsPrintedInTsc() throws Exception {
        Intent extras = new Intent().putExtra("BARCODE", "T0002").putExtra("NAME", "螺丝").putExtra("Qty", 50.0);
        StockInventoryDetailActivity label = Robolectric.buildActivity(StockInventoryDetailActivity.class, extras)
                .setup().get();
        connect(label);
        answerProbe("\u001B!?");
        connected(label.findViewById(R.id.conBluttooth));

        label.findViewById(R.id.btnPrint).performClick();
        String job = readUntil("PRINT 1\r\n");
        assertTrue(job.contains("SIZE 80 mm,60 mm\r\nCLS\r\nGAP 3 mm,0 mm\r\nBITMAP 30,20,72,"));
        assertInk(job, "BITMAP \\d+,\\d+,(\\d+),(\\d+),0,", true);
        assertTrue(job.contains("QRCODE 500,50,L,4,A,0,\"T0002-01\"\r\n"));
        settle(() -> "已打印".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theStockLabelIsPrintedInEsc() throws Exception {
        StockInventoryDetailActivity label = Robolectric.buildActivity(StockInventoryDetailActivity.class,
                new Intent().putExtra("BARCODE", "T0002")).setup().get();
        connect(label);
        answerProbe("\u0010\u0004\u0002");
        connected(label.findViewById(R.id.conBluttooth));

        label.findViewById(R.id.btnPrint).performClick();
        String header = "\u001B@\u001B@\u001Dv0\u0000F\u0000"; // initialised twice, a raster 70 bytes (560 dots) wide
        String job = readUntil(header);
        int at = job.indexOf(header) + header.length() + 2; // the rows follow the height (yL yH)
        int height = job.charAt(at - 2) | job.charAt(at - 1) << 8;
        assertInk(readUntil(header, at + 70 * height), at, 70 * height, false);
        // ESC answered, so the probe chain ends and its timer thread with it.
        settle(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("ThreadFactoryBuilder_Timer")));
    }

    @Test
    public void thePickerSaysSoWhenScanIsTappedWithBluetoothDeclined() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothDeviceList picker = Robolectric.setupActivity(BluetoothDeviceList.class);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        picker.findViewById(R.id.btBluetoothScan).performClick();
        assertEquals(picker.getString(R.string.bluetooth_is_not_enabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePickerSaysSoWhenAScanFindsNothing() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        BluetoothDeviceList picker = Robolectric.setupActivity(BluetoothDeviceList.class);
        picker.findViewById(R.id.btBluetoothScan).performClick();
        picker.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView devices = picker.findViewById(R.id.lvPairedDevices);
        assertEquals(picker.getString(R.string.none_bluetooth_device_found),
                devices.getAdapter().getItem(devices.getCount() - 1));
    }

    /** A return detail with its lines loaded, connected through its Bluetooth button (not yet answered). */
    private PrdRetStockDetailActivity openReturnDetail() throws Exception {
        OrgInfo store = new OrgInfo();
        store.setOrgId(100101);
        store.setOrgName("原材料库");
        AppConfig.orgList.clear();
        AppConfig.orgList.add(store);
        Product product = new Product();
        product.setCode("M001");
        Intent intent = new Intent().putExtra("Code", "M001").putExtra("Barcode", "MO0002")
                .putExtra("WorkOrder", "MO0002").putExtra("entity", product);
        PrdRetStockDetailActivity detail = Robolectric.buildActivity(PrdRetStockDetailActivity.class, intent).setup().get();
        settle(() -> list(detail).getAdapter() != null);
        connect(detail);
        // The pool thread sets the icon itself right after connect() (on a device that call throws and
        // is swallowed): undo it, so that only the "connected" broadcast can show the connection.
        ImageButton icon = detail.findViewById(R.id.conBluttooth);
        connected(icon);
        icon.setImageResource(R.drawable.bluttooth);
        return detail;
    }

    /** Taps the Bluetooth button, picks the paired printer in the list and hands the choice back. */
    private static void connect(Activity screen) {
        screen.findViewById(R.id.conBluttooth).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        BluetoothDeviceList picker = Robolectric.buildActivity(BluetoothDeviceList.class, request.intent).setup().get();
        ListView devices = picker.findViewById(R.id.lvPairedDevices);
        devices.performItemClick(devices.getAdapter().getView(1, null, devices), 1, 1);
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits until the screen's printer icon shows the connection. */
    private static void connected(ImageButton icon) throws InterruptedException {
        settle(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.bluttooth_inline);
    }

    /** Waits for the language probe the printer speaks, then answers it with a status byte. */
    private void answerProbe(String probe) throws Exception {
        readUntil(probe);
        shadowOf(socket).getInputStreamFeeder().write(0);
        shadowOf(socket).getInputStreamFeeder().flush();
    }

    /** Fails unless the raster after the header (its groups: width in bytes, height) has a black dot. */
    private static void assertInk(String job, String header, boolean blackIsZero) {
        Matcher m = Pattern.compile(header).matcher(job);
        assertTrue("no " + header, m.find());
        assertInk(job, m.end(), Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2)), blackIsZero);
    }

    /** Fails unless the raster's bytes hold a black dot: a 0 bit in TSC's BITMAP, a 1 bit in CPCL's CG and ESC's GS v 0. */
    private static void assertInk(String job, int from, int bytes, boolean blackIsZero) {
        char white = blackIsZero ? (char) 0xFF : 0;
        assertTrue("the label is blank", job.substring(from, from + bytes).chars().anyMatch(c -> c != white));
    }

    private String readUntil(String text) throws Exception {
        return readUntil(text, 0);
    }

    /** Reads what the app sent to the printer until the text appears and length bytes came; fails after 15 s. */
    private String readUntil(String text, int length) throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        long end = System.currentTimeMillis() + 15_000;
        while (!printed.toString("ISO-8859-1").contains(text) || printed.size() < length) {
            assertTrue("printer got no " + text, System.currentTimeMillis() < end);
            byte[] buffer = new byte[4096];
            int n = sink.available() > 0 ? sink.read(buffer) : 0;
            printed.write(buffer, 0, n);
            synchronized (sink) {
                sink.notifyAll(); // the pipe's writer waits up to a second for room unless woken
            }
            Thread.sleep(n > 0 ? 0 : 20);
        }
        return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
