package com.ralsaren.smarttaillight;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsaren.smarttaillight.common.DeviceCommunicat;
import com.ralsaren.smarttaillight.common.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙指令测试：连接尾灯，发送 DeviceCommunicat 指令，显示设备的应答
 */
public class TestBluetooth2 extends AppCompatActivity {
    private EditText etAddress;
    private TextView tvLog;
    private UartService mService = null;
    private DeviceCommunicat mDCom = new DeviceCommunicat();
    private int index = 0;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((UartService.LocalBinder) rawBinder).getService();
            mService.initialize();
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    private final BroadcastReceiver uartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UartService.ACTION_GATT_CONNECTED.equals(action)) {
                log(getString(R.string.test_bt_connected));
            } else if (UartService.ACTION_GATT_DISCONNECTED.equals(action)) {
                log(getString(R.string.test_bt_disconnected));
            } else if (UartService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                mService.enableTXNotification();
            } else if (UartService.ACTION_DATA_AVAILABLE.equals(action)) {
                if (mDCom.Drcvdata(intent.getByteArrayExtra(UartService.EXTRA_DATA))) {
                    log(getString(R.string.test_bt_received)
                            + String.format("0x%04X ", mDCom.getCmd()) + mDCom.getJson());
                }
            } else if (UartService.DEVICE_DOES_NOT_SUPPORT_UART.equals(action)) {
                log(getString(R.string.test_bt_no_uart));
                mService.disconnect();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_bluetooth2);
        etAddress = (EditText) findViewById(R.id.test_bt2_et_address);
        tvLog = (TextView) findViewById(R.id.test_bt2_tv_log);
        etAddress.setText(TestBluetooth.boundAddress(this));

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.test_bt2_btn_connect:
                        TestBluetooth.connect(TestBluetooth2.this, mService, etAddress);
                        break;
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
        findViewById(R.id.test_bt2_btn_connect).setOnClickListener(listener);
        findViewById(R.id.test_bt2_btn_getstate).setOnClickListener(listener);
        findViewById(R.id.test_bt2_btn_getversion).setOnClickListener(listener);
        findViewById(R.id.test_bt2_btn_light_on).setOnClickListener(listener);
        findViewById(R.id.test_bt2_btn_light_off).setOnClickListener(listener);

        bindService(new Intent(this, UartService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        registerReceiver(uartReceiver, UartService.makeGattUpdateIntentFilter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(uartReceiver);
        unbindService(mServiceConnection);
    }

    private void send(int cmd, int conid) {
        index++;
        JSONObject json = new JSONObject();
        try {
            json.put("devid", PrefUtils.getString(this, "devid", ""));
            json.put("index", index);
            json.put("conid", conid);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        DeviceCommunicat.Dsenddata(mService, json, cmd);
        log(getString(R.string.test_bt_sent) + String.format("0x%04X ", cmd) + json);
    }

    private void log(String line) {
        tvLog.append(line + "\n");
    }
}
