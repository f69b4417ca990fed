package com.example.boge;

import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

import wms.server.WmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older login screen: organisations from Data.List, login through cloudcheck (a refused one first). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private WmsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Cleared so that the wait below passes only once the screen has set an organisation of
        // its own.
        AppConfig.orgInfo = null;
        // Emptied so that the check after the second login shows the screen stored the name
        // itself.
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
        // The organisations come back on okhttp threads, so the test waits for both the adapter
        // and the default organisation before selecting.
        TestServer.idleUntil(() -> spinner.getAdapter() != null && AppConfig.orgInfo != null);
        // Index 1 is the second organisation, and the wait after this expects its id to be 101.
        spinner.setSelection(1);
        TestServer.idleUntil(() -> AppConfig.orgInfo.getOrgId() == 101);
        ((EditText) activity.findViewById(R.id.et_user)).setText("admin");
        // A wrong password first: the server's message shows and the loading dialog goes, so the next try can start.
        ((EditText) activity.findViewById(R.id.et_password)).setText("654321");
        activity.findViewById(R.id.bt_login).performClick();
        // The loading dialog animates while it shows: run the main looper one task at a time.
        long refused = System.currentTimeMillis() + 10_000;
        // The loop stops once the dialog is gone and no okhttp call to this server still holds a
        // thread, or after 10 s. The assertions after it say which of these happened.
        while ((activity.loadingDialog.isShowing() || !TestServer.callsDone(server)) && System.currentTimeMillis() < refused) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        assertEquals("responseMessage:用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(TestServer.callsDone(server));
        // A refused login must start no screen.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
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
