/*
 * Opened from the DFU notification, it brings up DfuActivity without extras and finishes at once.
 * A newly created DfuActivity therefore has no version and only listens for progress.
 */
package com.ralsaren.smarttaillight.nrftoolbox.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 点击升级通知时打开：已打开的升级界面移到前台，否则重新打开它（只显示进度）
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent it = new Intent(this, DfuActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(it);
        finish();
    }
}
