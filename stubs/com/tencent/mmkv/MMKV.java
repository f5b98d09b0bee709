// Stand-in for Tencent MMKV (com.tencent.mmkv.MMKV), whose native library cannot load on the JVM: a small
// persistent key-value store over SharedPreferences (file "mmkv.default"). Each type is kept in its own
// SharedPreferences type, so a decode of another type than was encoded gives the default.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static volatile Context appContext;
    private static volatile MMKV defaultInstance;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Remembers the application context; returns the storage directory, as MMKV does. */
    public static String initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // This directory is named but never created, and nothing is stored in it, because values
        // go to SharedPreferences. MMKV itself creates the directory and keeps its files there.
        return appContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    /** The default store, or null before initialize(). */
    public static MMKV defaultMMKV() {
        if (defaultInstance == null) {
            synchronized (MMKV.class) {
                if (defaultInstance == null) {
                    Context context = appContext;
                    // MMKV throws IllegalStateException if initialize() has not run. This stub
                    // returns null instead.
                    if (context == null) return null;
                    defaultInstance = new MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
                }
            }
        }
        return defaultInstance;
    }

    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, float value) {
        return prefs.edit().putFloat(key, value).commit();
    }

    /** Kept exactly, as the bits of the double. */
    public boolean encode(String key, double value) {
        // This stub has no decodeDouble, so the value can only be read back through decodeLong, as
        // raw bits. MMKV has decodeDouble.
        return prefs.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public boolean encode(String key, String value) {
        if (value == null) return prefs.edit().remove(key).commit();
        return prefs.edit().putString(key, value).commit();
    }

    private <T> T read(Reader<T> reader, T defaultValue) {
        try {
            return prefs.contains(reader.key) ? reader.get() : defaultValue;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    private abstract static class Reader<T> {
        final String key;

        Reader(String key) {
            this.key = key;
        }

        abstract T get();
    }

    public boolean decodeBool(final String key, boolean defaultValue) {
        return read(new Reader<Boolean>(key) {
            Boolean get() {
                return prefs.getBoolean(key, false);
            }
        }, defaultValue);
    }

    public int decodeInt(final String key, int defaultValue) {
        return read(new Reader<Integer>(key) {
            Integer get() {
                return prefs.getInt(key, 0);
            }
        }, defaultValue);
    }

    public long decodeLong(final String key, long defaultValue) {
        return read(new Reader<Long>(key) {
            Long get() {
                return prefs.getLong(key, 0L);
            }
        }, defaultValue);
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(final String key, String defaultValue) {
        return read(new Reader<String>(key) {
            String get() {
                return prefs.getString(key, null);
            }
        }, defaultValue);
    }

    public void removeValueForKey(String key) {
        prefs.edit().remove(key).commit();
    }

    public void remove(String key) {
        removeValueForKey(key);
    }
}
