/*
 * Drives the warehouse launcher against a fresh WmsServer for each test. setUp starts the server
 * and clears AppConfig.orgInfo. open() then waits for both the spinner adapter and orgInfo, which
 * shows that the organisation list has arrived. The tests cover preselecting a saved organisation,
 * a login that stores the session in AppConfig and in the preferences, a refused login followed by
 * a successful retry, and an empty password that is stopped on the device. AppConfig fields are
 * static and outlive each test, which is why setUp resets the ones the waits depend on.
 */
package com.example.boge;

import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import berg.bluetooth.boge.R;

import com.example.boge.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wms.server.WmsServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The warehouse launcher: organisations from the stand-in, then the login. */
@RunWith(RobolectricTestRunner.class)
public class Login1ActivityTest {
    private WmsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Without this reset, an orgInfo left by an earlier test would satisfy open()'s wait
        // before this run's list loads.
        AppConfig.orgInfo = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the launcher and waits until the organisation spinner is filled. */
    private Login1Activity open() throws InterruptedException {
        Login1Activity activity = Robolectric.buildActivity(Login1Activity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.orgSpinner);
        // Idles the main looper every 20 ms until the list has come back, and fails after 10 s.
        TestServer.idleUntil(() -> spinner.getAdapter() != null && AppConfig.orgInfo != null);
        return activity;
    }

    @Test
    public void opensAndFillsOrganisationsWithTheSavedOnePreselected() throws Exception {
        // The key goes into the same preference file that TestServer.start writes. commit() is
        // synchronous, so the value exists before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE)
                .edit().putString("org", "一分厂").commit();
        Spinner spinner = open().findViewById(R.id.orgSpinner);
        // Two organisations arrive and 总部 is first, yet the saved 一分厂 is the one selected. orgInfo
        // follows the selection, which gives id 101.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("总部", spinner.getAdapter().getItem(0));
        assertEquals("一分厂", spinner.getSelectedItem());
        assertEquals(101, AppConfig.orgInfo.getOrgId());
    }

    @Test
    public void loginStoresTheSessionAndOpensTheMenu() throws Exception {
        Login1Activity activity = open();
        ((EditText) activity.findViewById(R.id.txt_user)).setText("admin");
        ((EditText) activity.findViewById(R.id.txt_pass)).setText("123456");
        // The checkbox is ticked before login, and the final assertion reads user_name back from
        // the preferences.
        activity.findViewById(R.id.checkBox).performClick();
        activity.findViewById(R.id.main_btn_login).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below can still consume it.
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("admin", AppConfig.userName);
        assertEquals("123456", AppConfig.password);
        assertEquals("1", AppConfig.userId);
        // No organisation was saved here, so the first entry, 总部, stays selected.
        assertEquals("总部", AppConfig.orgInfo.getName());
        assertEquals("admin", activity.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE).getString("user_name", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheNextTryWorks() throws Exception {
        Login1Activity activity = open();
        ((EditText) activity.findViewById(R.id.txt_user)).setText("admin");
        ((EditText) activity.findViewById(R.id.txt_pass)).setText("654321");
        activity.findViewById(R.id.main_btn_login).performClick();
        // The wait covers both the toast and callsDone. This ensures the refused call's thread has
        // finished before the retry starts. The server's message arrives prefixed with
        // responseMessage:.
        TestServer.idleUntil(() -> "responseMessage:用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()) && TestServer.callsDone(server));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The screen stays usable: the right password then logs in.
        ((EditText) activity.findViewById(R.id.txt_pass)).setText("123456");
        activity.findViewById(R.id.main_btn_login).performClick();
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        Login1Activity activity = open();
        ((EditText) activity.findViewById(R.id.txt_user)).setText("admin");
        activity.findViewById(R.id.main_btn_login).performClick();
        // No idling is needed: the toast appears during the click itself, before any network call.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    }
}
