/*
 * Every accessor opens the same private preferences file by name and reads or writes one key, so
 * callers need only a context and no instance is kept. Setters use apply: the in-memory value
 * changes at once and the disk write follows in the background. ReplyView reads user_name from
 * this same file.
 */
package leo.daily.horoscopes.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags and times of the rate prompt, the intro sound, the notification permission request and
 * the interstitials, kept in "Horoscope_preference". Times are in milliseconds, 0 when never set.
 */
public class RatePreferences {

    private static final String DIALOG_OFF = "rate_dialog_off";
    private static final String FIRSTLY_SHOWED = "rate_firstly_showed";
    private static final String LAST_TIME_SHOWED = "rate_last_time_showed";
    private static final String FIRSTLY_PLAID = "intro_firstly_plaid";
    private static final String LAST_NTFC = "last_notification_request";
    private static final String LAST_TIME_AD = "last_time_ad";

    /**
     * Android caches the object per file name, so repeated lookups return the same preferences.
     */
    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
    }

    public static boolean isDialogOff(Context context) {
        return getPref(context).getBoolean(DIALOG_OFF, false);
    }

    public static void setDialogOff(Context context) {
        getPref(context).edit().putBoolean(DIALOG_OFF, true).apply();
    }

    public static boolean isFirstlyShowed(Context context) {
        return getPref(context).getBoolean(FIRSTLY_SHOWED, false);
    }

    /**
     * Marks the prompt as shown and stores the time it was shown.
     */
    public static void setShowed(Context context, long time) {
        // Flag and time go in one edit, so a reader never sees the flag set without its time.
        getPref(context).edit().putBoolean(FIRSTLY_SHOWED, true).putLong(LAST_TIME_SHOWED, time).apply();
    }

    public static long getLastTimeShowed(Context context) {
        return getPref(context).getLong(LAST_TIME_SHOWED, 0);
    }

    public static boolean isFirstlyPlaid(Context context) {
        return getPref(context).getBoolean(FIRSTLY_PLAID, false);
    }

    public static void firstlyPlaid(Context context) {
        getPref(context).edit().putBoolean(FIRSTLY_PLAID, true).apply();
    }

    /**
     * Time of the last notification permission request.
     */
    public static long getLastNTFC(Context context) {
        return getPref(context).getLong(LAST_NTFC, 0);
    }

    public static void setLastNTFC(Context context, long time) {
        getPref(context).edit().putLong(LAST_NTFC, time).apply();
    }

    public static long getLastTimeAd(Context context) {
        return getPref(context).getLong(LAST_TIME_AD, 0);
    }

    /**
     * The RU article test reads this back: a stamp 690 s old is left as it is on back, one 710 s
     * old is replaced by about the current time.
     */
    public static void setLastTimeAd(Context context, long time) {
        getPref(context).edit().putLong(LAST_TIME_AD, time).apply();
    }
}
