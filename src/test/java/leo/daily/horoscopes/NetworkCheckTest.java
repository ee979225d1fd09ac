/*
 * Drives network detection through Robolectric's connectivity shadow. One test launches
 * WallActivity with the default active network and then with none, and expects the offline toast
 * only on the second launch. The other test feeds HttpRequestHelper.checkNetworkAvailable a series
 * of active networks built by availableWith, and expects true only for a connected Wi-Fi or mobile
 * network.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import leo.daily.horoscopes.activity.WallActivity;
import leo.daily.horoscopes.http.HttpRequestHelper;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by both tests; setActiveNetworkInfo replaces the active network for every later
     * lookup.
     */
    private final ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));

    @Test
    public void screenWarnsOnlyWhenOffline() {
        Robolectric.buildActivity(WallActivity.class).setup();
        assertEquals(0, ShadowToast.shownToastCount());
        cm.setActiveNetworkInfo(null);
        Robolectric.buildActivity(WallActivity.class).setup();
        assertEquals("Проверьте соединение с интернетом", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a network of the given type, with subtype 0 and marked available. Its coarse state is
     * CONNECTED only when the detailed state is CONNECTED; for example, Wi-Fi with DISCONNECTED
     * yields State.DISCONNECTED, and the check returns false.
     */
    private boolean availableWith(int type, DetailedState state) {
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, type, 0, true,
                state == DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        return HttpRequestHelper.getInstance().checkNetworkAvailable(app);
    }

    @Test
    public void networkCheckAcceptsConnectedWifiOrMobileOnly() {
        assertTrue(availableWith(ConnectivityManager.TYPE_WIFI, DetailedState.CONNECTED));
        assertTrue(availableWith(ConnectivityManager.TYPE_MOBILE, DetailedState.CONNECTED));
        assertFalse(availableWith(ConnectivityManager.TYPE_WIFI, DetailedState.DISCONNECTED));
        // A connected network of another type is still rejected, so the type matters as well as
        // the state.
        assertFalse(availableWith(ConnectivityManager.TYPE_BLUETOOTH, DetailedState.CONNECTED));
        cm.setActiveNetworkInfo(null);
        assertFalse(HttpRequestHelper.getInstance().checkNetworkAvailable(app));
    }
}
