/*
 * Checks that the image screen, opened by an explicit intent carrying a material number and a
 * quantity, fills its banner with image addresses on the server and loads the first one, and that
 * its back button closes it. TestServer.start saves the server address as api_addr and also sets
 * AppConfig.baseUrl, and the test then clears baseUrl. The activity can therefore only have
 * reached the server through the saved setting. The server field links the test to the @After
 * method that stops it.
 */
package com.example.boge;

import android.content.Intent;
import android.widget.ImageView;

import com.example.boge.util.AppConfig;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import berg.bluetooth.boge.R;
import wms.server.WmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImaveViewActivityTest {
    private WmsServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void showsTheMaterialImagesFromTheServer() throws Exception {
        server = TestServer.start();
        // Without this reset, the baseUrl that TestServer.start just set would let the screen work
        // even if it ignored the saved preference.
        AppConfig.baseUrl = null; // a cold start by the explicit intent: only the saved setting holds the address
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImaveViewActivity.class)
                .putExtra("FNUMBER", "M001").putExtra("Qty", 2);
        ActivityController<ImaveViewActivity> controller = Robolectric.buildActivity(ImaveViewActivity.class, intent).setup();
        Banner<?, ?> banner = controller.get().findViewById(R.id.mBanner);
        // Qty 2 gives two banner entries, and the second one (index 1) names M001-2.jpg under the
        // server's /images path.
        assertEquals(2, banner.getRealCount());
        assertEquals(server.url() + "/images/M001-2.jpg", banner.getAdapter().getData(1));
        // Images load off the main thread, so the main looper is idled until the first page's
        // ImageView has a drawable, with a 10 s limit.
        TestServer.idleUntil(() -> {
            ImageView first = firstImage(banner);
            return first != null && first.getDrawable() != null;
        });
        controller.get().findViewById(R.id.back).performClick();
        assertTrue(controller.get().isFinishing());
    }

    /**
     * The first child of ViewPager2 is its internal RecyclerView, and this method scans that
     * view's direct children. It returns null while no page is attached yet, which the wait above
     * treats as not ready.
     */
    private static ImageView firstImage(Banner<?, ?> banner) {
        android.view.ViewGroup pager = (android.view.ViewGroup) banner.getViewPager2().getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ImageView) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        return null;
    }
}
