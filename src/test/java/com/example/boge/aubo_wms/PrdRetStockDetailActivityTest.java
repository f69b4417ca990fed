/*
 * Checks the return detail screen, PrdRetStockDetailActivity, which is given Code, Barcode and
 * WorkOrder extras and lists that line's returns from the server. It also checks the refusals
 * shown by it and by PrdRetStockDetail1Activity's print button. Server start, looper settling,
 * list and text lookup, and the error-sound counter all come from WorkOrderScreensTest, so their
 * counts carry that class's state. The store column is resolved through the static
 * AppConfig.orgList, which the first test seeds with a single store.
 */
package com.example.boge.aubo_wms;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.boge.OrgInfo;
import com.example.boge.TestServer;
import com.example.boge.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import berg.bluetooth.boge.R;
import wms.server.WmsServer;

import static com.example.boge.aubo_wms.WorkOrderScreensTest.list;
import static com.example.boge.aubo_wms.WorkOrderScreensTest.settle;
import static com.example.boge.aubo_wms.WorkOrderScreensTest.text;
import static org.junit.Assert.assertEquals;

/** The return detail (opened by a long-press on a return line) lists the line's returns from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrdRetStockDetailActivityTest {
    private WmsServer server;

    @Before
    public void setUp() throws Exception {
        // The server comes from WorkOrderScreensTest.start(), which also performs its setup,
        // instead of TestServer.start() directly.
        server = WorkOrderScreensTest.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheReturnsOfTheLine() throws Exception {
        // One store with id 100101 is seeded, and the row's txt3 is expected to show its name.
        OrgInfo store = new OrgInfo();
        store.setOrgId(100101);
        store.setOrgName("原材料库");
        AppConfig.orgList.clear();
        AppConfig.orgList.add(store);
        Intent intent = new Intent().putExtra("Code", "M001").putExtra("Barcode", "MO0002").putExtra("WorkOrder", "MO0002");
        // create() alone is enough for the list to load; the activity is never resumed.
        ActivityController<PrdRetStockDetailActivity> c = Robolectric.buildActivity(PrdRetStockDetailActivity.class, intent).create();
        settle(() -> list(c.get()).getAdapter() != null);
        View row = list(c.get()).getAdapter().getView(0, null, list(c.get()));
        assertEquals("WL0002", ((TextView) row.findViewById(R.id.txt1)).getText().toString());
        assertEquals("原材料库", ((TextView) row.findViewById(R.id.txt3)).getText().toString());
        // txt_sum1 totals the listed returns, 1.0 for this line.
        assertEquals("1.0", text(c.get(), R.id.txt_sum1));

        // putExtra changes the same Intent, so only Code differs here. M002 has no returns and
        // gets the 未查询到记录 toast.
        Robolectric.buildActivity(PrdRetStockDetailActivity.class, intent.putExtra("Code", "M002")).create();
        settle(() -> "未查询到记录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusalsAndANetworkFailureShowTheReasonAndSoundTheError() throws Exception {
        // Pressing print on PrdRetStockDetail1Activity for unknown label XX01 is refused by the
        // server.
        Robolectric.buildActivity(PrdRetStockDetail1Activity.class, new Intent().putExtra("BARCODE", "XX01")).setup()
                .get().findViewById(R.id.btnPrint).performClick();
        settle(() -> "请求失败:标签[XX01]不存在".equals(ShadowToast.getTextOfLatestToast()));
        Intent intent = new Intent().putExtra("Code", "M001").putExtra("Barcode", "MO9999");
        Robolectric.buildActivity(PrdRetStockDetailActivity.class, intent).create();
        settle(() -> "请求失败:工单不存在".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped, the third request cannot connect, and its toast starts with the
        // connection failure text.
        server.stop();
        Robolectric.buildActivity(PrdRetStockDetailActivity.class, intent).create();
        settle(() -> ShadowToast.getTextOfLatestToast().startsWith("请求失败:Failed to connect"));
        // Three refusals (unknown label, unknown order, connection failure) should give exactly
        // three error sounds.
        TestServer.idleUntil(() -> WorkOrderScreensTest.errorSounds.get() == 3);
    }
}
