/*
 * Process-wide wrapper over the default SharedPreferences, created lazily with double-checked
 * locking on a volatile field. init must run before any getter or putter, since they use
 * preferences directly; AppController.onCreate makes that call.
 */
package zenririo.player.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    private volatile static Prefs instance;
    private Context context;
    private SharedPreferences preferences;

    private Prefs() {
    }

    public static Prefs getInstance() {

        if (instance == null) {
            synchronized (Prefs.class) {
                if (instance == null) {
                    instance = new Prefs();
                }
            }
        }
        return instance;
    }

    /**
     * The int default is widened to long before the lookup.
     */
    public long getLong(String key, int defvalue) {

        return preferences.getLong(key, defvalue);
    }

    public void init(Context context) {

        // Only the first context is kept and preferences is created only once, so later init calls
        // have no effect.
        if (this.context == null) {
            this.context = context;
        }

        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        }
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key) {

        return preferences.getBoolean(key, false);
    }
}
