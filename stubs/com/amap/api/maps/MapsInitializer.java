// Stand-in for the AMap 3D map SDK (com.amap.api.maps.MapsInitializer): set-up calls of the map SDK; the
// stand-in remembers the context for marker images and records the privacy answers.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.BitmapDescriptorFactory;

public final class MapsInitializer {
    private static volatile boolean privacyShown;
    private static volatile boolean privacyAgreed;

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
        BitmapDescriptorFactory.init(context);
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }
}
