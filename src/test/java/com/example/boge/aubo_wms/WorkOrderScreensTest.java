/*
 * Covers the work-order pick, material stock, feed and return screens under Robolectric, each
 * against a WmsServer restarted per test, plus one touch test of SlideRecyclerView. Screens are
 * driven through enter, which types into a field and presses Enter, and settle, which closes any
 * SpotsDialog and idles until a condition holds. Quantities are typed into the QMUIDialog that a
 * label scan opens, through answer. Tests reach into the server's work-order lines with line and
 * lines to set picked, fed or returned amounts before a save. Afterwards they assert on those
 * lines and on label records. errorSounds is static and reassigned in every setUp, so each test
 * counts sounds from its own start.
 */
package com.example.boge.aubo_wms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.boge.OrgInfo;
import com.example.boge.TestServer;
import com.example.boge.util.AppConfig;
import com.example.boge.util.SlideRecyclerView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import berg.bluetooth.boge.R;
import dmax.dialog.SpotsDialog;
import wms.server.WmsServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Work-order pick, stock of a material, feed, return and return detail, each against the warehouse stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderScreensTest {
    private WmsServer server;
    /** The error sounds played since the stand-in was started. */
    static AtomicInteger errorSounds;

    @Before
    public void setUp() throws Exception {
        server = start();
    }

    /** A fresh stand-in, logged in as admin in organisation 100; sounds play as silent media, error sounds counted. */
    static WmsServer start() throws Exception {
        TestServer.logIn();
        errorSounds = TestServer.errorSounds();
        // The returned server is the one tearDown stops.
        return TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickAllocatesLabelsToTheBomAndSaveBooksThem() throws Exception {
        PRDPickMtrlActivity a = Robolectric.setupActivity(PRDPickMtrlActivity.class);
        // The list adapter appears once the order has loaded, and the order sum field reads 15.0.
        enter(a, R.id.txt_workorder, "MO0001", () -> list(a).getAdapter() != null);
        assertEquals("15.0", text(a, R.id.txt_sum));

        enter(a, R.id.txt_barcode, "WL0001", () -> quantityDialog() != null);
        // Answering 4 shows 4.0 in the picked sum and in the first row's txt4; getView is called
        // on the adapter directly, so no layout is needed.
        answer("4");
        assertEquals("4.0", text(a, R.id.txt_sum1));
        assertEquals("4.0", ((TextView) list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.txt4)).getText().toString());

        a.findViewById(R.id.btnsave).performClick();
        settle(() -> list(a).getAdapter() == null);
        assertEquals(4, line("MO0001", 0).getDoubleValue("picked"), 0);
        assertEquals(2, server.label("WL0001").getDoubleValue("qty"), 0);
    }

    @Test
    public void pickRefusesOverLabelRepeatFullLineOffBomUnknownLabelAndOverIssue() throws Exception {
        PRDPickMtrlActivity a = Robolectric.setupActivity(PRDPickMtrlActivity.class);
        // The unknown order is refused by the server with a toast.
        enter(a, R.id.txt_workorder, "MO9999", () -> "请求失败:工单[MO9999]不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Saving with no order loaded is refused on the screen with a toast.
        a.findViewById(R.id.btnsave).performClick();
        assertEquals("请扫描工单", ShadowToast.getTextOfLatestToast());
        enter(a, R.id.txt_workorder, "MO0001", () -> list(a).getAdapter() != null);

        enter(a, R.id.txt_barcode, "WL0001", () -> quantityDialog() != null);
        // 7 is more than WL0001's 6, so the screen refuses it and the dialog stays open; the next
        // answer goes to the same dialog.
        answer("7");
        assertEquals("输入数量大于标签数量7", ShadowToast.getTextOfLatestToast());
        answer("6");
        // A repeat scan is refused on the screen with no request, so the wait condition is simply
        // true.
        enter(a, R.id.txt_barcode, "WL0001", () -> true);
        assertEquals("[WL0001]重复扫码", ShadowToast.getTextOfLatestToast());

        enter(a, R.id.txt_barcode, "WL0002", () -> quantityDialog() != null);
        // After 6 from WL0001 and 8 from WL0002 the picked sum reads 10.0, and the next M001 label
        // is refused because that material's need is already met.
        answer("8");
        assertEquals("10.0", text(a, R.id.txt_sum1));
        enter(a, R.id.txt_barcode, "WL0004", () -> quantityDialog() != null);
        answer("1");
        assertEquals("[M001]已满足数量", ShadowToast.getTextOfLatestToast());
        // Refusals in the dialog leave it showing; it is dismissed by hand, otherwise
        // quantityDialog would still return it and the next scan's wait would pass at once.
        quantityDialog().dismiss();

        enter(a, R.id.txt_barcode, "WL0009", () -> quantityDialog() != null);
        answer("3");
        assertEquals("[M009]不在用料清单", ShadowToast.getTextOfLatestToast());
        quantityDialog().dismiss();

        enter(a, R.id.txt_barcode, "XX01", () -> "请求失败:标签[XX01]不存在".equals(ShadowToast.getTextOfLatestToast()));

        line("MO0001", 0).put("picked", 5);
        a.findViewById(R.id.btnsave).performClick();
        settle(() -> "提交失败:[M001]超过需求数量".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, server.label("WL0001").getDoubleValue("qty"), 0);
        TestServer.idleUntil(() -> errorSounds.get() == 6); // the server's three refusals sound too
    }

    @Test
    public void pickPassesFullLinesForALaterLineOfTheMaterialAndClearTakesTheLabelsBack() throws Exception {
        lines("MO0001").add(((JSONObject) line("MO0001", 0).clone()).fluentPut("qty", 3));
        line("MO0001", 0).put("picked", 10);
        PRDPickMtrlActivity a = Robolectric.setupActivity(PRDPickMtrlActivity.class);
        enter(a, R.id.txt_workorder, "MO0001", () -> list(a).getAdapter() != null);
        enter(a, R.id.txt_barcode, "WL0001", () -> quantityDialog() != null);
        answer("2");
        assertEquals("12.0", text(a, R.id.txt_sum1));

        // The server lines are changed and the order scanned again; the wait holds until the
        // reloaded first item's getPrice shows the new 8.
        line("MO0001", 0).put("picked", 8);
        line("MO0001", 2).put("picked", 3);
        enter(a, R.id.txt_workorder, "MO0001", () -> a.pickModel.getItems().get(0).getPrice() == 8);
        for (int i = 0; i < 2; i++) { // the full last line is passed over; a clear lets the label in again
            enter(a, R.id.txt_barcode, "WL0002", () -> quantityDialog() != null);
            answer("5");
            // An accepted quantity closes the dialog, so quantityDialog returns null. The sum
            // reads 13.0 on both rounds because the clear removed the first round's label.
            assertEquals(null, quantityDialog());
            assertEquals("13.0", text(a, R.id.txt_sum1));
            a.findViewById(R.id.btnclear).performClick();
        }
    }

    @Test
    public void stockOfAMaterialListsItsLabels() throws Exception {
        ActivityController<PRDPickMtrlDetailActivity> c = Robolectric.buildActivity(PRDPickMtrlDetailActivity.class,
                new Intent().putExtra("Code", "M001")).create();
        settle(() -> ((RecyclerView) c.get().findViewById(R.id.listview)).getAdapter() != null);
        RecyclerView rows = c.get().findViewById(R.id.listview);
        // Three labels of M001 with a summary of 19.0.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("19.0", text(c.get(), R.id.txt_summary));
        // The holder is created and bound directly on the adapter, so the row text can be read
        // without laying the list out.
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(row, 0);
        assertEquals("仓位:A-01", ((TextView) row.itemView.findViewById(R.id.txt5)).getText().toString());

        // A second screen with a wrong password is refused at login with one error sound.
        AppConfig.password = "x";
        Robolectric.buildActivity(PRDPickMtrlDetailActivity.class, new Intent().putExtra("Code", "M001")).create();
        settle(() -> "请求失败:用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.idleUntil(() -> errorSounds.get() == 1);
    }

    /** A slide that a parent takes over (a cancel, not a lift) settles the row and ends, as a lift does. */
    @Test
    public void aCancelledSlideSettlesTheRow() {
        Activity a = Robolectric.setupActivity(Activity.class);
        SlideRecyclerView rows = new SlideRecyclerView(a);
        rows.setLayoutManager(new LinearLayoutManager(a));
        rows.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                LinearLayout row = new LinearLayout(a);
                row.addView(new Button(a), 300, 50); // the content, then a 100 px menu
                row.addView(new TextView(a), 100, 50);
                return new RecyclerView.ViewHolder(row) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        // The list is 300 px wide, the same as each row's content, so the 100 px menu starts out
        // of view.
        a.setContentView(rows, new ViewGroup.LayoutParams(300, 500));
        // Idling lets the list lay out its single row before touches are sent.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Down at x 250, then moves to 200 and 180, then a cancel; the events are 500 ms apart.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL};
        int[] xs = {250, 200, 180, 180};
        for (int i = 0; i < actions.length; i++)
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, actions[i], xs[i], 10, 0));
        View row = rows.getChildAt(0);
        // The row has scrolled 250 − 180 = 70 px, following the finger; 70 is more than half of
        // the 100 px menu.
        assertEquals(70, row.getScrollX());
        // The settle runs as an animation: idling a second and calling computeScroll brings the
        // row to its final position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rows.computeScroll();
        assertEquals(100, row.getScrollX()); // past half the menu: it opens
    }

    @Test
    public void feedListsScannedLabelsAndSaveBooksThem() throws Exception {
        PRDFeedMtrlActivity a = Robolectric.setupActivity(PRDFeedMtrlActivity.class);
        // The screen has loaded once feedOrder is set and the bill number field shows the order.
        enter(a, R.id.txt_workorder, "MO0001", () -> a.feedOrder != null && text(a, R.id.txtBillNo).equals("MO0001"));
        enter(a, R.id.txt_barcode, "WL0009", () -> quantityDialog() != null);
        answer("2");
        // Feeding 2 from WL0009 gives one row and a sum of 2.0.
        assertEquals(1, list(a).getAdapter().getCount());
        assertEquals("2.0", text(a, R.id.txt_sum));

        a.findViewById(R.id.btnsave).performClick();
        settle(() -> list(a).getAdapter() == null);
        assertEquals(2, line("MO0001", 2).getDoubleValue("fed"), 0);
        assertEquals(1, server.label("WL0009").getDoubleValue("qty"), 0);
    }

    @Test
    public void feedRefusalsShowTheReasonAndSoundTheError() throws Exception {
        PRDFeedMtrlActivity a = Robolectric.setupActivity(PRDFeedMtrlActivity.class);
        enter(a, R.id.txt_workorder, "MO9999", () -> "请求失败:工单[MO9999]不存在".equals(ShadowToast.getTextOfLatestToast()));
        enter(a, R.id.txt_workorder, "MO0001", () -> text(a, R.id.txtBillNo).equals("MO0001"));
        enter(a, R.id.txt_barcode, "XX01", () -> "请求失败:标签[XX01]不存在".equals(ShadowToast.getTextOfLatestToast()));
        enter(a, R.id.txt_barcode, "WL0009", () -> quantityDialog() != null);
        answer("2");
        // Cutting the server's WL0009 to 1 makes the save refuse the 2 entered; the three sounds
        // are for the order, the label and the save.
        server.label("WL0009").put("qty", 1);
        a.findViewById(R.id.btnsave).performClick();
        settle(() -> "提交失败:标签[WL0009]数量不足".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.idleUntil(() -> errorSounds.get() == 3);
    }

    @Test
    public void feedAddsALabelToOneLineOfItsMaterialAndClearTakesItBack() throws Exception {
        lines("MO0001").add(line("MO0001", 0).clone());
        PRDFeedMtrlActivity a = Robolectric.setupActivity(PRDFeedMtrlActivity.class);
        enter(a, R.id.txt_workorder, "MO0001", () -> text(a, R.id.txtBillNo).equals("MO0001"));
        for (int i = 0; i < 2; i++) {
            enter(a, R.id.txt_barcode, "WL0001", () -> quantityDialog() != null);
            answer("2");
            assertEquals(2, a.feedOrder.getItems().get(0).getPrice(), 0);
            assertEquals(0, a.feedOrder.getItems().get(2).getPrice(), 0);
            a.findViewById(R.id.btnclear).performClick();
        }
    }

    @Test
    public void returnCapsEachLabelAtWhatItIssuedAndSaveBooksEveryLabelIntoStoreAndCell() throws Exception {
        OrgInfo store = new OrgInfo();
        store.setOrgId(100101);
        store.setOrgCode("CK001");
        store.setOrgName("原材料库");
        // orgList is cleared and given this one store, so the store dropdown's first row is CK001.
        AppConfig.orgList.clear();
        AppConfig.orgList.add(store);
        PrdRetStockActivity a = Robolectric.setupActivity(PrdRetStockActivity.class);
        AutoCompleteTextView stores = a.findViewById(R.id.txt_store);
        // The pick is made through the field's own item-click listener, passing the adapter's
        // first row view.
        stores.getOnItemClickListener().onItemClick(null, stores.getAdapter().getView(0, null, null), 0, 0);
        stores.setText("原材料库");
        ((TextView) a.findViewById(R.id.txt_cell)).setText("C-09");
        enter(a, R.id.txt_workorder, "MO9999", () -> "请求失败:工单[MO9999]不存在".equals(ShadowToast.getTextOfLatestToast()));
        enter(a, R.id.txt_workorder, "MO0002", () -> list(a).getAdapter() != null);
        enter(a, R.id.txt_barcode, "XX01", () -> "请求失败:标签[XX01]不存在".equals(ShadowToast.getTextOfLatestToast()));

        enter(a, R.id.txt_barcode, "WL0001", () -> quantityDialog() != null);
        answer("5");
        // 5 is refused for WL0001, and 2 is then accepted in the same dialog.
        assertEquals("输入数量大于标签数量5", ShadowToast.getTextOfLatestToast());
        answer("2");
        enter(a, R.id.txt_barcode, "WL0002", () -> quantityDialog() != null);
        answer("1");
        // 2 from WL0001 plus 1 from WL0002 gives 3.0.
        assertEquals("3.0", text(a, R.id.txt_sum1));
        // The long-click listener is called directly for row 0; it opens the return detail screen
        // with that row's material code.
        list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("com.example.boge.aubo_wms.PrdRetStockDetailActivity", detail.getComponent().getClassName());
        assertEquals("M001", detail.getStringExtra("Code"));

        // With 2 already returned on the server, the 3 pending are refused as over the returnable
        // amount. At 1 the save goes through and returned becomes 1 + 3 = 4.
        line("MO0002", 0).put("returned", 2);
        a.findViewById(R.id.btnsave).performClick();
        settle(() -> "提交失败:[M001]超过可退数量".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.idleUntil(() -> errorSounds.get() == 3); // the server's three refusals
        line("MO0002", 0).put("returned", 1);
        a.findViewById(R.id.btnsave).performClick();
        settle(() -> list(a).getAdapter() == null);
        assertEquals(4, line("MO0002", 0).getDoubleValue("returned"), 0);
        assertEquals("C-09", server.label("WL0001").getString("cell"));
        assertEquals("CK001", server.label("WL0001").getString("store"));
        // WL0001 goes from 6 to 8 and WL0002 from 8 to 9, and WL0001 is moved into CK001 at C-09.
        assertEquals(8, server.label("WL0001").getDoubleValue("qty"), 0);
        assertEquals(9, server.label("WL0002").getDoubleValue("qty"), 0);
        assertEquals(0, server.label("WL0002").getDoubleValue("issued"), 0);
    }

    private JSONObject line(String order, int index) {
        // The line comes from the server's own data, so a put on it changes what the server checks
        // on the next request.
        return lines(order).getJSONObject(index);
    }

    private JSONArray lines(String order) {
        // Finds the order whose billNo matches among workOrder.orders in the server data and
        // returns its lines array.
        return WmsServer.find(server.data.getJSONObject("workOrder").getJSONArray("orders"), "billNo", order)
                .getJSONArray("lines");
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.listview);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the text and presses Enter (a scanner's key-down), then waits for the answer. */
    private static void enter(Activity a, int id, String text, BooleanSupplier done) throws InterruptedException {
        EditText field = a.findViewById(id);
        field.setText(text);
        // Only a key-down is sent, which is enough to start the screen's query.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle(done);
    }

    /** The waiting dialog's endless animation keeps the looper busy: close it, then idle until done. */
    static void settle(BooleanSupplier done) throws InterruptedException {
        // Every shown SpotsDialog is dismissed before idling, because its animation keeps the
        // looper from settling.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SpotsDialog) {
                d.dismiss();
            }
        }
        TestServer.idleUntil(done);
    }

    private static QMUIDialog quantityDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is a QMUIDialog that is still showing; tests use
        // that null to see that an answer closed the dialog.
        return d instanceof QMUIDialog && d.isShowing() ? (QMUIDialog) d : null;
    }

    /** Enters the quantity in the label-quantity dialog and confirms it. */
    private static void answer(String qty) throws InterruptedException {
        View root = quantityDialog().getWindow().getDecorView();
        ((EditText) TestServer.find(root, null)).setText(qty);
        TestServer.find(root, "确定").performClick();
        // Lets the work posted by the confirm click run before the caller reads toasts or sums.
        TestServer.idleUntil(() -> true);
    }

}
