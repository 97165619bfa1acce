/*
 * Keeps setting values in a process-wide map so that repeated reads skip the database. The OrLoad
 * methods check the map first. On a miss they read the setting through GlobalParams, store the
 * result under the same key and return it. Later reads come from the map until a put overwrites
 * the entry.
 */
package com.bralarel.lib.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class MemoryCache {

    private static MemoryCache instance = null;
    /**
     * One untyped map is shared by every accessor; a key stored as one type and read through
     * another typed getter fails the cast.
     */
    private Map values = new HashMap();


    private MemoryCache() {
    }

    public synchronized static MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    public final Boolean getBooleanOrDefault(String key, Boolean defaultVal) {
        Boolean result = (Boolean) get(key);
        return (result == null) ? defaultVal : result;
    }

    /**
     * A cached false is returned as is, and only a missing entry triggers the load. The loaded
     * value is cached even when it is the default, so defaultVal only matters on the first call
     * for a key.
     */
    public final Boolean getBooleanOrLoad(String key, Boolean defaultVal, Context c) {
        Boolean result = getBooleanOrDefault(key, null);
        if (result == null) {
            GlobalParams globalParams = GlobalParams.getInstance(c);
            result = globalParams.getBooleanOrDefault(key, defaultVal);
            this.put(key, result);
        }
        return result;
    }

    /**
     * Same flow as getBooleanOrLoad, for integers.
     */
    public final Integer getIntegerOrLoad(String key, Integer defaultVal, Context c) {
        Integer result = getInteger(key);
        if (result == null) {
            GlobalParams globalParams = GlobalParams.getInstance(c);
            result = globalParams.getIntegerOrDefault(key, defaultVal);
            this.put(key, result);
        }
        return result;
    }

    public final synchronized Object get(String key) {
        return values.get(key);
    }

    public final void putInteger(String key, Integer val) {
        put(key, val);
    }

    public final synchronized void put(String key, Object val) {
        values.put(key, val);
    }

    public final void putString(String key, String val) {
        put(key, val);
    }

    public final Integer getInteger(String key) {
        Integer result = (Integer) get(key);
        return (result == null) ? null : result;
    }

    public final void putBoolean(String key, Boolean val) {
        put(key, val);
    }

    public final String getString(String key) {
        String result = (String) get(key);
        return (result == null) ? null : result;
    }

}
