/*
 * Chooses the start screen by the device's country code: MainActivityRU for Russia and
 * MainActivity otherwise. It then finishes, so the splash activity leaves the back stack.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installSplashScreen is called before super.onCreate, as the splash screen library
        // requires.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        // The condition is always true, so the splash stays visible until the activity finishes.
        splashScreen.setKeepOnScreenCondition(() -> true);
        // getCountryCode returns lower case, which is why the compare ignores case.
        if (getCountryCode(this).equalsIgnoreCase("RU")) {
            startActivity(new Intent(this, MainActivityRU.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * Tries the SIM country first, then the network country, but only on non-CDMA phones. Each is
     * used only if it has exactly two letters and is lower-cased (SIM "RU" gives "ru"). Anything
     * else, including an exception, returns "us".
     */
    public static String getCountryCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryIso = tm.getSimCountryIso();
            if (countryIso != null && countryIso.length() == 2) {
                return countryIso.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkIso = tm.getNetworkCountryIso();
                if (networkIso != null && networkIso.length() == 2) { // network country code is available
                    return networkIso.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        return "us";
    }
}
