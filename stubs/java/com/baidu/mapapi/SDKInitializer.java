// Stand-in for the map SDK's initializer (com.baidu.mapapi.SDKInitializer), not served here.
// The application calls initialize(context) once at start, as with the real SDK; the stand-in keeps the
// application context for GeoCoder, whose newInstance() gets no context of its own.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** For the other stand-ins (not part of the SDK's surface the app uses). */
    public static Context getContext() {
        return appContext;
    }
}
