/*
 * Each test logs in through TestSupport.logIn and binds a code, either typed on ActiveActivity or
 * returned as a scan result. It then checks the outcome three ways: the next started screen, what
 * PrefUtils cached, and the bike the server returns from getbikes. The last test covers the
 * refusals (empty, wrong length, already bound, name too long), the default name, the Bluetooth
 * alert and the double back.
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
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;
import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.model.BikesDevicesReturnParams;
import com.ralsaren.smarttaillight.pop.MyAlert2;
import com.ralsaren.smarttaillight.zxing.CustomScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Binding a taillight by code or QR code, naming the bike, changing the device, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

    /** Taps the active button with the code typed; returns the screen it goes on to. */
    private static Intent bind(Activity act, String code) throws Exception {
        // Returns the started Intent, or fails through waitFor when none starts within its 200
        // tries of 25 ms.
        type(act, R.id.active_et_active, code);
        click(act, R.id.active_btn_active);
        return waitFor(() -> nextStarted(act));
    }

    private static BikesDevicesReturnParams.ResultBean cachedBike() {
        // The first bike in the list cached in preferences.
        return PrefUtils.getBikeArray(app()).getResult().get(0);
    }

    private static JsonObject serverBike() throws Exception {
        // Reads the server's first bike with the token the app stored, so the check does not rely
        // on the app's cache.
        return post("Bikes.ashx", "action=getbikes&token=" + PrefUtils.getString(app(), "token", ""))
                .getAsJsonArray("result").get(0).getAsJsonObject();
    }

    @Test
    public void bindByCodeThenNameTheBike() throws Exception {
        Activity act = logIn("13800040001", null);
        assertTrue(act instanceof ActiveActivity);
        // A lowercase code is accepted and stored in uppercase.
        Intent next = bind(act, "stl00041aabbccdd4101");
        assertEquals(GiveNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("STL00041AABBCCDD4101", PrefUtils.getString(app(), "devid", ""));
        assertEquals(1, PrefUtils.getUser(app()).getBikecount());
        assertEquals(PrefUtils.getInt(app(), "bikeid", 0), cachedBike().getID());
        assertEquals("STL00041AABBCCDD4101", cachedBike().getDeviceId());
        assertTrue(PrefUtils.getBoolean(app(), "showpopcontact", false));

        Activity give = open(next);
        type(give, R.id.give_name_et_name, "小飞侠");
        click(give, R.id.give_name_btn_begin_experience);
        Intent main = waitFor(() -> nextStarted(give));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("小飞侠", PrefUtils.getString(app(), "bikename", ""));
        assertEquals("小飞侠", cachedBike().getBikeName());
        assertEquals("小飞侠", serverBike().get("BikeName").getAsString());
        // Must run before MainActivity opens, so that it finds a bound UartService with Bluetooth
        // on.
        bindUart();
        Activity dash = open(main);
        assertEquals("小飞侠", ((Button) dash.findViewById(R.id.main_btn_headerbikelist)).getText().toString());
    }

    @Test
    public void scannedCodeBinds() throws Exception {
        Activity act = logIn("13800040002", null);
        click(act, R.id.active_ib_scan);
        Intent scan = nextStarted(act);
        assertEquals(CustomScannerActivity.class.getName(), scan.getComponent().getClassName());

        // the real screen opens (the host is told of the scanner's beep sound, which a phone has);
        // back leaves it, and its answer comes back by the request code the scan was started with
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Activity scanner = open(scan);
        nextStarted(scanner); // its camera permission request, left unanswered
        assertTrue(scanner.findViewById(R.id.zxing_barcode_scanner).isShown());
        // Both key down and key up are sent, since back is handled on key up. The scanner view
        // leaves back to the activity, which finishes.
        scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(scanner.isFinishing());
        // Delivers the scanner's result to the binding screen as the answer to the scan intent; a
        // cancelled scan gives the Cancelled toast.
        shadowOf(act).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());

        // a scanned code meets the typed code's rules: wrong length refused, case and spaces put right
        shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "STL00041AABBCCDD410"));
        assertEquals("激活码有误！", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(act));
        shadowOf(act).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, " stl00041aabbccdd4102 "));
        Intent next = waitFor(() -> nextStarted(act));
        assertEquals(GiveNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("STL00041AABBCCDD4102", cachedBike().getDeviceId());
        assertEquals("STL00041AABBCCDD4102", serverBike().get("DeviceId").getAsString());
    }

    @Test
    public void changeDevice() throws Exception {
        // The account already has a bike bound, so the new code replaces its device.
        logIn("13800040003", "STL00041AABBCCDD4103");
        // With these extras, the screen changes the device and goes to MainActivity instead of the
        // naming screen.
        Intent it = new Intent(app(), ActiveActivity.class).putExtra("haveNav", true).putExtra("changeDevice", true);
        Activity act = open(it);
        Intent next = bind(act, "STL00041AABBCCDD4104");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("STL00041AABBCCDD4104", PrefUtils.getString(app(), "devid", ""));
        assertEquals("STL00041AABBCCDD4104", cachedBike().getDeviceId());
        assertEquals("STL00041AABBCCDD4104", serverBike().get("DeviceId").getAsString());

        // a scanned code on this screen changes the device too
        Activity scanning = open(it);
        click(scanning, R.id.active_ib_scan);
        shadowOf(scanning).receiveResult(nextStarted(scanning), Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "STL00041AABBCCDD4107"));
        next = waitFor(() -> nextStarted(scanning));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("STL00041AABBCCDD4107", serverBike().get("DeviceId").getAsString());
    }

    @Test
    public void codeAndNameRulesBluetoothOffAndBackTwice() throws Exception {
        // Another account binds a code first, so this account's later attempt with that code hits
        // the already-bound refusal.
        post("Users.ashx", "action=register&mobile=13800040005&password=pw");
        String other = post("Users.ashx", "action=login&mobile=13800040005&password=pw").get("token").getAsString();
        post("Bikes.ashx", "action=bind&token=" + other + "&mac=STL00041AABBCCDD4105");

        Activity act = logIn("13800040004", null);
        // The empty code and the 19-character code are each refused locally with a toast.
        type(act, R.id.active_et_active, "");
        click(act, R.id.active_btn_active);
        assertEquals("激活码不能为空！", ShadowToast.getTextOfLatestToast());
        type(act, R.id.active_et_active, "STL00041AABBCCDD410");
        click(act, R.id.active_btn_active);
        assertEquals("激活码有误！", ShadowToast.getTextOfLatestToast());
        type(act, R.id.active_et_active, "STL00041AABBCCDD4105");
        click(act, R.id.active_btn_active);
        // The server's refusal shows an alert popup, and nothing starts.
        waitFor(() -> popup() != null && popup().isShowing());
        assertEquals("该设备已被绑定", ((TextView) popup().getContentView().findViewById(R.id.pop_alert_tv_title)).getText());
        assertNull(nextStarted(act));

        Intent next = bind(act, "STL00041AABBCCDD4106");
        Activity give = open(next);
        // A nine-character name is refused as too long, and nothing starts.
        type(give, R.id.give_name_et_name, "一二三四五六七八九");
        click(give, R.id.give_name_btn_begin_experience);
        assertEquals("爱车昵称不能太长哦！", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(give));
        // An empty name is accepted; the server stores the app's default_name string instead.
        type(give, R.id.give_name_et_name, "");
        click(give, R.id.give_name_btn_begin_experience);
        waitFor(() -> nextStarted(give) != null);
        assertEquals(app().getString(R.string.default_name), serverBike().get("BikeName").getAsString());

        // Bluetooth off: the alert offers to switch it on; then back twice closes every screen
        Activity naming = open(new Intent(app(), GiveNameActivity.class));
        // Bluetooth is switched off before ActiveActivity opens; after 300 ms of looper time its
        // MyAlert2 shows.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity again = open(new Intent(app(), ActiveActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(popup() instanceof MyAlert2 && popup().isShowing());
        // Tapping allow switches the adapter on.
        popup().getContentView().findViewById(R.id.pop_alert2_btn_allow).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        again.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        // The second press within two seconds finishes this screen and the naming screen under it.
        again.onBackPressed();
        assertTrue(again.isFinishing() && naming.isFinishing());
    }
}
