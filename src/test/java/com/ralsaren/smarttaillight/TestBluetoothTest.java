package com.ralsaren.smarttaillight;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.Taillight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: the two Bluetooth test screens connect to a taillight and show what it sends back. */
@RunWith(RobolectricTestRunner.class)
public class TestBluetoothTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    private Taillight taillight;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        taillight = new Taillight(ADDRESS);
        UartService service = Robolectric.setupService(UartService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UartService.class), service.onBind(null));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void typedTextComesBack() {
        TestBluetooth activity = Robolectric.setupActivity(TestBluetooth.class);
        idle();
        ((EditText) activity.findViewById(R.id.test_bt_et_address)).setText("aabbccddee01");
        activity.findViewById(R.id.test_bt_btn_connect).performClick();
        idle();
        assertTrue(taillight.isNotifying());
        ((EditText) activity.findViewById(R.id.test_bt_et_message)).setText("hello taillight");
        activity.findViewById(R.id.test_bt_btn_send).performClick();
        idle();
        String log = ((TextView) activity.findViewById(R.id.test_bt_tv_log)).getText().toString();
        assertTrue(log, log.contains("已连接"));
        assertTrue(log, log.contains("收到：hello taillight"));
    }

    @Test
    public void commandsAreAnswered() {
        ActivityController<TestBluetooth2> controller = Robolectric.buildActivity(TestBluetooth2.class).setup();
        TestBluetooth2 activity = controller.get();
        idle();
        ((EditText) activity.findViewById(R.id.test_bt2_et_address)).setText(ADDRESS);
        activity.findViewById(R.id.test_bt2_btn_connect).performClick();
        idle();
        activity.findViewById(R.id.test_bt2_btn_getstate).performClick();
        idle();
        activity.findViewById(R.id.test_bt2_btn_light_off).performClick();
        idle();
        assertEquals(0, taillight.getFrontLight());
        String log = ((TextView) activity.findViewById(R.id.test_bt2_tv_log)).getText().toString();
        assertTrue(log, log.contains("收到：0x0108 "));
        assertTrue(log, log.contains("\"BAT1\":80"));
        assertTrue(log, log.contains("收到：0x0106 "));
        controller.destroy();
    }
}
