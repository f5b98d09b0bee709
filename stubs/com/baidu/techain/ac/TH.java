// Stand-in for Baidu's security SDK entry point (com.baidu.techain.ac.TH), which is not served: init only
// records that it ran and setAgreePolicy does nothing, so the app's start-up code runs.
package com.baidu.techain.ac;

import android.content.Context;

public class TH {
    private static volatile boolean initialized;

    public static synchronized boolean init(Context context, String appKey, String secKey, int... pluginIds) {
        initialized = true;
        return true;
    }

    public static void setAgreePolicy(Context context, boolean agree) {
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
