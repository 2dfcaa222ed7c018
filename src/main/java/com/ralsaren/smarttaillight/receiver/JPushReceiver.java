/*
 * Handles JPush broadcasts by action: a received notification sets the stored warning status and
 * sends a local broadcast, a custom message picks the saved bike whose device id equals the
 * message text, and an opened notification launches MainActivity. All state passes through
 * PrefUtils preferences.
 */
package com.ralsaren.smarttaillight.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.ralsaren.smarttaillight.activity.MainActivity;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;
import com.ralsaren.smarttaillight.model.BikesDevicesReturnParams;

import java.util.List;

public class JPushReceiver extends BroadcastReceiver {
    /**
     * Custom action of the local broadcast sent after a notification arrives.
     */
    private static final String WARNING_UI = "com.ralsaren.warning";
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // The status is written before the broadcast goes out, so any receiver reading
            // preferences already sees 1.
            PrefUtils.setInt(UIUtils.getContext(),"warningstatus",1);
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);// 消息内容
            Intent i = new Intent();
            i.setAction(WARNING_UI);
            context.sendBroadcast(i);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // the custom message carries the device id of the bike to select
            String devid = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            List<BikesDevicesReturnParams.ResultBean> resultBeanList = PrefUtils.getBikeArray(UIUtils.getContext()).getResult();
            for (BikesDevicesReturnParams.ResultBean bike : resultBeanList) {
                // Only the first bike with a matching device id is stored; if none match, the
                // saved selection is left unchanged.
                if(devid.equals(bike.getDeviceId())){
                    PrefUtils.setString(UIUtils.getContext(),"devid",devid);
                    PrefUtils.setInt(UIUtils.getContext(),"bikeid",bike.getID());
                    PrefUtils.setInt(UIUtils.getContext(),"theftmodel",bike.getTheftModel());
                    PrefUtils.setString(UIUtils.getContext(),"bikename",bike.getBikeName());
                    break;
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            //打开自定义的Activity
            Intent i = new Intent(context, MainActivity.class);
            i.putExtras(bundle);
            // NEW_TASK is required when starting an activity from a receiver's context; CLEAR_TOP
            // removes activities above an existing MainActivity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }
}
