/*
 * Turns system connectivity changes into the app's own have-network or no-network broadcast by
 * checking the active network again on every call.
 */
package com.ralsaren.smarttaillight.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives android.net.conn.CONNECTIVITY_CHANGE and tells the screens whether a network is
 * available, through the com.ralsaren.noNetWorkIntent / com.ralsaren.haveNetWorkIntent broadcasts.
 */
public class NetWorkReceiver extends BroadcastReceiver {
    private static final String NO_NETWORK_ACTION = "com.ralsaren.noNetWorkIntent";
    private static final String HAVE_NETWORK_ACTION = "com.ralsaren.haveNetWorkIntent";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The incoming intent's extras are not read; the state comes from a fresh check.
        context.sendBroadcast(new Intent(isNetWorkAvailable() ? HAVE_NETWORK_ACTION : NO_NETWORK_ACTION));
    }

    public static boolean isNetWorkAvailable() {
        // Uses the application context, so it works only after BaseApplication.onCreate has run.
        ConnectivityManager cm = (ConnectivityManager) UIUtils.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network means that no network is available.
        return info != null && info.isConnected();
    }
}
