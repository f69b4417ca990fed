/*
 * Drives the purchase return, other outbound, stocktaking and quality inspection screens under
 * Robolectric against a WmsServer that is started and logged into before each test. A typical test
 * types a code and presses Enter through enter(), then idles until the asynchronous answer
 * appears: a list adapter, a toast, or a rise in the error-sound count. It answers the QMUIDialog
 * quantity prompt through confirm(), presses save, and checks what was booked by reading the
 * server's in-memory JSON through misc() or server.label(). The error-sound counter is not reset
 * between steps, so each wait names the running total it expects.
 */
package com.example.boge.aubo_wms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import berg.bluetooth.boge.R;

import com.alibaba.fastjson.JSONObject;
import com.example.boge.MainActivity;
import com.example.boge.TestServer;
import com.example.boge.util.AppConfig;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import wms.server.WmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchase return, other outbound, stocktaking and quality inspection against the warehouse stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {
    /**
     * A fresh server for each test. Its data object is what the screens book into and what the
     * assertions read back.
     */
    private WmsServer server;
    /**
     * Counter taken from TestServer.errorSounds(). Within one test the waits compare against its
     * running total, so the second refusal waits for 2.
     */
    private AtomicInteger errorSounds;

    @Before
    public void setUp() throws Exception {
        // The order is start, then log in, then take the sound counter. Every test here relies on
        // all three.
        server = TestServer.start();
        TestServer.logIn();
        errorSounds = TestServer.errorSounds();
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so each is stopped here.
        server.stop();
    }

    /**
     * Returns entry index of the named array under data's "misc" object; for example
     * misc("returnApps", 0) is the first return application. fastjson's getJSONObject yields null
     * for a missing key, so a wrong list name fails with a NullPointerException here.
     */
    private JSONObject misc(String list, int index) {
        return server.data.getJSONObject("misc").getJSONArray(list).getJSONObject(index);
    }

    /**
     * Only an ACTION_DOWN Enter event is dispatched, with no ACTION_UP. The screens start their
     * lookup on that single event.
     */
    private static void enter(EditText edit, String text) {
        edit.setText(text);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Waits for a new quantity dialog, types the amount and presses 确定. */
    private static Dialog confirm(Dialog before, String amount) throws InterruptedException {
        // The latest dialog must be a QMUIDialog and must differ from before. Callers pass null
        // for the first prompt, or the previous dialog when that one could still be the latest, so
        // the wait cannot end on a stale dialog.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof QMUIDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) TestServer.find(dialog.getWindow().getDecorView(), null)).setText(amount);
        // The dialog is returned so a caller can retype into it after a refusal, or pass it as
        // before to the next confirm().
        TestServer.find(dialog.getWindow().getDecorView(), "确定").performClick();
        return dialog;
    }


    /**
     * The latest toast stays current until another replaces it. For that reason the waits below
     * pair a toast text with an error-sound count instead of checking the text alone.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void purchaseReturnBooksTheScannedAmountAgainstTheApplication() throws Exception {
        MRBActivity a = Robolectric.buildActivity(MRBActivity.class).setup().get();
        // Each screen test swaps the screen's progress or loading dialog field for a plain
        // AlertDialog built on the activity, right after setup and before any request is made.
        a.progressDialog = new AlertDialog.Builder(a).create();
        ListView list = a.findViewById(R.id.listview);
        enter(a.findViewById(R.id.txt_workorder), "MR0001");
        // The adapter is set only once application MR0001 has loaded, and txt_sum then shows its
        // total of 38.0.
        TestServer.idleUntil(() -> list.getAdapter() != null);
        assertEquals("38.0", ((TextView) a.findViewById(R.id.txt_sum)).getText().toString());

        enter(a.findViewById(R.id.txt_barcode), "MR-L001");
        // Label MR-L001 is confirmed with 5, so the scanned total in txt_sum1 becomes 5.0.
        confirm(null, "5");
        assertEquals("5.0", ((TextView) a.findViewById(R.id.txt_sum1)).getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        // The scanned line's row turns green and shows its material name.
        assertEquals(Color.GREEN, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals("钢板", ((TextView) row.findViewById(R.id.txt1)).getText().toString());
        // A long-press on row 0 starts an activity whose Code extra is the line's material, M1001.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        assertEquals("M1001", shadowOf(a).getNextStartedActivity().getStringExtra("Code"));

        a.findViewById(R.id.btnsave).performClick();
        // A successful save clears the list adapter, which marks that the save has finished.
        TestServer.idleUntil(() -> list.getAdapter() == null);
        // The 5 booked shows up as the line's discount, and the line's stock reads 95 afterwards.
        assertEquals(5.0, misc("returnApps", 0).getJSONArray("lines").getJSONObject(0).getDoubleValue("discount"), 0);
        assertEquals(95.0, misc("returnApps", 0).getJSONArray("lines").getJSONObject(0).getDoubleValue("stock"), 0);
    }

    @Test
    public void purchaseReturnRefusesOtherMaterialsMetLinesRepeatsAndTooMuch() throws Exception {
        MRBActivity a = Robolectric.buildActivity(MRBActivity.class).setup().get();
        a.progressDialog = new AlertDialog.Builder(a).create();
        EditText barcode = a.findViewById(R.id.txt_barcode);
        enter(a.findViewById(R.id.txt_workorder), "MR9999");
        // The unknown application gives a failure toast and the first error sound.
        TestServer.idleUntil(() -> "请求失败:退料申请单不存在".equals(toast()) && errorSounds.get() == 1);
        // Saving with no application loaded is refused locally with 请扫描工单.
        a.findViewById(R.id.btnsave).performClick();
        assertEquals("请扫描工单", toast());
        enter(a.findViewById(R.id.txt_workorder), "MR0001");
        TestServer.idleUntil(() -> ((ListView) a.findViewById(R.id.listview)).getAdapter() != null);

        enter(barcode, "MR-L001");
        // 11 is more than label MR-L001 holds, so the prompt refuses it. The same dialog is then
        // retyped with 10.
        Dialog dialog = confirm(null, "11");
        assertEquals("输入数量大于标签数量11", toast());
        ((EditText) TestServer.find(dialog.getWindow().getDecorView(), null)).setText("10");
        TestServer.find(dialog.getWindow().getDecorView(), "确定").performClick();
        // After 10 is confirmed, txt_sum1 reads 8.0, not 10.0.
        assertEquals("8.0", ((TextView) a.findViewById(R.id.txt_sum1)).getText().toString());

        enter(barcode, "MR-L001");
        // A repeated barcode is refused at scan time, before any quantity prompt opens.
        assertEquals("[MR-L001]重复扫码", toast());
        enter(barcode, "MR-L003");
        dialog = confirm(dialog, "5");
        // MR-L003's material M1009 is not on the application, and the refusal comes only after the
        // amount is confirmed.
        assertEquals("[M1009]不在用料清单", toast());
        // The refused dialog is dismissed, and the label's material is changed on the server to
        // M1001 before the rescan.
        dialog.dismiss();
        server.label("MR-L003").put("material", "M1001");
        enter(barcode, "MR-L003");
        confirm(dialog, "5");
        // M1001's line is already met, so the rescan is refused and the scanned total stays at
        // 8.0.
        assertEquals("[M1001]已满足数量", toast());
        assertEquals("8.0", ((TextView) a.findViewById(R.id.txt_sum1)).getText().toString());
    }

    /** The master data (departments, issue types, projects, employees) as the main menu loads it. */
    private static void loadMasterData() throws InterruptedException {
        // The AppConfig lists are static. Emptying them makes the wait below pass only once
        // MainActivity has refilled all four, not on entries left by an earlier test in the same
        // JVM.
        AppConfig.departments = new ArrayList<>();
        AppConfig.materialTypes = new ArrayList<>();
        AppConfig.projects = new ArrayList<>();
        AppConfig.employees = new ArrayList<>();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.idleUntil(() -> AppConfig.departments.size() > 0 && AppConfig.materialTypes.size() > 0
                && AppConfig.projects.size() > 0 && AppConfig.employees.size() > 0);
    }

    /** Picks the first entry of a master-data picker as a tap on its drop-down row does. */
    private static void pick(AutoCompleteTextView view) {
        // Builds the drop-down row with a null parent and casts it to TextView. It copies the
        // row's text into the field, then calls the item-click listener for position 0 with a null
        // parent view.
        View row = view.getAdapter().getView(0, null, null);
        view.setText(((TextView) row).getText());
        view.getOnItemClickListener().onItemClick(null, row, 0, 0);
    }

    @Test
    public void otherOutboundIssuesTheLabelsWithTheChosenDepartmentTypeAndEmployee() throws Exception {
        loadMasterData();
        STKMisDeliveryActivity a = Robolectric.buildActivity(STKMisDeliveryActivity.class).setup().get();
        a.progressDialog = new AlertDialog.Builder(a).create();
        // Save checks the pickers in order (department, issue type, employee), and each missing
        // one is named by its own toast.
        a.findViewById(R.id.btnsave).performClick();
        assertEquals("请选择部门", toast());
        pick(a.findViewById(R.id.txt_dept));
        a.findViewById(R.id.btnsave).performClick();
        assertEquals("请选择领料类型", toast());
        pick(a.findViewById(R.id.txt_lingliao));
        pick(a.findViewById(R.id.txt_project));
        a.findViewById(R.id.btnsave).performClick();
        assertEquals("请选择职员", toast());
        pick(a.findViewById(R.id.txt_employee));

        enter(a.findViewById(R.id.txt_barcode), "OS-L001");
        // 21 is refused as over the label's quantity. The returned dialog is not kept, so the
        // latest dialog is fetched again to retype it.
        confirm(null, "21");
        assertEquals("输入数量大于标签数量21", toast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) TestServer.find(dialog.getWindow().getDecorView(), null)).setText("15");
        TestServer.find(dialog.getWindow().getDecorView(), "确定").performClick();
        // 15 is accepted, and txt_sum shows it.
        assertEquals("15.0", ((TextView) a.findViewById(R.id.txt_sum)).getText().toString());

        a.findViewById(R.id.btnsave).performClick();
        ListView list = a.findViewById(R.id.listview);
        TestServer.idleUntil(() -> list.getAdapter() == null);
        // The label keeps 5 after issuing 15, so it held 20. That is consistent with the refusal
        // of 21 above.
        assertEquals(5.0, server.label("OS-L001").getDoubleValue("qty"), 0);
        JSONObject saved = misc("deliveries", 0);
        // The stored deptId is the first department's numeric org id written as a string, while
        // materialType and employee are the org codes.
        assertEquals(AppConfig.departments.get(0).getOrgId() + "", saved.getString("deptId"));
        assertEquals(AppConfig.materialTypes.get(0).getOrgCode(), saved.getString("materialType"));
        assertEquals(AppConfig.employees.get(0).getOrgCode(), saved.getString("employee"));
        assertEquals("GENERAL", saved.getString("mode"));
    }

    @Test
    public void otherOutboundRefusesAnIssueOverWhatTheLabelStillHolds() throws Exception {
        loadMasterData();
        STKMisDeliveryActivity a = Robolectric.buildActivity(STKMisDeliveryActivity.class).setup().get();
        a.progressDialog = new AlertDialog.Builder(a).create();
        pick(a.findViewById(R.id.txt_dept));
        pick(a.findViewById(R.id.txt_lingliao));
        pick(a.findViewById(R.id.txt_employee));
        // Pressing btnQuery with an empty barcode is refused locally with 请扫描条码.
        a.findViewById(R.id.btnQuery).performClick();
        assertEquals("请扫描条码", toast());
        EditText barcode = a.findViewById(R.id.txt_barcode);
        enter(barcode, "NO-SUCH");
        // The unknown barcode gives the first error sound.
        TestServer.idleUntil(() -> "请求失败:[NO-SUCH]条码不存在".equals(toast()) && errorSounds.get() == 1);
        enter(barcode, "OS-L002");
        confirm(null, "8");
        // After 8 is accepted on the screen, the label is cut to 3 on the server, so the save is
        // refused with the second error sound and the label keeps 3.
        server.label("OS-L002").put("qty", 3);
        a.findViewById(R.id.btnsave).performClick();
        TestServer.idleUntil(() -> "提交失败:[OS-L002]数量超出标签数量".equals(toast()) && errorSounds.get() == 2);
        assertEquals(3.0, server.label("OS-L002").getDoubleValue("qty"), 0);
    }

    @Test
    public void stocktakingMakesTheCountedQuantityTheBookQuantity() throws Exception {
        InventoryActivity a = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        // The stocktaking screen's dialog field is loadingDialog, not progressDialog.
        a.loadingDialog = new AlertDialog.Builder(a).create();
        enter(a.findViewById(R.id.txt_barcode), "NO-SUCH");
        TestServer.idleUntil(() -> "请求失败:[NO-SUCH]条码不存在".equals(toast()) && errorSounds.get() == 1);
        enter(a.findViewById(R.id.txt_barcode), "ST-L001");
        // After 4 is counted on ST-L001, sum1 reads 6.0 and sum2 reads the typed 4.0. After the
        // save the label's qty is 4.0.
        confirm(null, "4");
        assertEquals("6.0", ((TextView) a.findViewById(R.id.sum1)).getText().toString());
        assertEquals("4.0", ((TextView) a.findViewById(R.id.sum2)).getText().toString());
        enter(a.findViewById(R.id.txt_barcode), "ST-L001");
        // A second scan of the same label is refused as a repeat.
        assertEquals("[ST-L001]重复扫码", toast());

        a.findViewById(R.id.btnsave).performClick();
        ListView list = a.findViewById(R.id.listview);
        TestServer.idleUntil(() -> list.getAdapter() == null);
        assertEquals(4.0, server.label("ST-L001").getDoubleValue("qty"), 0);
    }

    @Test
    public void qualityInspectionOpensTheAddressFromTheSetting() {
        // The address is written with commit(), which writes synchronously, under pinzhi_addr
        // before the activity is built. The web view then loads exactly that URL with JavaScript
        // enabled.
        String url = server.url() + "/k3Cloud/";
        RuntimeEnvironment.getApplication().getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE)
                .edit().putString("pinzhi_addr", url).commit();
        PinZhiActivity a = Robolectric.buildActivity(PinZhiActivity.class).setup().get();
        WebView web = a.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
