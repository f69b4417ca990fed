/*
 * Checks that the settings screen saves the API and pinzhi addresses to the preferences and that
 * the launcher uses a new API address straight away. It also checks that saving with an empty API
 * field is refused and changes neither AppConfig.baseUrl nor the saved api_addr.
 */
package com.example.boge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import berg.bluetooth.boge.R;

import com.example.boge.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import wms.server.WmsServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Test
    public void anAddressSavedFromTheLauncherIsUsedAtOnce() throws Exception {
        // The server is started directly rather than through TestServer.start, so api_addr is not
        // saved yet and only the settings screen can point the app at it.
        WmsServer server = new WmsServer();
        server.start(0);
        ActivityController<Login1Activity> login = Robolectric.buildActivity(Login1Activity.class).setup();
        // The settings screen is built from the intent the launcher started, so it receives the
        // same extras a real tap would pass.
        login.get().findViewById(R.id.txtSetting).performClick();
        Intent intent = shadowOf(login.get()).getNextStartedActivity();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Before any edit, the pinzhi field shows its default address.
        assertEquals("http://203.0.113.10:30000/k3Cloud/", ((EditText) activity.findViewById(R.id.editPinzhi)).getText().toString());
        ((EditText) activity.findViewById(R.id.editText)).setText(server.url());
        ((EditText) activity.findViewById(R.id.editPinzhi)).setText("http://127.0.0.1:8081/k3Cloud/");
        // Saving writes both fields to the preferences and names the new API address in the toast.
        activity.findViewById(R.id.btn_save_config).performClick();
        SharedPreferences prefs = activity.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE);
        assertEquals(server.url(), prefs.getString("api_addr", ""));
        assertEquals("http://127.0.0.1:8081/k3Cloud/", prefs.getString("pinzhi_addr", ""));
        assertEquals("保存成功: " + server.url(), ShadowToast.getTextOfLatestToast());
        // Back on the launcher, the organisations come from the address just saved.
        login.pause().stop().restart().start().resume();
        Spinner spinner = login.get().findViewById(R.id.orgSpinner);
        TestServer.idleUntil(() -> spinner.getAdapter() != null);
        assertEquals(2, spinner.getAdapter().getCount());
        server.stop();
    }

    @Test
    public void emptyAddressIsRefused() {
        // baseUrl is preset so the test can show that a refused save leaves it unchanged.
        AppConfig.baseUrl = "http://127.0.0.1:8080";
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.btn_save_config).performClick();
        // The empty field still appears after the colon, which leaves only a trailing space.
        assertEquals("请添加Api地址: ", ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1:8080", AppConfig.baseUrl);
        assertEquals("", activity.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE).getString("api_addr", ""));
    }
}
