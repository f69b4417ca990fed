package com.example.boge;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import berg.bluetooth.boge.R;

import com.example.boge.label.OrgItem;
import com.example.boge.util.AppConfig;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import wms.server.WmsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the warehouse stand-in on a free port of 127.0.0.1, set as the app's api_addr. */
public final class TestServer {
    private TestServer() {
    }

    /** Starts a fresh stand-in (fresh data) and points the app's own setting at it. */
    public static WmsServer start() throws Exception {
        WmsServer server = new WmsServer();
        // Port 0 lets the system pick a free port, so runs do not collide. url() reports the port
        // actually bound.
        server.start(0);
        Context context = RuntimeEnvironment.getApplication();
        // commit writes before it returns, so a screen started right after this reads the new
        // address.
        context.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE).edit()
                .putString("api_addr", server.url()).commit();
        // AppConfig.baseUrl is set as well, so code that reads it directly reaches this server
        // too.
        AppConfig.baseUrl = server.url();
        return server;
    }

    /** The session a login of admin into organisation 100 leaves; the screens' sounds play silently. */
    public static void logIn() {
        AppConfig.userName = "admin";
        AppConfig.password = "123456";
        AppConfig.userId = "1";
        AppConfig.orgInfo = new OrgItem();
        AppConfig.orgInfo.setOrgId(100);
        AppConfig.orgInfo.setNumber("100");
        AppConfig.orgInfo.setName("总部");
        // Every source gets a MediaInfo, so the screens' sounds prepare and play without a real
        // file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Counts the error sounds the screens play from now on (each sound lasts 100 ms). */
    public static AtomicInteger errorSounds() {
        AtomicInteger count = new AtomicInteger();
        // Built from the same resource the app plays, so equals matches the error sound only.
        DataSource error = DataSource.toDataSource("android.resource://berg.bluetooth.boge/" + R.raw.error);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (source.equals(error)) {
                count.incrementAndGet();
            }
            // A 100 ms length with no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        return count;
    }

    /** Runs the main looper until the condition holds (okhttp answers on its own threads); fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Checked before each pass, so a condition that already holds returns without idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs the main looper's due tasks, which delivers callbacks posted from okhttp
            // threads. The sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Whether every okhttp call to this stand-in has given its thread back (a callback stuck in a message loop never does). */
    public static boolean callsDone(WmsServer server) {
        // okhttp names each running call's thread "OkHttp " followed by the request URL. The
        // prefix check therefore ignores calls to other servers.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp " + server.url() + "/"));
    }

    /** The first EditText (text null) or the first view showing the text, below v. */
    public static View find(View v, String text) {
        // With text null, the first EditText matches. Otherwise any TextView (buttons included)
        // whose text is exactly equal matches. The search is depth-first in child order.
        if (text == null ? v instanceof EditText : v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Null when nothing matches; callers use the result without a check.
        return null;
    }
}
