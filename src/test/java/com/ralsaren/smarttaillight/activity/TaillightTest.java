/*
 * Checks MainActivity's Bluetooth behaviour against Taillight objects: scanning and connecting,
 * the light toggle, refusal of a device bound to someone else, the full check screen, anti-theft
 * mode and sleep. Each test begins with start, which logs in, keeps the main activity and the
 * Taillight that taillight returns for the bound code, and starts extra Taillight objects at other
 * addresses. Results are read on both sides: view text and preferences in the app, and getters on
 * the Taillight such as its rear light, theft mode and command log. idleFor gives Bluetooth
 * callbacks time to run before each assertion.
 */
package com.ralsaren.smarttaillight.activity;

import static com.ralsaren.smarttaillight.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.BatteryTool;
import com.ralsaren.smarttaillight.common.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Taillight;

/**
 * Connecting, anti-theft mode, sleep and the full check from the login form to MainActivity, with the
 * taillight stand-in bound by its code (a code binds once per JVM, so one code a test; the stand-in's
 * address is the code's last 12 characters).
 */
@RunWith(RobolectricTestRunner.class)
public class TaillightTest {

    /**
     * Both fields are set by start at the beginning of every test; taillight is the device bound
     * to the login's code.
     */
    private MainActivity main;
    private Taillight taillight;

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Logs in with the bike bound; the bound taillight (and any others) advertise. */
    private void start(String mobile, String code, String... others) throws Exception {
        // logIn returns the main screen, hence the cast. taillight(code) makes the bound device
        // advertise, and each extra address gets its own started Taillight.
        main = (MainActivity) logIn(mobile, code);
        taillight = taillight(code);
        for (String address : others) {
            new Taillight(address).start();
        }
    }

    @Test
    public void boundTaillightConnectsAndShowsItsState() throws Exception {
        start("13800050001", "STL00001AABBCCDDEE01");
        // Set before connecting; after the connection the app copies this version into the fwver
        // key.
        taillight.setVersion("1.2.3");
        ListView list = scan(main);
        // Only the bound taillight advertises, so the scan lists one entry; clicking it closes the
        // popup and leaves the device notifying.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        idleFor(100);
        assertFalse(popup().isShowing());
        assertTrue(taillight.isNotifying());
        assertEquals("已连接", text(main, R.id.main_tv_bluetooth));
        assertEquals("已连接", text(main, R.id.main_tv_bt_statuses));
        // The expected text comes from BatteryTool.getPer(80), so the test follows its formatting
        // instead of a fixed string.
        assertEquals(BatteryTool.getPer(80), text(main, R.id.main_tv_battery));
        assertEquals("已打开", text(main, R.id.main_tv_light));
        assertTrue(text(main, R.id.main_tv_lasttest).startsWith("上次检测："));
        assertEquals("1.2.3", PrefUtils.getString(app(), "fwver", ""));

        // Tapping the light row turns the device's rear light off, and the row then shows the
        // closed text.
        click(main, R.id.main_ll_light);
        idleFor(100);
        assertEquals(0, taillight.getRearLight());
        assertEquals("已关闭", text(main, R.id.main_tv_light));

        // A disconnect from the device side resets the connection text and shows the battery as
        // --.
        taillight.disconnect();
        idleFor(100);
        assertEquals("未连接", text(main, R.id.main_tv_bluetooth));
        assertEquals("--", text(main, R.id.main_tv_battery));
    }

    @Test
    public void foreignTaillightIsRefused() throws Exception {
        start("13800050002", "STL00052AABBCCDD5102", "AA:BB:CC:DD:51:99");
        // the list closed before its scan begins leaves no scan running
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        click(main, R.id.main_ll_bt_statuses);
        popup().getContentView().findViewById(R.id.pop_bt_btn_search).performClick();
        idleFor(1000);
        // Once the looper has run, no LE scan callback is left registered.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        ListView list = scan(main);
        assertEquals(2, list.getAdapter().getCount());
        // Scan order is not fixed, so the position of the foreign address is looked up before
        // clicking it.
        int foreign = "AA:BB:CC:DD:51:99".equals(
                ((BluetoothDevice) list.getAdapter().getItem(0)).getAddress()) ? 0 : 1;
        list.performItemClick(null, foreign, 0);
        idleFor(100);
        // The foreign device is refused with a toast and the popup closes; mDevice stays null and
        // the bound taillight never connects.
        assertEquals("您与该设备无法进行连接，请检查该设备归属人!", ShadowToast.getTextOfLatestToast());
        assertFalse(popup().isShowing());
        assertNull(main.mDevice);
        assertFalse(taillight.isConnected());
    }

