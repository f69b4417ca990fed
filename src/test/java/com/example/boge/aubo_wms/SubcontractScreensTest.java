/*
 * Drives the subcontract pick (SUBPickMtrlActivity), return (SUBRETURNMTRLActivity) and feed
 * (SUBFEEDMTRLActivity) screens for order WW0001 under Robolectric against a logged-in WmsServer.
 * Sounds are counted here instead of through TestServer: setUp installs a ShadowMediaPlayer
 * media-info provider that counts the success and error raw resources as players are given them. A
 * test loads the order with enter(), scans a label with scan(), which waits for the quantity
 * QMUIDialog, and answers it with confirm(). It then saves and reads the order lines' picked,
 * returned or fed values and the labels' qty under the server's "subcontract" data. refused()
 * waits for a refusal toast together with the running error-sound total.
 */
package com.example.boge.aubo_wms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import berg.bluetooth.boge.R;

import com.alibaba.fastjson.JSONObject;
import com.example.boge.OrgInfo;
import com.example.boge.TestServer;
import com.example.boge.util.AppConfig;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicInteger;

import wms.server.WmsServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Subcontract pick, return and feed against the warehouse stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubcontractScreensTest {
    private WmsServer server;
    /**
     * JUnit creates a new instance for each test method, so both counters start at zero in every
     * test.
     */
    private final AtomicInteger successSounds = new AtomicInteger();
    private final AtomicInteger errorSounds = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.logIn();
        // The success and error sounds are identified as android.resource URIs built from the
        // package and the raw resource ids, and the provider compares each player's source against
        // them with equals().
        DataSource success = DataSource.toDataSource("android.resource://berg.bluetooth.boge/" + R.raw.success);
        DataSource error = DataSource.toDataSource("android.resource://berg.bluetooth.boge/" + R.raw.error);
        // The provider is consulted for each data source a player is given, so each sound played
        // adds one to its counter. Every source, counted or not, gets a 100 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (source.equals(success)) {
                successSounds.incrementAndGet();
            }
            if (source.equals(error)) {
                errorSounds.incrementAndGet();
            }
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks up, through WmsServer.find, the entry of the named array under data's "subcontract"
     * whose field equals value.
     */
    private JSONObject find(String list, String field, String value) {
        return WmsServer.find(server.data.getJSONObject("subcontract").getJSONArray(list), field, value);
    }

    /**
     * Looks up the line with the given material code in order WW0001.
     */
    private JSONObject line(String code) {
        return WmsServer.find(find("orders", "billNo", "WW0001").getJSONArray("lines"), "code", code);
    }

    private static void enter(Activity activity, int input, String text) {
        EditText edit = activity.findViewById(input);
        edit.setText(text);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Scans a label and waits for the quantity dialog. */
    private static QMUIDialog scan(Activity activity, String barcode) throws Exception {
        enter(activity, R.id.txt_barcode, barcode);
        // The wait ends on any showing QMUIDialog. A dialog refused on confirm stays showing, so
        // tests dismiss it, or reuse it on purpose, before the next scan.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof QMUIDialog && ShadowDialog.getLatestDialog().isShowing());
        return (QMUIDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the quantity (null keeps the default) and presses 确定. */
    private static void confirm(Dialog dialog, String qty) {
        View root = dialog.getWindow().getDecorView();
        // A null qty keeps the amount the dialog was opened with. For WL001 on the pick screen
        // that default credits 10.0 to the scanned total.
        if (qty != null) {
            ((EditText) view(root, EditText.class, null)).setText(qty);
        }
        view(root, TextView.class, "确定").performClick();
    }

    private static View view(View v, Class<?> type, String text) {
        // With text null, any instance of type matches. With a text, the cast needs type to be
        // TextView or a subclass.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = view(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the refusal's toast and the error sound that follows it (the sounds so far). */
    private void refused(String toast, int sounds) throws Exception {
        // The sound count is the running total for the test, for example 2 for its second refusal.
        TestServer.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && errorSounds.get() == sounds);
    }

    /** The pick screen with order WW0001 loaded. */
    private static SUBPickMtrlActivity openPickOrder() throws Exception {
        final SUBPickMtrlActivity activity = Robolectric.setupActivity(SUBPickMtrlActivity.class);
        // The pick screen's dialog field is named dialog, and it is replaced before the order is
        // requested.
        activity.dialog = new AlertDialog.Builder(activity).create();
        final ListView list = activity.findViewById(R.id.listview);
        enter(activity, R.id.txt_workorder, "WW0001");
        TestServer.idleUntil(() -> list.getAdapter() != null);
        return activity;
    }

    /** The return screen with its store and cell chosen. */
    private static SUBRETURNMTRLActivity openReturn() {
        final SUBRETURNMTRLActivity activity = Robolectric.setupActivity(SUBRETURNMTRLActivity.class);
        activity.progressDialog = new AlertDialog.Builder(activity).create();
        // The store is chosen by handing the store field's item-click listener a bare View whose
        // tag holds an OrgInfo with only id 100102 set. Saves from this screen then book into
        // store CK002.
        OrgInfo store = new OrgInfo();
        store.setOrgId(100102);
        View picked = new View(activity);
        picked.setTag(store);
        AutoCompleteTextView storeInput = activity.findViewById(R.id.txt_store);
        storeInput.setText("半成品库");
        storeInput.getOnItemClickListener().onItemClick(null, picked, 0, 0);
        ((EditText) activity.findViewById(R.id.txt_cell)).setText("B-01");
        return activity;
    }

    @Test
    public void pickCreditsALabelToItsLineAndTheSaveBooksIt() throws Exception {
        final SUBPickMtrlActivity activity = openPickOrder();
        final ListView list = activity.findViewById(R.id.listview);
        // WW0001 has three lines needing 35.0 in total.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("35.0", text(activity, R.id.txt_sum));

        // the label fills the first M1001 line only, not the second one as well
        confirm(scan(activity, "WL001"), null);
        assertEquals("10.0", text(activity, R.id.txt_sum1));

        activity.findViewById(R.id.btnsave).performClick();
        TestServer.idleUntil(() -> list.getAdapter() == null);
        // The save leaves M1001's picked at 10 and WL001's qty at 0.
        assertEquals(10, line("M1001").getDoubleValue("picked"), 0);
        assertEquals(0, find("labels", "barcode", "WL001").getDoubleValue("qty"), 0);
    }

    @Test
    public void pickSaveIsRefusedWhenTheLabelNoLongerHoldsTheQuantity() throws Exception {
        final SUBPickMtrlActivity unknown = Robolectric.setupActivity(SUBPickMtrlActivity.class);
        unknown.dialog = new AlertDialog.Builder(unknown).create();
        enter(unknown, R.id.txt_workorder, "WW9999");
        // An unknown order gives the first error sound, and saving with no order loaded is refused
        // locally with 请扫描工单.
        refused("请求失败:[WW9999]单据不存在", 1);
        unknown.findViewById(R.id.btnsave).performClick();
        assertEquals("请扫描工单", ShadowToast.getTextOfLatestToast());

        final SUBPickMtrlActivity activity = openPickOrder();
        final ListView list = activity.findViewById(R.id.listview);
        enter(activity, R.id.txt_barcode, "XX9999");
        // An unknown label gives the second error sound.
        refused("请求失败:[XX9999]标签不存在", 2);
        confirm(scan(activity, "WL001"), "5");
        // After 5 is accepted on the screen, WL001 is cut to 2 on the server, so the save is
        // refused. Picked stays at 4 and all three lines remain.
        find("labels", "barcode", "WL001").put("qty", 2);

        activity.findViewById(R.id.btnsave).performClick();
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("提交失败"));
        assertEquals("提交失败:[WL001]超出标签数量", ShadowToast.getTextOfLatestToast());
        assertEquals(4, line("M1001").getDoubleValue("picked"), 0);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void pickRefusesAnAmountThatIsNoNumberFillsTheNextLineOfAMaterialAndClearTakesTheAmountsBack() throws Exception {
        final SUBPickMtrlActivity activity = openPickOrder();
        QMUIDialog dialog = scan(activity, "WL001");
        // abc is refused in the prompt with one error sound, and txt_sum1 stays empty.
        confirm(dialog, "abc");
        assertEquals("输入数量格式错误abc", ShadowToast.getTextOfLatestToast());
        assertEquals(1, errorSounds.get());
        assertEquals("", text(activity, R.id.txt_sum1));
        // Typing 6 into the same dialog takes the scanned total to 10.0.
        confirm(dialog, "6");
        assertEquals("10.0", text(activity, R.id.txt_sum1));

        // the first M1001 line is full, so the second one takes the 5 it still needs
        confirm(scan(activity, "WL002"), null);
        // WL002's default adds 5, giving 15.0.
        assertEquals("15.0", text(activity, R.id.txt_sum1));

        // clear takes both amounts back off their lines: the same labels fill them again
        activity.findViewById(R.id.btnclear).performClick();
        confirm(scan(activity, "WL001"), null);
        assertEquals("10.0", text(activity, R.id.txt_sum1));
        confirm(scan(activity, "WL002"), null);
        assertEquals("15.0", text(activity, R.id.txt_sum1));
        activity.findViewById(R.id.btnsave).performClick();
        TestServer.idleUntil(() -> ((ListView) activity.findViewById(R.id.listview)).getAdapter() == null);
        assertEquals(10, find("orders", "billNo", "WW0001").getJSONArray("lines").getJSONObject(0).getDoubleValue("picked"), 0);
        assertEquals(5, find("orders", "billNo", "WW0001").getJSONArray("lines").getJSONObject(2).getDoubleValue("picked"), 0);
        assertEquals(3, find("labels", "barcode", "WL002").getDoubleValue("qty"), 0);
    }

    @Test
    public void returnRefusesAMaterialOffTheOrderAndBooksTheRestIntoTheCell() throws Exception {
        final SUBRETURNMTRLActivity activity = openReturn();
        final ListView list = activity.findViewById(R.id.listview);
        enter(activity, R.id.txt_workorder, "WW0001");
        TestServer.idleUntil(() -> list.getAdapter() != null);
        // The return screen's txt_sum reads 4.0 for WW0001.
        assertEquals("4.0", text(activity, R.id.txt_sum));

        QMUIDialog dialog = scan(activity, "WL004");
        // The success counter is zeroed just before confirming, so it counts only this confirm.
        // The refusal of M1009 plays no success sound.
        successSounds.set(0);
        confirm(dialog, null);
        assertEquals("[M1009]不在用料清单", ShadowToast.getTextOfLatestToast());
        assertEquals(0, successSounds.get());
        // The refused dialog would otherwise stay showing and end the next scan's wait at once.
        dialog.dismiss();

        confirm(scan(activity, "WL005"), null);
        // WL005's default of 4 fills the scanned total.
        assertEquals("4.0", text(activity, R.id.txt_sum1));
        activity.findViewById(R.id.btnsave).performClick();
        TestServer.idleUntil(() -> list.getAdapter() == null);
        JSONObject label = find("labels", "barcode", "WL005");
        // After the save, WL005 holds 4 at cell B-01 in store CK002 (from the chosen store id),
        // and M1001's returned is 4.
        assertEquals(4, label.getDoubleValue("qty"), 0);
        assertEquals("B-01", label.getString("cell"));
        assertEquals("CK002", label.getString("store"));
        assertEquals(4, line("M1001").getDoubleValue("returned"), 0);
    }

    @Test
    public void feedListsTheScansBooksThemAndOpensTheScannedMaterialsStock() throws Exception {
        final SUBFEEDMTRLActivity activity = Robolectric.setupActivity(SUBFEEDMTRLActivity.class);
        activity.loadingDialog = new AlertDialog.Builder(activity).create();
        final ListView list = activity.findViewById(R.id.listview);
        enter(activity, R.id.txt_workorder, "WW0001");
        // The wait needs both the loaded order and a non-empty txt_sum, which reads the order's
        // 35.0.
        TestServer.idleUntil(() -> activity.order != null && !text(activity, R.id.txt_sum).isEmpty());
        assertEquals("35.0", text(activity, R.id.txt_sum));

        confirm(scan(activity, "WL003"), "5");
        assertEquals(1, list.getAdapter().getCount());
        // After one scan, the feed screen's txt_sum switches to the scanned total, 5.0, and the
        // list has one row.
        assertEquals("5.0", text(activity, R.id.txt_sum));
        // A long-press on the row opens PRDPickMtrlDetailActivity for the row's material, M1002.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PRDPickMtrlDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("M1002", intent.getStringExtra("Code"));

        activity.findViewById(R.id.btnsave).performClick();
        TestServer.idleUntil(() -> list.getAdapter() == null);
        // The save sets M1002's fed to 5 and leaves WL003 with 25, so it held 30.
        assertEquals(5, line("M1002").getDoubleValue("fed"), 0);
        assertEquals(25, find("labels", "barcode", "WL003").getDoubleValue("qty"), 0);
    }

    @Test
    public void returnShowsRefusalsRefusesAnAmountThatIsNoNumberAndFillsTheNextLineOfAMaterial() throws Exception {
        final SUBRETURNMTRLActivity activity = openReturn();
        final ListView list = activity.findViewById(R.id.listview);
        enter(activity, R.id.txt_workorder, "WW9999");
        refused("请求失败:[WW9999]单据不存在", 1);
        // the second M1001 line has 3 out as well, and WL002 issued them
        find("orders", "billNo", "WW0001").getJSONArray("lines").getJSONObject(2).put("fed", 3);
        find("labels", "barcode", "WL002").put("issued", 3);
        enter(activity, R.id.txt_workorder, "WW0001");
        TestServer.idleUntil(() -> list.getAdapter() != null);
        enter(activity, R.id.txt_barcode, "XX9999");
        // Unknown order, then unknown label: two error sounds so far.
        refused("请求失败:[XX9999]标签不存在", 2);

        confirm(scan(activity, "WL005"), null);
        QMUIDialog dialog = scan(activity, "WL002");
        confirm(dialog, "abc");
        assertEquals("输入数量格式错误abc", ShadowToast.getTextOfLatestToast());
        // abc is the third error sound, and the total stays at WL005's 4.0.
        assertEquals(3, errorSounds.get());
        assertEquals("4.0", text(activity, R.id.txt_sum1));
        confirm(dialog, "3");
        // 3 for WL002 raises the total to 7.0.
        assertEquals("7.0", text(activity, R.id.txt_sum1));

        // With WL005's issued set to 0 on the server, the save is refused with the fourth sound
        // and all three lines remain.
        find("labels", "barcode", "WL005").put("issued", 0);
        activity.findViewById(R.id.btnsave).performClick();
        refused("提交失败:[WL005]超出标签数量", 4);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void feedRefusesAnAmountThatIsNoNumberAndKeepsTheScansWhenTheSaveIsRefused() throws Exception {
        final SUBFEEDMTRLActivity activity = Robolectric.setupActivity(SUBFEEDMTRLActivity.class);
        activity.loadingDialog = new AlertDialog.Builder(activity).create();
        final ListView list = activity.findViewById(R.id.listview);
        enter(activity, R.id.txt_workorder, "WW0001");
        TestServer.idleUntil(() -> activity.order != null && !text(activity, R.id.txt_sum).isEmpty());
        QMUIDialog dialog = scan(activity, "WL003");
        confirm(dialog, "abc");
        assertEquals("输入数量格式错误abc", ShadowToast.getTextOfLatestToast());
        assertEquals(1, errorSounds.get());
        // The refused amount adds no row, so the list still has no adapter.
        assertEquals(null, list.getAdapter());
        confirm(dialog, "5");

        // After 5 is accepted, WL003 is cut to 2 on the server, so the save is refused with the
        // second sound and the scanned row is kept.
        find("labels", "barcode", "WL003").put("qty", 2);
        activity.findViewById(R.id.btnsave).performClick();
        refused("提交失败:[WL003]超出标签数量", 2);
        assertEquals(1, list.getAdapter().getCount());
    }
}
