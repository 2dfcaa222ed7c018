/*
 * Logs in an account with no bike, creates a Taillight for a fixed address, and drives both test
 * screens opened from ActiveActivity. The first screen connects with a colon-free lowercase
 * address and checks that sent text comes back in its log. The second connects with the colon form
 * and checks the state reply.
 */
package com.ralsaren.smarttaillight;

import static com.ralsaren.smarttaillight.TestSupport.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Taillight;

/** ActiveActivity's two test buttons open screens that connect to a taillight and show what it sends back. */
@RunWith(RobolectricTestRunner.class)
public class TestBluetoothTest {

    /**
     * Lets 100 ms of main-looper time pass so replies posted there reach the log before it is
     * read.
     */
    private static String log(Activity act, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void testScreensShowWhatTheTaillightSends() throws Exception {
        Activity active = logIn("13800050006", null);
        Taillight taillight = new Taillight("AA:BB:CC:DD:51:06");

        click(active, R.id.active_btn_test1);
        Activity text = open(nextStarted(active));
        type(text, R.id.test_bt_et_address, "aabbccdd5106");
        click(text, R.id.test_bt_btn_connect);
        type(text, R.id.test_bt_et_message, "hello taillight");
        // The log is read here only for the idling, which lets the connection come up before the
        // send.
        log(text, R.id.test_bt_tv_log);
        click(text, R.id.test_bt_btn_send);
        String log = log(text, R.id.test_bt_tv_log);
        assertTrue(log, log.contains("已连接") && log.contains("收到：hello taillight"));

        click(active, R.id.active_btn_test2);
        Activity commands = open(nextStarted(active));
        type(commands, R.id.test_bt_et_address, "AA:BB:CC:DD:51:06");
        click(commands, R.id.test_bt_btn_connect);
        log(commands, R.id.test_bt_tv_log);
        click(commands, R.id.test_bt2_btn_getstate);
        log = log(commands, R.id.test_bt_tv_log);
        // Checks the reply line's code and the BAT1 value of 80 in its JSON, then that the device
        // end saw the connection.
        assertTrue(log, log.contains("收到：0x0108 ") && log.contains("\"BAT1\":80"));
        assertTrue(taillight.isConnected());
    }
}