    @Test
    public void fullCheckFillsEveryRow() throws Exception {
        start("13800050003", "STL00053AABBCCDD5103");
        click(main, R.id.main_btn_test_all);
        // Without a connection, the full-check button toasts and starts no activity.
        assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(main));

        connect(main);
        // The two battery levels set on the device fill the inside and outside rows of the check
        // screen.
        taillight.setBatteries(50, 20);
        click(main, R.id.main_btn_test_all);
        AllStateActivity check = open(nextStarted(main));
        idleFor(100);
        // The check screen's request must be the last command the device logged.
        assertEquals(Integer.valueOf(0x0107), taillight.getCommands().get(taillight.getCommands().size() - 1));
        assertEquals("电量" + BatteryTool.getPer(50), text(check, R.id.test_rep_tv_batteryinside));
        assertEquals("电量" + BatteryTool.getPer(20), text(check, R.id.test_rep_tv_batteryoutside));
        assertEquals("打开", text(check, R.id.test_rep_tv_lightfront));
        assertEquals("打开", text(check, R.id.test_rep_tv_lightbehind));
        assertEquals("已连接", text(check, R.id.test_rep_tv_gsm));
        assertEquals("定位成功", text(check, R.id.test_rep_tv_gps));
        assertEquals("正常", text(check, R.id.test_rep_tv_se));
        assertTrue(text(check, R.id.test_rep_tv_testtime).startsWith("检测时间："));
        assertEquals("蓝牙设备序列号：STL00053AABBCCDD5103", text(check, R.id.test_rep_tv_devid));
    }

    /**
     * Reads the first bike's TheftModel from getbikes, so mode changes can be checked on the
     * server separately from the device and the cache.
     */
    private int serverTheft() throws Exception {
        return post("Bikes.ashx", "action=getbikes&token=" + PrefUtils.getString(app(), "token", ""))
                .getAsJsonArray("result").get(0).getAsJsonObject().get("TheftModel").getAsInt();
    }

    @Test
    public void antiTheftModeSetOnServerAndDevice() throws Exception {
        start("13800050004", "STL00054AABBCCDD5104");
        connect(main);
        click(main, R.id.main_btn_security);
        popup().getContentView().findViewById(R.id.pop_securitystate_btn_auto).performClick();
        // Choosing auto writes 2 to theftmodel once the change completes; waitFor polls for that,
        // and idleFor then lets the command reach the device.
        waitFor(() -> PrefUtils.getInt(app(), "theftmodel", 1) == 2);
        idleFor(100);
        assertEquals(2, serverTheft());
        assertEquals(2, taillight.getTheft());
        assertEquals("自动防盗已开启", text(main, R.id.main_tv_securitystate));
        assertEquals(2, PrefUtils.getBikeArray(app()).getResult().get(0).getTheftModel());

        // Cancelling sets mode 0 on the server, on the device and in the key, and shows the normal
        // top-state icon.
        click(main, R.id.main_btn_security_cancel);
        waitFor(() -> PrefUtils.getInt(app(), "theftmodel", 1) == 0);
        idleFor(100);
        assertEquals(0, serverTheft());
        assertEquals(0, taillight.getTheft());
        assertEquals("防盗已关闭", text(main, R.id.main_tv_securitystate));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_iv_topstate_normal).getVisibility());
    }

    @Test
    public void sleepReachesTheDevice() throws Exception {
        start("13800050005", "STL00055AABBCCDD5105");
        click(main, R.id.main_btn_sleep);
        // Sleep without a connection only toasts; after connect the same button puts the device to
        // sleep.
        assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());
        connect(main);
        click(main, R.id.main_btn_sleep);
        idleFor(100);
        assertTrue(taillight.isSleeping());
    }
}
