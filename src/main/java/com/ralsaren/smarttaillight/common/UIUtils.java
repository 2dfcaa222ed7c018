/*
 * Static helpers that reach the application context and the main-thread handler kept by
 * BaseApplication, so BaseApplication.onCreate must have run first.
 */
package com.ralsaren.smarttaillight.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.WindowManager;

public class UIUtils {

    public static Context getContext() {
        return BaseApplication.getContext();
    }

    public static void Toast(String text, boolean longDuration) {
        android.widget.Toast.makeText(getContext(), text,
                longDuration ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * Dims (or restores, with 1f) the activity's window behind a popup.
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public static int dp2px(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    public static void runOnUIThread(Runnable r) {
        // On the main thread the runnable runs at once; from any other thread it is posted to the
        // handler that BaseApplication created in onCreate, which runs on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            BaseApplication.getHandler().post(r);
        }
    }

    public static String getVersion() {
        try {
            return getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
