package com.ralsaren.smarttaillight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralsaren.smarttaillight.activity.LoginOrRegistActivity;
import com.ralsaren.smarttaillight.activity.MainActivity;
import com.ralsaren.smarttaillight.common.DataUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.BackendServer;
import standin.Taillight;

/** What the job tests share: the app's start, the stand-in server, waiting for answers, typing and tapping. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void startServer() throws Exception {
        BackendServer.start(new File("stubs/host/standin/data.json"));
    }

    /** Starts the app as Android does: the manifest's launcher intent. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws Exception {
        startServer();
        Intent it = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
        assertEquals(LoginOrRegistActivity.class, c);
        Activity act = Robolectric.buildActivity(c, it).setup().get();
        idle();
        return act;
    }

    /** Runs what is due on the main looper (and lets ButterKnife's click debouncing reset). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets main-looper time pass (the taillight stand-in advertises and answers on it). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the server's answers arrive on the main looper until done gives true (or, not a Boolean, non-null); returns that. */
    public static <T> T waitFor(Callable<T> done) throws Exception {
        T t = done.call();
        for (int i = 0; i < 200 && (t == null || Boolean.FALSE.equals(t)); i++) {
            Thread.sleep(25);
            idle();
            t = done.call();
        }
        assertTrue(t != null && !Boolean.FALSE.equals(t));
        return t;
    }

    public static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    public static void click(Activity act, int id) {
        act.findViewById(id).performClick();
        idle();
    }

    public static PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    public static Intent nextStarted(Activity act) {
        return shadowOf(act).getNextStartedActivity();
    }

    /** Builds and starts the activity that an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent it) throws Exception {
        T act = (T) Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(it.getComponent().getClassName()), it).setup().get();
        idle();
        return act;
    }

    /** A form POST straight to the stand-in server, for setting up what a test starts from. */
    public static JsonObject post(String ashx, String form) throws Exception {
        startServer();
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/Api/" + ashx).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new Gson().fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), JsonObject.class);
    }

    /**
     * Registers an account (with a main contact, and a bike bound by the given code unless it is null),
     * then logs in through the app's login form with the password remembered; returns the screen it goes on to.
     */
    public static Activity logIn(String mobile, String code) throws Exception {
        startServer();
        post("Users.ashx", "action=register&mobile=" + mobile + "&password=pw1234");
        String token = post("Users.ashx", "action=login&mobile=" + mobile + "&password=pw1234").get("token").getAsString();
        post("Users.ashx", "action=savecontact&token=" + token + "&typ=1&id=0&nickname=Wang&phone=13900000001");
        if (code != null) {
            post("Bikes.ashx", "action=bind&token=" + token + "&mac=" + code);
        }
        final Activity form = launch();
        ((CheckBox) form.findViewById(com.ralsaren.smarttaillight.R.id.login_cb_remindpwd)).setChecked(true);
        type(form, com.ralsaren.smarttaillight.R.id.login_et_mobile, mobile);
        type(form, com.ralsaren.smarttaillight.R.id.login_et_password, "pw1234");
        click(form, com.ralsaren.smarttaillight.R.id.login_btn_login);
        Intent next = waitFor(() -> nextStarted(form));
        bindUart();
        return open(next);
    }

    /**
     * Robolectric's bindService creates no service: hands the activities a real UartService,
     * with Bluetooth switched on. Call before opening MainActivity.
     */
    public static UartService bindUart() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        UartService service = Robolectric.setupService(UartService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), UartService.class), service.onBind(new Intent(app(), UartService.class)));
        return service;
    }

    /** Starts the taillight stand-in a bike's code binds (its address is the code's last 12 characters). */
    public static Taillight taillight(String code) {
        Taillight taillight = new Taillight(DataUtil.id2Mac(code).replaceAll("(..)(?!$)", "$1:"));
        taillight.start();
        return taillight;
    }

    /** MainActivity's Bluetooth row tapped (on a device with Bluetooth LE): its device list after a scan. */
    public static ListView scan(MainActivity main) {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        click(main, R.id.main_ll_bt_statuses);
        idleFor(1000);
        return (ListView) popup().getContentView().findViewById(R.id.pop_bt_lv);
    }

    /** Taps the first taillight in the Bluetooth row's list and lets the link come up. */
    public static void connect(MainActivity main) {
        scan(main).performItemClick(null, 0, 0);
        idleFor(100);
    }
}
