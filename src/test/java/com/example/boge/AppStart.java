/*
 * Runs the whole app under Robolectric against a local WmsServer and dumps each launcher screen's
 * visible text as a smoke check. It fails only when no launcher activity exists or a launch
 * throws.
 */
package com.example.boge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wms.server.WmsServer;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README: mvn -B test -Dtest=AppStart): starts the warehouse stand-in on 127.0.0.1, points
 * the app's server setting (api_addr) at it, launches every launcher activity the package manager lists and
 * prints what each first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        WmsServer server = new WmsServer();
        server.start(0);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE).edit()
                .putString("api_addr", server.url()).commit();
        System.out.println("warehouse stand-in: " + server.url());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        java.util.List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertFalse(found.isEmpty());
        for (ResolveInfo info : found) {
            String name = info.activityInfo.name;
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                    new Intent(launcher).setClassName(app, name)).setup().get();
            // idle runs the tasks posted to the main looper, while the sleep lets replies arriving
            // on other threads post theirs before the next pass.
            for (int i = 0; i < 50; i++) { // the first screens load from the stand-in: give them up to 2.5 s
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("== " + name);
            print(activity.getWindow().getDecorView(), "  ");
        }
        server.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Adapter views print the toString values of their items, joined by commas; their child
        // views are not visited.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                items.append(i == 0 ? "" : ", ").append(list.getAdapter().getItem(i));
            }
            System.out.println(indent + view.getClass().getSimpleName() + ": [" + items + "]");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in parentheses, e.g. "(Order no.)"; an empty one
            // with no hint prints "(null)".
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
                    : "(" + text.getHint() + ")";
            // Empty text in any other TextView, buttons included, prints nothing.
            if (!shown.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children print at the same indent, so the output is a flat list rather than a
                // tree.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
