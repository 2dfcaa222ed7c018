// Stand-in for the push SDK's entry class (cn.jpush.android.api.JPushInterface), not served here.
// Only what the app uses: the broadcast actions and extras its receiver reads, setAlias, onPause/onResume.
// No push service runs: a test (or anything else) delivers a push by sending a broadcast with one of the
// ACTION_* actions and EXTRA_* extras to the app's receiver.
// setAlias stores the alias in the SharedPreferences file "jpush_standin" under the key "alias".
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    /** Records the alias and answers the callback with code 0 (success) on the main thread. */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        context.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE)
                .edit().putString("alias", alias).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }

    /** Nothing to do: the stand-in keeps no per-activity statistics. */
    public static void onPause(Context context) {
    }

    /** Nothing to do: the stand-in keeps no per-activity statistics. */
    public static void onResume(Context context) {
    }
}
