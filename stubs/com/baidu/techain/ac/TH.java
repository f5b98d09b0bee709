// Stand-in for Baidu's security SDK entry point (com.baidu.techain.ac.TH), which is not served: init and
// setAgreePolicy only record what they were given, so the app's start-up code runs.
package com.baidu.techain.ac;

import android.content.Context;

public class TH {
    private static volatile boolean initialized;
    private static volatile boolean agreePolicy;

    public static synchronized boolean init(Context context, String appKey, String secKey, int... pluginIds) {
        initialized = true;
        return true;
    }

    public static void setAgreePolicy(Context context, boolean agree) {
        agreePolicy = agree;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isAgreePolicy() {
        return agreePolicy;
    }
}
