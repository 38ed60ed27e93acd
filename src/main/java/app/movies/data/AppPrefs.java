package app.movies.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad settings of the home data, stored by key; movugreat fills it.
 */
public class AppPrefs {

    private final SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences("adsettings", Context.MODE_PRIVATE);
    }

    /** The stored value, or "" for a key never stored. */
    public String get(String key) {
        return prefs.getString(key, "");
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** SharedPreferences hold no open handle: nothing to release. */
    public void close() {
    }
}
