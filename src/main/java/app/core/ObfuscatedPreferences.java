/*
 * Wraps the app's default SharedPreferences so that keys pass through encode on every write and on
 * getInt, and String values also pass through it on putString. edit() hands out an Editor over
 * prefs.edit(), whose put methods rename keys and return the wrapper so calls chain. Nothing is
 * stored until commit or apply reaches the delegate.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/** The app's preferences, with keys passed through encode. */
public class ObfuscatedPreferences {
    private final SharedPreferences prefs;

    public ObfuscatedPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Stand-in for the hidden encoding: it encodes nothing and hands back what it is given. */
    public static String encode(String value) {
        return value;
    }

    public Editor edit() {
        return new Editor(prefs.edit());
    }

    public int getInt(String key, int defValue) {
        // Finds only values stored under the encoded key, such as those written by this Editor's
        // putInt.
        return prefs.getInt(encode(key), defValue);
    }

    public static class Editor implements SharedPreferences.Editor {
        public final SharedPreferences.Editor delegate;

        public Editor(SharedPreferences.Editor delegate) {
            this.delegate = delegate;
        }

        @Override public Editor putString(String key, String value) { delegate.putString(encode(key), encode(value)); return this; }
        /**
         * Only the key is encoded here: the set's strings are stored as given, unlike putString's
         * value.
         */
        @Override public Editor putStringSet(String key, Set<String> values) { delegate.putStringSet(encode(key), values); return this; }
        @Override public Editor putInt(String key, int value) { delegate.putInt(encode(key), value); return this; }
        @Override public Editor putLong(String key, long value) { delegate.putLong(encode(key), value); return this; }
        @Override public Editor putFloat(String key, float value) { delegate.putFloat(encode(key), value); return this; }
        @Override public Editor putBoolean(String key, boolean value) { delegate.putBoolean(encode(key), value); return this; }
        @Override public Editor remove(String key) { delegate.remove(encode(key)); return this; }
        /**
         * Removes every entry of the default preferences, including keys that other code wrote
         * without encoding, such as PreferenceStore's.
         */
        @Override public Editor clear() { delegate.clear(); return this; }
        @Override public boolean commit() { return delegate.commit(); }
        @Override public void apply() { delegate.apply(); }
    }
}
