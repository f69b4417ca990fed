/*
 * Drives the direct transfer, shelf-down and real-time stock screens under Robolectric against a
 * WmsServer started for each test, then checks both what the screens show and the label records
 * the server keeps. Each test scans a barcode through scan and idles the looper until the screen
 * reacts. After a save it reads the label back from the server to confirm the booking. Refusals go
 * through refused, which waits for the latest toast and for the running count of error sounds
 * together, so the expected count grows by one with each refusal in a test.
 */
package com.example.boge.aubo_wms;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import java.util.concurrent.atomic.AtomicInteger;

import wms.server.WmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Direct transfer, shelf-down and real-time stock against the warehouse stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransferScreensTest {
    private WmsServer server;
    /**
     * Counter obtained from TestServer in setUp; refused compares it with the number of refusals a
     * test has caused so far.
     */
    private AtomicInteger errorSounds;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.logIn();
        errorSounds = TestServer.errorSounds();
    }

    @After
    public void tearDown() {
        // Stopping the server in tearDown lets the next setUp start its own, so each test begins
        // from the server's starting labels.
        server.stop();
    }

    private JSONObject label(String barcode) {
        // The returned object is the record the server answers from, so a test can put into it to
        // change the outcome of the screen's next request.
        return server.label(barcode);
    }

    /** Scans a label; the screen's waiting dialog is a plain one so that the looper can idle. */
    private static void scan(android.app.Activity activity, int input, String barcode) {
        ((EditText) activity.findViewById(input)).setText(barcode);
        // The query goes out on this click and its answer comes back later, so every caller idles
        // afterwards rather than asserting straight away.
        activity.findViewById(R.id.btnQuery).performClick();
    }

    /** Waits for the refusal's toast and the error sound that follows it (the sounds so far). */
    private void refused(String toast, int sounds) throws Exception {
        // Checking the toast alone could pass before the sound is counted; sounds is cumulative,
        // so a test's second refusal waits for 2.
        TestServer.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && errorSounds.get() == sounds);
    }

    /** The direct transfer screen with the target store CK003 chosen. */
    private static DirectAllocateActivity openTransfer() {
        // setupActivity takes the screen through create, start and resume before the store is
        // picked.
        final DirectAllocateActivity activity = Robolectric.setupActivity(DirectAllocateActivity.class);
        // While a request is out the screen shows loadingDialog; a bare AlertDialog in its place
        // lets idleUntil drain the looper.
        activity.loadingDialog = new AlertDialog.Builder(activity).create();
        OrgInfo store = new OrgInfo();
        store.setOrgCode("CK003");
        // The chosen store travels as the tag of a bare View, and the field's own item-click
        // listener is called directly, as a dropdown pick would call it, with no adapter involved.
        View picked = new View(activity);
        picked.setTag(store);
        AutoCompleteTextView storeInput = (AutoCompleteTextView) activity.findViewById(R.id.txt_store);
        storeInput.setText("成品库");
        storeInput.getOnItemClickListener().onItemClick(null, picked, 0, 0);
        return activity;
    }

    @Test
    public void directTransferMovesPartOfALabelToTheTargetStore() throws Exception {
        final DirectAllocateActivity activity = openTransfer();
        scan(activity, R.id.txt_barcode, "T0001");
        // The confirm dialog is only created once the server has answered the scan, so the test
        // waits for it to exist and be showing.
        TestServer.idleUntil(() -> activity.confirmDialog != null && activity.confirmDialog.isShowing());
        EditText qty = (EditText) activity.confirmDialog.findViewById(R.id.txt_qty);
        qty.setText("500");
        activity.confirmDialog.findViewById(R.id.yes).performClick();
        assertEquals("输入数量大于标签数量500.0", ShadowToast.getTextOfLatestToast());
        // The 500 entry is refused in the dialog, so nothing reaches labelList.
        assertEquals(0, activity.labelList.size());
        qty.setText("30");
        activity.confirmDialog.findViewById(R.id.yes).performClick();
        // 30 is accepted and becomes the single row of the list.
        assertEquals(1, activity.listView.getAdapter().getCount());

        activity.findViewById(R.id.btnsave).performClick();
        // A successful save empties labelList; the server then holds 100 − 30 = 70 on T0001 and
        // the 30 under T0001-3 in CK003.
        TestServer.idleUntil(() -> activity.labelList.isEmpty());
        assertEquals(70, label("T0001").getDoubleValue("qty"), 0);
        JSONObject moved = label("T0001-3");
        assertEquals(30, moved.getDoubleValue("qty"), 0);
        assertEquals("CK003", moved.getString("store"));
    }

    @Test
    public void directTransferShowsARefusedLabelAndARefusedSaveWithTheErrorSound() throws Exception {
        final DirectAllocateActivity activity = openTransfer();
        scan(activity, R.id.txt_barcode, "XX9999");
        // The unknown barcode is the first refusal, so the wait is for one error sound.
        refused("请求失败:标签不存在", 1);
        scan(activity, R.id.txt_barcode, "T0001");
        TestServer.idleUntil(() -> activity.confirmDialog != null && activity.confirmDialog.isShowing());
        ((EditText) activity.confirmDialog.findViewById(R.id.txt_qty)).setText("30");
        activity.confirmDialog.findViewById(R.id.yes).performClick();

        // Shrinking the server's T0001 to 10 after 30 were accepted makes the save fail on the
        // server's side.
        label("T0001").put("qty", 10);
        activity.findViewById(R.id.btnsave).performClick();
        refused("提交失败:[T0001]数量大于标签数量", 2);
        // After a refused save the row stays in labelList, so the user can retry.
        assertEquals(1, activity.labelList.size());
    }

    @Test
    public void shelfDownTakesTheScannedLabelsOffTheirCells() throws Exception {
        final ShelfDwnActivity activity = Robolectric.setupActivity(ShelfDwnActivity.class);
        activity.loadingDialog = new AlertDialog.Builder(activity).create();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        scan(activity, R.id.txt_barcode, "T0002");
        // The list's adapter is only set once the first label has arrived, so the wait checks for
        // null before reading the count.
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        activity.findViewById(R.id.btnsave).performClick();
        // A successful save drops the adapter to null, and the server stores the label's cell as
        // an empty string.
        TestServer.idleUntil(() -> list.getAdapter() == null);
        assertEquals("", label("T0002").getString("cell"));
    }

    @Test
    public void shelfDownShowsARefusedLabelAndARefusedSaveWithTheErrorSound() throws Exception {
        final ShelfDwnActivity activity = Robolectric.setupActivity(ShelfDwnActivity.class);
        activity.loadingDialog = new AlertDialog.Builder(activity).create();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        scan(activity, R.id.txt_barcode, "XX9999");
        refused("请求失败:标签不存在", 1);
        scan(activity, R.id.txt_barcode, "T0002");
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // Emptying the cell on the server before saving makes the server see T0002 as already off
        // its shelf.
        label("T0002").put("cell", "");
        activity.findViewById(R.id.btnsave).performClick();
        refused("提交失败:[T0002]标签已下架", 2);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void realTimeStockListsAMaterialAndOpensTheLabelOfARow() throws Exception {
        final StockInventoryActivity activity = Robolectric.setupActivity(StockInventoryActivity.class);
        activity.loadingDialog = new AlertDialog.Builder(activity).create();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.listview);
        // A wrong password makes the stock query fail at login, giving the first error sound;
        // putting 123456 back lets the same scan succeed.
        AppConfig.password = "changed";
        scan(activity, R.id.txt_code, "M-1001");
        TestServer.idleUntil(() -> "请求失败:用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()) && errorSounds.get() == 1);
        AppConfig.password = "123456";
        scan(activity, R.id.txt_code, "M-1001");
        TestServer.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        // Measuring and laying out at 480 by 800 creates the row views, so getChildAt(1) returns
        // the second row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("仓位:A-02", ((TextView) list.getChildAt(1).findViewById(R.id.txt5)).getText().toString());
        list.getChildAt(1).performLongClick();
        // Robolectric records the started intent instead of opening the detail screen, so the
        // barcode and quantity extras can be read from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.boge.aubo_wms.StockInventoryDetailActivity", intent.getComponent().getClassName());
        assertEquals("T0002", intent.getStringExtra("BARCODE"));
        assertEquals(50, intent.getDoubleExtra("Qty", 0), 0);
    }
}
