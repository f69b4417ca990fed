/*
 * Opens the main menu with the session that TestServer.logIn sets: user admin, userId 1,
 * organisation 100 named 总部. It checks the menu grid and its navigation, the six master-data lists
 * loaded on open, and the path where requests are refused. A fresh server starts for each test and
 * is stopped afterwards. setUp replaces the six static AppConfig lists with empty ones, so the
 * size checks count only answers from the current run.
 */
package com.example.boge;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import berg.bluetooth.boge.R;

import com.example.boge.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import wms.server.WmsServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main menu: the grid and its screens, and the master data it loads on open. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private WmsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // logIn also installs a media provider, so the screen's sounds play silently under
        // Robolectric.
        TestServer.logIn();
        // Fresh lists, so the master-data test waits for every one of this run's answers.
        AppConfig.orgList = new ArrayList<>();
        AppConfig.stockStatusList = new ArrayList<>();
        AppConfig.departments = new ArrayList<>();
        AppConfig.projects = new ArrayList<>();
        AppConfig.materialTypes = new ArrayList<>();
        AppConfig.employees = new ArrayList<>();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theGridShowsTheMenuAndATapOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The status bar shows the organisation name and the userId "1", not the user name.
        assertEquals("组织:总部    用户:1", ((TextView) activity.findViewById(R.id.status_bar)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.recycle);
        // One header, 15 items, one footer.
        assertEquals(17, grid.getAdapter().getItemCount());
        // Only the laid-out children are searched, so the 委外入库 cell must be visible on the first
        // screen or cell stays null.
        View cell = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.item_title);
            if (title != null && title.getText().toString().equals("委外入库")) {
                cell = grid.getChildAt(i);
            }
        }
        cell.performClick();
        // The target is compared by class-name string.
        assertEquals("com.example.boge.aubo_wms.WWRKActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void masterDataFillsTheListsWithTheServersKeys() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The exact sizes (5, 5, 3, 2, 3, 3) prove that every one of the six answers was stored.
        TestServer.idleUntil(() -> AppConfig.orgList.size() == 5 && AppConfig.stockStatusList.size() == 5
                && AppConfig.departments.size() == 3 && AppConfig.projects.size() == 2
                && AppConfig.materialTypes.size() == 3 && AppConfig.employees.size() == 3);
        // stockNames is filled alongside orgList, and its first name matches the first warehouse,
        // id 100101.
        assertEquals("原材料库", AppConfig.stockNames.get(0));
        assertEquals(100101, AppConfig.orgList.get(0).getOrgId());
        // For stock statuses, the remark field holds a comma-separated list, here 0,1,2.
        assertEquals("0,1,2", AppConfig.stockStatusList.get(0).getOrgRemark());
        assertEquals(200102, AppConfig.departments.get(1).getOrgId());
        assertEquals(300101, AppConfig.projects.get(0).getOrgId());
        assertEquals(400103, AppConfig.materialTypes.get(2).getOrgId());
        assertEquals("YG002", AppConfig.employees.get(1).getOrgCode());
        assertEquals("李娜", AppConfig.employees.get(1).getOrgName());
    }

    @Test
    public void aRefusedRequestShowsTheServersReasonAndPlaysTheErrorSound() throws Exception {
        // The wrong password makes every master-data request come back refused.
        AppConfig.password = "wrong";
        // This replaces logIn's silent provider with one that counts each play of R.raw.error,
        // each lasting 100 ms.
        AtomicInteger errorSounds = TestServer.errorSounds();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Each of the six master-data requests is refused: its reason shows, the error sound plays and
        // the callback gives its thread back.
        TestServer.idleUntil(() -> "请求失败:用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()) && errorSounds.get() == 6
                && TestServer.callsDone(server));
        // Refused answers add nothing, so the list that setUp emptied stays empty.
        assertEquals(0, AppConfig.employees.size());
    }
}
