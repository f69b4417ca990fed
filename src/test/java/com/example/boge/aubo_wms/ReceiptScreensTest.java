/*
 * Drives the purchase receipt screen (CGRKActivity) and the outsourced receipt screen
 * (WWRKActivity) under Robolectric against a logged-in WmsServer. setUp copies the stores of
 * organisation 100 from the server's system data into AppConfig.orgList, which fills each screen's
 * store field. scan() fills cell and barcode, presses btnQuery, and idles until a toast or a new
 * row appears. The tests then save and read back each label's received, store and cell fields and
 * the purchase inStocks list. Refusals are checked by toast text together with the running
 * error-sound count.
 */
package com.example.boge.aubo_wms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import berg.bluetooth.boge.R;

import com.alibaba.fastjson.JSONObject;
import com.example.boge.OrgInfo;
import com.example.boge.TestServer;
import com.example.boge.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import wms.server.WmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchase receipt and outsourced receipt against the warehouse stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptScreensTest {
    private WmsServer server;
    /**
     * The error-sound counter from TestServer.errorSounds(); the waits compare against its running
     * total within a test.
     */
    private AtomicInteger errorSounds;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.logIn();
        errorSounds = TestServer.errorSounds();
        // The stores of the organisation, as the main menu loads them.
        AppConfig.orgList = new ArrayList<>();
        // Only stores whose org is 100 are kept. FStockID becomes the id, FNumber the code and
        // FName the name.
        for (Object o : server.data.getJSONObject("system").getJSONArray("stores")) {
            JSONObject s = (JSONObject) o;
            if (s.getIntValue("org") == 100) {
                OrgInfo store = new OrgInfo();
                store.setOrgId(s.getIntValue("FStockID"));
                store.setOrgCode(s.getString("FNumber"));
                store.setOrgName(s.getString("FName"));
                AppConfig.orgList.add(store);
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject label(String barcode) {
        return server.label(barcode);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Before the first scan sets an adapter there is none, and this counts as 0 rows.
     */
    private static int rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * Scans a cell and a label, then idles until the answer is shown: a toast, or the new row with the barcode field
     * cleared (the row is added on the request's thread, the screen is updated after on the main thread).
     */
    private static void scan(Activity activity, String cell, String barcode) throws Exception {
        ((EditText) activity.findViewById(R.id.txt_cell)).setText(cell);
        ((EditText) activity.findViewById(R.id.txt_barcode)).setText(barcode);
        // The row count is taken and the toast cleared before the click, so a toast or row from an
        // earlier scan cannot end the wait. For example, with before at 1 the wait runs until
        // there are 2 rows.
        int before = rows(activity);
        ShadowToast.reset();
        activity.findViewById(R.id.btnQuery).performClick();
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null
                || (rows(activity) != before && text(activity, R.id.txt_barcode).isEmpty()));
    }

    /** Clicks the view showing this text (a dialog's action). */
    private static boolean click(View view, String label) {
        // Searches depth first and returns performClick()'s result. A true result stops the
        // search, and false means no TextView in the tree carries that label. Buttons match too,
        // being TextViews.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void purchaseReceiptBooksTheScannedLabelsIntoTheStore() throws Exception {
        CGRKActivity activity = Robolectric.setupActivity(CGRKActivity.class);
        activity.progressDialog = new AlertDialog.Builder(activity).create();
        // The store field starts on 原材料库 from the seeded org list.
        assertEquals("原材料库", text(activity, R.id.txt_store));
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // The create listener collects the shadow of every MediaPlayer created, one per scan.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        scan(activity, "A-01", "CG0001");
        scan(activity, "A-02", "CG0002");
        assertEquals(2, rows(activity));
        // Each scan's sound is released once it has played.
        TestServer.idleUntil(() -> players.size() == 2);
        // The main looper's clock is advanced by one second so playback can finish before the
        // players' states are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        players.forEach(p -> assertEquals(ShadowMediaPlayer.State.END, p.getState()));
        // The bill and supplier come from the scanned labels, and text_money sums them: 3.5 for
        // CG0001 and CG0002.
        assertEquals("SL2401001", text(activity, R.id.txt_bill));
        assertEquals("华东五金有限公司", text(activity, R.id.txt_sup));
        assertEquals("3.5", text(activity, R.id.text_money));

        activity.findViewById(R.id.btnsave).performClick();
        // A successful save empties activity.items, after which the bill field is blank and the
        // money reads 0.0.
        TestServer.idleUntil(() -> activity.items.isEmpty());
        assertEquals("", text(activity, R.id.txt_bill));
        assertEquals("0.0", text(activity, R.id.text_money));
        // CG0002 is now received and booked into store CK001 at cell A-02, the cell typed with its
        // own scan.
        assertTrue(label("CG0002").getBooleanValue("received"));
        assertEquals("CK001", label("CG0002").getString("store"));
        assertEquals("A-02", label("CG0002").getString("cell"));
        assertEquals("SL2401001", server.data.getJSONObject("purchase").getJSONArray("inStocks").getJSONObject(0).getString("bill"));
    }

    @Test
    public void purchaseReceiptRefusesRepeatsOtherBillsAndUnknownLabelsAndDeletesRows() throws Exception {
        CGRKActivity activity = Robolectric.setupActivity(CGRKActivity.class);
        activity.progressDialog = new AlertDialog.Builder(activity).create();
        scan(activity, "A-01", "CG0001");
        // The third scan repeats CG0001, CG0003 belongs to another bill, and XX9999 is unknown.
        // Each is refused with its own toast and error sound, and the list keeps 2 rows.
        scan(activity, "A-01", "CG0002");
        scan(activity, "A-01", "CG0001");
        assertEquals("[CG0001]重复扫码", ShadowToast.getTextOfLatestToast());
        scan(activity, "A-01", "CG0003");
        assertEquals("[CG0003]收料单号不一直", ShadowToast.getTextOfLatestToast());
        scan(activity, "A-01", "XX9999");
        assertEquals("请求失败:条码[XX9999]不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(activity));
        TestServer.idleUntil(() -> errorSounds.get() == 3);

        ListView list = (ListView) activity.findViewById(R.id.listview);
        // A long-press on position 1 (CG0002) is passed a null view. It opens a dialog whose 确认
        // action deletes that row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), "确认");
        assertEquals(1, rows(activity));
        // Only CG0001 remains, so the money drops from 3.5 to 1.5. CG0002 accounted for 2.0 of it.
        assertEquals("1.5", text(activity, R.id.text_money));
    }

    @Test
    public void receiptSaveOfALabelAlreadyReceivedIsRefusedAndKeepsTheList() throws Exception {
        CGRKActivity activity = Robolectric.setupActivity(CGRKActivity.class);
        activity.progressDialog = new AlertDialog.Builder(activity).create();
        scan(activity, "A-01", "CG0001");
        // The label is marked received on the server after the scan, so the save is refused and
        // the row is kept for a retry.
        label("CG0001").put("received", true);
        ShadowToast.reset();
        activity.findViewById(R.id.btnsave).performClick();
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null && errorSounds.get() == 1);
        assertEquals("提交失败:条码[CG0001]已入库", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(activity));
    }

    @Test
    public void outsourcedReceiptBooksIntoTheOutsourcedStore() throws Exception {
        WWRKActivity activity = Robolectric.setupActivity(WWRKActivity.class);
        // The outsourced screen's dialog field is loadingDialog, and its store field starts on
        // 委外半成品库.
        activity.loadingDialog = new AlertDialog.Builder(activity).create();
        assertEquals("委外半成品库", text(activity, R.id.txt_store));
        scan(activity, "W-01", "WW0001");
        assertEquals("WW2401001", text(activity, R.id.txt_bill));

        activity.findViewById(R.id.btnsave).performClick();
        // This screen's list field is scannedItems, and it empties on a successful save.
        TestServer.idleUntil(() -> activity.scannedItems.isEmpty());
        // The label is booked into store CK004 at the scanned cell W-01.
        assertEquals("CK004", label("WW0001").getString("store"));
        assertEquals("W-01", label("WW0001").getString("cell"));
    }

    @Test
    public void outsourcedReceiptRefusalsShowTheirMessageAndSoundAndTheScreenGoesOn() throws Exception {
        WWRKActivity activity = Robolectric.setupActivity(WWRKActivity.class);
        activity.loadingDialog = new AlertDialog.Builder(activity).create();
        // An unknown label gives the first error sound, and the screen still accepts WW0001 after
        // it.
        scan(activity, "W-01", "XX9999");
        assertEquals("请求失败:条码[XX9999]不存在", ShadowToast.getTextOfLatestToast());
        TestServer.idleUntil(() -> errorSounds.get() == 1);
        scan(activity, "W-01", "WW0001");
        assertEquals(1, rows(activity));

        // The label is marked received on the server, so the save is refused with the second error
        // sound and the row stays.
        label("WW0001").put("received", true);
        ShadowToast.reset();
        activity.findViewById(R.id.btnsave).performClick();
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null && errorSounds.get() == 2);
        assertEquals("提交失败:条码[WW0001]已入库", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(activity));
    }
}
