package com.example.boge;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import berg.bluetooth.boge.R;

import com.example.boge.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wms.server.WmsServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older login screen: organisations from Data.List, login through cloudcheck. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private WmsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        AppConfig.orgInfo = null;
        AppConfig.userName = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginStoresTheSessionAndOpensTheMenu() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("V" + AppConfig.version, ((TextView) activity.findViewById(R.id.status_bar)).getText().toString());
        Spinner spinner = activity.findViewById(R.id.orgSpinner);
        TestServer.idleUntil(() -> spinner.getAdapter() != null && AppConfig.orgInfo != null);
        spinner.setSelection(1);
        TestServer.idleUntil(() -> AppConfig.orgInfo.getOrgId() == 101);
        ((EditText) activity.findViewById(R.id.et_user)).setText("admin");
        ((EditText) activity.findViewById(R.id.et_password)).setText("123456");
        activity.findViewById(R.id.bt_login).performClick();
        // The loading dialog animates while it shows: wait without idling the main looper.
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("admin", AppConfig.userName);
        assertEquals("123456", AppConfig.password);
        assertEquals("1", AppConfig.userId);
        // Its other button opens the settings.
        activity.findViewById(R.id.imageButton2).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.loadingDialog.dismiss();
    }
}
