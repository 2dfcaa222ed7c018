package com.ralsaren.smarttaillight;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ralsaren.smarttaillight.common.DeviceCommunicat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Taillight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UartServiceTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> actions = new ArrayList<>();
    private final List<Intent> allState = new ArrayList<>();
    private final DeviceCommunicat dcom = new DeviceCommunicat();
    private UartService service;

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void send(int cmd, int conid) throws Exception {
        DeviceCommunicat.Dsenddata(service, new JSONObject().put("devid", "STL00001AABBCCDDEE01")
                .put("index", 1).put("conid", conid), cmd);
        idle(10);
    }

    @Test
    public void scanConnectAndCommandsRoundTrip() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Taillight taillight = new Taillight(ADDRESS);
        taillight.start();

        // the taillight shows up in an LE scan
        final List<BluetoothDevice> found = new ArrayList<>();
        BluetoothAdapter.LeScanCallback scan = (device, rssi, record) -> found.add(device);
        adapter.startLeScan(scan);
        idle(300);
        adapter.stopLeScan(scan);
        assertEquals(ADDRESS, found.get(0).getAddress());

        service = Robolectric.setupService(UartService.class);
        assertTrue(service.initialize());
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                actions.add(intent.getAction());
                if (UartService.ACTION_GATT_SERVICES_DISCOVERED.equals(intent.getAction())) {
                    service.enableTXNotification();
                } else if (UartService.ACTION_DATA_AVAILABLE.equals(intent.getAction())
                        && dcom.Drcvdata(intent.getByteArrayExtra(UartService.EXTRA_DATA))
                        && dcom.getCmd() == DeviceCommunicat.rcv_getstate) {
                    DeviceCommunicat.sendAllState(c, dcom.getJson());
                }
            }
        }, UartService.makeGattUpdateIntentFilter());
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                allState.add(intent);
            }
        }, new IntentFilter(DeviceCommunicat.ALL_STATE_UI));

        assertTrue(service.connect(ADDRESS));
        idle(10);
        assertTrue(actions.contains(UartService.ACTION_GATT_CONNECTED));
        assertTrue(actions.contains(UartService.ACTION_GATT_SERVICES_DISCOVERED));
        assertTrue(taillight.isConnected());
        assertTrue(taillight.isNotifying());

        send(DeviceCommunicat.cmd_getstate, DeviceCommunicat.GetAllState);
        assertEquals(DeviceCommunicat.rcv_getstate, dcom.getCmd());
        assertEquals(taillight.getBattery1(), dcom.getJson().getInt("BAT1"));
        assertEquals(1, allState.size());
        Intent state = allState.get(0);
        assertEquals(taillight.getBattery2(), state.getIntExtra("BAT2", -1));
        assertEquals(2, state.getIntExtra("GSM", -1));
        assertEquals(1, state.getIntExtra("QD", -1));

        send(DeviceCommunicat.cmd_settheft, DeviceCommunicat.THEFT_AUTO);
        assertEquals(DeviceCommunicat.THEFT_AUTO, taillight.getTheft());
        assertEquals(DeviceCommunicat.rcv_settheft, dcom.getCmd());

        send(DeviceCommunicat.cmd_sleep, 1);
        assertTrue(taillight.isSleeping());
        assertEquals(0, taillight.getFrontLight());

        send(DeviceCommunicat.cmd_getversion, 1);
        assertEquals(DeviceCommunicat.rcv_getversion, dcom.getCmd());
        assertEquals("1.0.0", dcom.getJson().getString("ver"));

        service.disconnect();
        idle(10);
        assertTrue(actions.contains(UartService.ACTION_GATT_DISCONNECTED));
        taillight.stop();
    }
}
