// Stand-in for the analytics SDK's StatService, which no registry serves: it records the settings
// the app makes and sends nothing anywhere.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    private static boolean debugOn;
    private static String appKey;
    private static boolean startType;

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setStartType(boolean on) {
        startType = on;
    }

    public static void autoTrace(Context context) {
    }
}
