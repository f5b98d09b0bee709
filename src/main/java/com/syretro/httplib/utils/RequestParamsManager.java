/*
 * Holds body parameters and header parameters per request key, plus a set of keys marked for URL
 * parameters, in static collections shared across the process. Each of the three collections has
 * its own lock, so work on one does not block the others. Every method ignores an empty or null
 * key: getters return null or false and changes do nothing. Entries stay until removed by key.
 */
package com.syretro.httplib.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RequestParamsManager {

    /**
     * Stores the caller's map object itself, so later changes to that map show up here.
     */
    private static final Map<String, Map<String, String>> requestParamsMap = new HashMap<>();

    private static final Map<String, Map<String, String>> requestHeaderParamsMap = new HashMap<>();

    private static final Set<String> urlParamsSet = new HashSet<>();

    public static Map<String, String> getRequestParamsMap(String key) {
        if (TextUtils.isEmpty(key)) return null;
        synchronized (requestParamsMap) {
            // The lock covers only the lookup; the returned map is used without it afterwards.
            return requestParamsMap.get(key);
        }
    }

    public static Map<String, String> getRequestHeaderMap(String key) {
        if (TextUtils.isEmpty(key)) return null;
        synchronized (requestHeaderParamsMap) {
            return requestHeaderParamsMap.get(key);
        }
    }

    public static void addRequestParamsMap(String key, Map<String, String> params) {
        if (TextUtils.isEmpty(key)) return;
        synchronized (requestParamsMap) {
            // A second add with the same key replaces the earlier map.
            requestParamsMap.put(key, params);
        }
    }

    public static void addRequestHeaderMap(String key, Map<String, String> params) {
        if (TextUtils.isEmpty(key)) return;
        synchronized (requestHeaderParamsMap) {
            requestHeaderParamsMap.put(key, params);
        }
    }

    public static void removeRequestParamsMap(String key) {
        if (TextUtils.isEmpty(key)) return;
        synchronized (requestParamsMap) {
            requestParamsMap.remove(key);
        }
    }

    public static void removeRequestHeaderMap(String key) {
        if (TextUtils.isEmpty(key)) return;
        synchronized (requestHeaderParamsMap) {
            requestHeaderParamsMap.remove(key);
        }
    }

    public static boolean isUrlParamsRequest(String key) {
        if (TextUtils.isEmpty(key)) return false;
        synchronized (urlParamsSet) {
            return urlParamsSet.contains(key);
        }
    }

    public static void addUrlParamsRequest(String key) {
        if (TextUtils.isEmpty(key)) return;
        synchronized (urlParamsSet) {
            // Adding a key twice has no extra effect, and a single remove clears it.
            urlParamsSet.add(key);
        }
    }

    public static void removeUrlParamsRequest(String key) {
        if (TextUtils.isEmpty(key)) return;
        synchronized (urlParamsSet) {
            urlParamsSet.remove(key);
        }
    }
}
