// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): not served by the
// registry. There is no config server here: the defaults the app sets are its values, a fetch
// fails (no server), and activating changes nothing. Values are read as
// the real SDK reads them (strings, parsed on each get).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private final Map<String, String> defaults = new ConcurrentHashMap<>();

    public static FirebaseRemoteConfig getInstance() { return INSTANCE; }

    public void setDefaults(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            defaults.put(e.getKey(), v instanceof byte[] ? new String((byte[]) v) : String.valueOf(v));
        }
    }

    /** There is no server to fetch from: the fetch fails and the defaults stay. */
    public Task<Void> fetch() { return Tasks.forException(new IllegalStateException("no config server")); }

    /** Returns whether fetched values were activated: there never are any. */
    public boolean activateFetched() { return false; }

    public String getString(String key) {
        String v = defaults.get(key);
        return v == null ? "" : v;
    }

    /** Like the real SDK: a value that is no boolean or number reads as the type's default. */
    public boolean getBoolean(String key) {
        String v = defaults.get(key);
        return v != null && TRUE.matcher(v).matches();
    }

    public long getLong(String key) {
        String v = defaults.get(key);
        if (v == null) return 0L;
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
