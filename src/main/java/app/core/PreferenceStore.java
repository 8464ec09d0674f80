/*
 * Reads and writes the mode flag and the chosen region in the default SharedPreferences under
 * plain keys.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
    public static final String ADVANCED_MODE = "advanced_mode";
    public static final String REGION = "region";
    /**
     * Replaced by each new PreferenceStore. OpenVPNClient.setAdvancedMode writes through it, so a
     * store must be constructed before that call.
     */
    public static SharedPreferences.Editor editor;

    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    /** The advanced mode: the app's own tunnel (UDPService) instead of the VPN engine. */
    public boolean isAdvancedMode() {
        return prefs.getBoolean(ADVANCED_MODE, false);
    }

    /** The chosen server, which UDPService resolves. */
    public void setRegion(String server) {
        // apply() saves in the background, but getRegion on this store sees the new value at once.
        editor.putString(REGION, server).apply();
    }

    public String getRegion() {
        return prefs.getString(REGION, "");
    }
}
