/*
 * Command-level variant of the Bluetooth test screen. It reuses the parent's binding, receiver and
 * connect button, and adds four buttons that each send one DeviceCommunicat command with a JSON
 * body. Received bytes are no longer shown as plain text: the log shows the command code and JSON
 * that DeviceCommunicat extracts from them.
 */
package com.ralsaren.smarttaillight;

import android.os.Bundle;
import android.view.View;

import com.ralsaren.smarttaillight.common.DeviceCommunicat;
import com.ralsaren.smarttaillight.common.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙指令测试：连接尾灯，发送 DeviceCommunicat 指令，显示设备的应答
 */
public class TestBluetooth2 extends TestBluetooth {
    /**
     * Parses every incoming packet; the command and JSON read after a successful Drcvdata come
     * from this same instance.
     */
    private DeviceCommunicat mDCom = new DeviceCommunicat();
    /**
     * Counts the commands sent from this screen. It is incremented before each send, so the first
     * command carries index 1.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate has already inflated layout(), bound the service and wired the
        // connect button, so the buttons below are looked up in that same view tree.
        super.onCreate(savedInstanceState);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.test_bt2_btn_getstate:
                        send(DeviceCommunicat.cmd_getstate, DeviceCommunicat.GetAllState);
                        break;
                    case R.id.test_bt2_btn_getversion:
                        send(DeviceCommunicat.cmd_getversion, 1);
                        break;
                    case R.id.test_bt2_btn_light_on:
                        send(DeviceCommunicat.cmd_light, DeviceCommunicat.LIGHT_ON);
                        break;
                    case R.id.test_bt2_btn_light_off:
                        send(DeviceCommunicat.cmd_light, DeviceCommunicat.LIGHT_OFF);
                        break;
                }
            }
        };
        findViewById(R.id.test_bt2_btn_getstate).setOnClickListener(listener);
        findViewById(R.id.test_bt2_btn_getversion).setOnClickListener(listener);
        findViewById(R.id.test_bt2_btn_light_on).setOnClickListener(listener);
        findViewById(R.id.test_bt2_btn_light_off).setOnClickListener(listener);
    }

    @Override
    protected int layout() {
        return R.layout.activity_test_bluetooth2;
    }

    @Override
    protected void onData(byte[] data) {
        // Logs only when Drcvdata returns true. The command code is printed as four hex digits, so
        // 0x12 appears as 0x0012.
        if (mDCom.Drcvdata(data)) {
            log(getString(R.string.test_bt_received) + String.format("0x%04X ", mDCom.getCmd()) + mDCom.getJson());
        }
    }

    private void send(int cmd, int conid) {
        index++;
        JSONObject json = new JSONObject();
        try {
            // The body carries the stored device id, the running index and the command parameter
            // under conid. On a JSON error nothing is sent or logged.
            json.put("devid", PrefUtils.getString(this, "devid", ""));
            json.put("index", index);
            json.put("conid", conid);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Goes through the parent's mService, so the service must already be bound.
        DeviceCommunicat.Dsenddata(mService, json, cmd);
        log(getString(R.string.test_bt_sent) + String.format("0x%04X ", cmd) + json);
    }
}
