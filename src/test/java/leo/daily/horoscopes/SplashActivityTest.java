/*
 * Checks that SplashActivity chooses MainActivityRU or MainActivity from the telephony country
 * codes and then finishes itself. The assertions trace the rules in turn. A SIM country of "RU"
 * goes to the RU screen regardless of case. A non-empty SIM country "de" wins over network "ru",
 * while an empty SIM country falls back to network "ru". A CDMA phone in that same state goes to
 * MainActivity.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import leo.daily.horoscopes.activity.MainActivity;
import leo.daily.horoscopes.activity.MainActivityRU;
import leo.daily.horoscopes.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestBase {

    private static void assertRoutesTo(Class<?> screen) {
        // Only onCreate runs, so the routing must start the next activity and call finish from
        // there.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertEquals(screen.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void routesBySimThenNetworkCountry() {
        ShadowTelephonyManager tm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        tm.setSimCountryIso("RU");
        assertRoutesTo(MainActivityRU.class);
        tm.setNetworkCountryIso("ru");
        tm.setSimCountryIso("de");
        assertRoutesTo(MainActivity.class);
        tm.setSimCountryIso("");
        assertRoutesTo(MainActivityRU.class);
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertRoutesTo(MainActivity.class);
    }
}
