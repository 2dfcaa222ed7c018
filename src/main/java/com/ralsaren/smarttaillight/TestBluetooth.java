/*
 * Test screen that drives UartService by hand. onCreate binds the service and registers a receiver
 * for its broadcasts. The connect button checks the typed address and opens a GATT connection. The
 * send button splits the typed text into UTF-8 packets for the RX characteristic. Each service
 * event and each message sent is appended to a text log. Subclasses change the screen through
 * layout() and the handling of incoming bytes through onData(), and reach the service through
 * mService, which stays null until onServiceConnected runs.
 */
package com.ralsaren.smarttaillight;

import android.bluetooth.BluetoothAdapter;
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

import com.ralsaren.smarttaillight.common.DataUtil;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 蓝牙测试：连接尾灯，发送输入的文字，显示设备发回的内容
 */
public class TestBluetooth extends AppCompatActivity {
    /**
     * One charset encodes outgoing text and decodes received bytes, so both directions agree.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private EditText etAddress, etMessage;
    private TextView tvLog;
    /**
     * Set when the binding completes and cleared on disconnect; protected so subclasses can send
     * through it.
     */
    protected UartService mService = null;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The binder is the service's LocalBinder, so the cast hands back the service instance
            // itself. initialize() must run before connect(), because connect() uses the adapter
            // it fetches.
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
                // Notifications on the TX characteristic are only switched on once services are
                // known; without this step no device data arrives as ACTION_DATA_AVAILABLE.
                mService.enableTXNotification();
            } else if (UartService.ACTION_DATA_AVAILABLE.equals(action)) {
                onData(intent.getByteArrayExtra(UartService.EXTRA_DATA));
            } else if (UartService.DEVICE_DOES_NOT_SUPPORT_UART.equals(action)) {
                log(getString(R.string.test_bt_no_uart));
                // The resulting state change comes back later as ACTION_GATT_DISCONNECTED and is
                // logged then.
                mService.disconnect();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        etAddress = (EditText) findViewById(R.id.test_bt_et_address);
        etMessage = (EditText) findViewById(R.id.test_bt_et_message);
        tvLog = (TextView) findViewById(R.id.test_bt_tv_log);
        // Prefills the address box with the bound taillight's address in colon form.
        etAddress.setText(boundAddress(this));

        findViewById(R.id.test_bt_btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
        // BIND_AUTO_CREATE creates the service for this binding if needed. The buttons below call
        // mService, which is only set once onServiceConnected has run.
        bindService(new Intent(this, UartService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        registerReceiver(uartReceiver, UartService.makeGattUpdateIntentFilter());
        // A layout without the message field skips wiring the send button; the receiver and the
        // binding are already in place by this point.
        if (etMessage == null) {
            return;
        }
        findViewById(R.id.test_bt_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = etMessage.getText().toString();
                byte[] value = message.getBytes(UTF8);
                // Sends at most 20 bytes per packet, the size writeRXCharacteristic accepts. For
                // example, a 45-byte message goes out as bytes 0-19, 20-39 and 40-44. The service
                // queues the later packets until each write completes.
                for (int i = 0; i < value.length; i += 20) {
                    mService.writeRXCharacteristic(Arrays.copyOfRange(value, i, Math.min(value.length, i + 20)));
                }
                log(getString(R.string.test_bt_sent) + message);
                etMessage.setText("");
            }
        });
    }

    /**
     * Overridden to inflate a different screen, which must still hold the view ids looked up in
     * onCreate.
     */
    protected int layout() {
        return R.layout.activity_test_bluetooth;
    }

    protected void onData(byte[] data) {
        // Decodes the notification bytes as UTF-8 text; malformed sequences become replacement
        // characters rather than throwing.
        log(getString(R.string.test_bt_received) + new String(data, UTF8));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(uartReceiver);
        // Unbinding lets the system call UartService.onUnbind once no clients remain, and that
        // closes the GATT connection.
        unbindService(mServiceConnection);
    }

    protected void log(String line) {
        tvLog.append(line + "\n");
    }

    /**
     * 已绑定尾灯的蓝牙地址（冒号格式），没有则为空
     */
    private static String boundAddress(Context context) {
        String devid = PrefUtils.getString(context, "devid", "");
        // Puts a colon after every two characters except the last pair, so AABBCCDDEE01 becomes
        // AA:BB:CC:DD:EE:01.
        return DataUtil.id2Mac(devid).replaceAll("(.{2})(?!$)", "$1:");
    }

    /**
     * 按输入的地址连接；接受带或不带冒号的写法
     */
    private void connect() {
        // Turns any spelling into upper-case colon form: both aa:bb:cc:dd:ee:01 and aabbccddee01
        // become AA:BB:CC:DD:EE:01, which is the form checkBluetoothAddress requires.
        String address = etAddress.getText().toString().trim().toUpperCase().replace(":", "")
                .replaceAll("(.{2})(?!$)", "$1:");
        // Rejects a wrong length or non-hex digits before getRemoteDevice, which throws on a
        // malformed address. For example, ABC becomes AB:C and is refused here.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            UIUtils.Toast(getString(R.string.test_bt_bad_address), false);
            return;
        }
        // Releases any earlier GATT connection and its pending packets, so only one connection
        // exists at a time. The result of connect() arrives later as a broadcast.
        mService.close();
        mService.connect(address);
        UIUtils.Toast(getString(R.string.test_bt_connecting), false);
    }
}
