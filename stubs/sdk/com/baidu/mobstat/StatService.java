// Stand-in for the analytics SDK's StatService, which no registry serves: it takes the settings the
// app makes and sends nothing anywhere.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setDebugOn(boolean on) {
    }

    public static void setAppKey(String key) {
    }

    public static void setStartType(boolean on) {
    }

    public static void autoTrace(Context context) {
    }
}
