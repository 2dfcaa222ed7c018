package com.ralsaren.smarttaillight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.PrefUtils;

import standin.BackendServer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs through the launcher activity and the backend stand-in: register, log in, wrong password,
 * password recovery, auto-login, and an expired login sent back to the login form.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BackendServer.start(new File("stubs/host/standin/data.json"));
    }

    /** Starts the app as Android does: the launcher intent of the manifest. */
    @SuppressWarnings("unchecked")
    private Activity launch() throws Exception {
        Intent it = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
        assertEquals(LoginOrRegistActivity.class, c);
        Activity act = Robolectric.buildActivity(c, it).setup().get();
        idle();
        return act;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the server's answers arrive on the main looper until done. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        boolean ok = done.call();
        for (int i = 0; i < 200 && !ok; i++) {
            Thread.sleep(25);
            idle();
            ok = done.call();
        }
        assertTrue(ok);
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    private static void click(Activity act, int id) {
        act.findViewById(id).performClick();
        idle();
    }

    private static boolean shown(Activity act, int id) {
        return act.findViewById(id).isShown();
    }

    private static JsonObject post(String ashx, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/Api/" + ashx).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new Gson().fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), JsonObject.class);
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private void login(Activity act, String mobile, String password) {
        type(act, R.id.login_et_mobile, mobile);
        type(act, R.id.login_et_password, password);
        click(act, R.id.login_btn_login);
    }

    private static Intent nextStarted(Activity act) {
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void registerThenLogIn() throws Exception {
        final Activity act = launch();
        assertTrue(shown(act, R.id.login_btn_login));
        click(act, R.id.login_tv_regist);
        assertTrue(shown(act, R.id.regist_btn_confirm));
        assertFalse(shown(act, R.id.login_btn_login));

        type(act, R.id.regist_et_mobile, "13800001001");
        type(act, R.id.regist_et_password, "abc123");
        type(act, R.id.regist_et_confirm, "abc124");
        click(act, R.id.regist_btn_confirm);
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());

        type(act, R.id.regist_et_confirm, "abc123");
        click(act, R.id.regist_btn_confirm);
        waitFor(() -> shown(act, R.id.login_btn_login));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800001001", ((EditText) act.findViewById(R.id.login_et_mobile)).getText().toString());

        // new account: no contact yet, so the popup asks for one; saving it goes on (no bike: ActiveActivity)
        type(act, R.id.login_et_password, "abc123");
        click(act, R.id.login_btn_login);
        waitFor(() -> popup() != null && popup().isShowing());
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.pop_spare_contact_et_name)).setText("李四");
        ((EditText) pop.findViewById(R.id.pop_spare_contact_et_phone)).setText("13900001001");
        pop.findViewById(R.id.pop_spare_contact_btn_save).performClick();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(act)) != null);

        assertEquals(ActiveActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(popup().isShowing());
        assertFalse(PrefUtils.getString(app, "token", "").isEmpty());
        assertTrue(PrefUtils.getLong(app, "expiretime", 0) > System.currentTimeMillis());
        assertEquals("13800001001", PrefUtils.getUser(app).getMobile());
        assertEquals(0, PrefUtils.getBikeArray(app).getResult().size());
        assertFalse(PrefUtils.getBoolean(app, "autologin", true));
        assertEquals("" + PrefUtils.getUser(app).getUserid(),
                app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("alias", ""));
        assertEquals(1, post("Users.ashx", "action=login&mobile=13800001001&password=abc123").get("contactcount").getAsInt());
    }

    @Test
    public void wrongPasswordRefused() throws Exception {
        post("Users.ashx", "action=register&mobile=13800001002&password=right1");
        final Activity act = launch();
        login(act, "13800001002", "");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());

        login(act, "13800001002", "wrong1");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(act, R.id.login_btn_login));
        assertNull(nextStarted(act));
        assertEquals("", PrefUtils.getString(app, "token", ""));
    }

    @Test
    public void recoverThenLogInWithNewPassword() throws Exception {
        post("Users.ashx", "action=register&mobile=13800001003&password=old123");
        final Activity act = launch();
        click(act, R.id.login_tv_forgot);
        assertTrue(shown(act, R.id.forgot_btn_confirm));
        type(act, R.id.forgot_et_mobile, "13800001003");
        type(act, R.id.forgot_et_password, "new123");
        type(act, R.id.forgot_et_confirm, "new123");
        click(act, R.id.forgot_btn_confirm);
        waitFor(() -> shown(act, R.id.login_btn_login));
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());

        login(act, "13800001003", "old123");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // logs in with the new one; skipping the contact popup goes on
        login(act, "13800001003", "new123");
        waitFor(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.pop_spare_contact_btn_cancel).performClick();
        Intent next = nextStarted(act);
        assertEquals(ActiveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800001003", PrefUtils.getUser(app).getMobile());
    }

    @Test
    public void autoLogin() throws Exception {
        // an account with a bike and a contact
        post("Users.ashx", "action=register&mobile=13800001004&password=pw1234");
        String token = post("Users.ashx", "action=login&mobile=13800001004&password=pw1234").get("token").getAsString();
        post("Users.ashx", "action=savecontact&token=" + token + "&typ=1&id=0&nickname=Wang&phone=13900001004");
        int bikeid = post("Bikes.ashx", "action=bind&token=" + token + "&mac=STL00004AABBCCDDEE04").get("bikeid").getAsInt();

        // first start: log in remembering the password; no popup (has a contact), straight to MainActivity
        final Activity first = launch();
        ((CheckBox) first.findViewById(R.id.login_cb_remindpwd)).setChecked(true);
        login(first, "13800001004", "pw1234");
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(first)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(PrefUtils.getBoolean(app, "autologin", false));
        assertEquals(bikeid, PrefUtils.getInt(app, "bikeid", 0));
        assertEquals("STL00004AABBCCDDEE04", PrefUtils.getString(app, "devid", ""));
        assertEquals("我的爱车", PrefUtils.getString(app, "bikename", ""));

        // next start: goes on without typing anything; the form holds the remembered login
        final Activity second = launch();
        assertEquals("13800001004", ((EditText) second.findViewById(R.id.login_et_mobile)).getText().toString());
        assertEquals("pw1234", ((EditText) second.findViewById(R.id.login_et_password)).getText().toString());
        Intent again = nextStarted(second);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void expiredLoginSentBackToForm() throws Exception {
        post("Users.ashx", "action=register&mobile=13800001005&password=pw1234");
        long lifetime = BackendServer.lifetime;
        BackendServer.lifetime = 1000;
        final Activity act;
        final Intent[] next = new Intent[1];
        try {
            act = launch();
            login(act, "13800001005", "pw1234");
            waitFor(() -> popup() != null && popup().isShowing());
            popup().getContentView().findViewById(R.id.pop_spare_contact_btn_cancel).performClick();
            next[0] = nextStarted(act);
        } finally {
            BackendServer.lifetime = lifetime;
        }
        assertEquals(ActiveActivity.class.getName(), next[0].getComponent().getClassName());

        // the login runs out; the next server call sends the user back to the login form
        Thread.sleep(1100);
        final ActiveActivity active = Robolectric.buildActivity(ActiveActivity.class, next[0]).setup().get();
        idle();
        type(active, R.id.active_et_active, "STL00005AABBCCDDEE05");
        click(active, R.id.active_btn_active);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefUtils.getBoolean(app, "autologin", true));
        Intent back = nextStarted(active);
        assertEquals(LoginOrRegistActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(active.isFinishing());

        // the login form shows and stays, even with auto-login on
        PrefUtils.setBoolean(app, "autologin", true);
        final Activity form = Robolectric.buildActivity(LoginOrRegistActivity.class, back).setup().get();
        idle();
        assertTrue(shown(form, R.id.login_btn_login));
        assertNull(nextStarted(form));
    }
}
