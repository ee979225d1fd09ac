/*
 * Wraps one SharedPreferences; each put opens its own editor and applies it in the background, and
 * each get returns the default when the key is absent.
 */
package leo.daily.horoscopes.utils;

import android.content.SharedPreferences;

/**
 * Reads and writes single values of the given preferences.
 */
public class PrefMgr {

    private final SharedPreferences pref;

    public PrefMgr(SharedPreferences pref) {
        this.pref = pref;
    }

    public void put(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return pref.getInt(key, defValue);
    }
}
