/*
 * Checks WallActivity's buttons. Each wallpaper button must hand its raw resource to
 * WallpaperManager and finish, share must send the store link, and home must finish. The
 * Wallpapers shadow stands in for WallpaperManager.setResource and only records the resource it
 * was given.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import leo.daily.horoscopes.activity.WallActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallActivityTest.Wallpapers.class)
public class WallActivityTest extends AppTestBase {

    /** The device's wallpaper service: Robolectric's own shadow needs a class SDK 35 lacks. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Static so the test can read it without the shadow instance. It is never reset, but the
         * three expected resources differ, so a button that skipped setResource would leave the
         * previous value and fail.
         */
        static int resource;

        @Implementation
        protected int setResource(int resid, int which) {
            resource = resid;
            return 1;
        }
    }

    @Test
    public void eachButtonSetsItsWallpaperAndCloses() {
        // Each pair is a button id and the raw wallpaper resource that button must set.
        int[][] walls = {{R.id.wall_0, R.raw.yearly}, {R.id.wall_1, R.raw.wallpaper1}, {R.id.wall_2, R.raw.wallpaper}};
        for (int[] wall : walls) {
            WallActivity a = Robolectric.buildActivity(WallActivity.class).setup().get();
            a.findViewById(wall[0]).performClick();
            assertEquals(wall[1], Wallpapers.resource);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void shareSendsStoreLinkAndHomeCloses() {
        WallActivity a = Robolectric.buildActivity(WallActivity.class).setup().get();
        a.findViewById(R.id.shareBtn).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must equal the store link string resource.
        assertEquals(a.getString(R.string.http_market_link), send.getStringExtra(Intent.EXTRA_TEXT));
        a.findViewById(R.id.home).performClick();
        assertTrue(a.isFinishing());
    }
}
