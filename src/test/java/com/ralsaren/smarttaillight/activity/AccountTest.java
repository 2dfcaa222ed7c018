/*
 * Each test drives LoginOrRegistActivity as launched from the manifest against BackendServer.
 * Accounts are set up directly by form POSTs, and each test then checks the toasts, the next
 * started screen and what PrefUtils stored. Server answers arrive asynchronously, so steps that
 * depend on them use waitFor, while local input checks are asserted right after the click.
 */
package com.ralsaren.smarttaillight.activity;

import static com.ralsaren.smarttaillight.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.PrefUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/**
 * The account jobs from the launcher activity with the backend stand-in: register, log in, wrong password,
 * password recovery, auto-login, an expired login sent back to the form; the no-network banner; back twice to exit.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Application app = app();

    /**
     * isShown is true only when the view and all its ancestors are visible, so it tells which of
     * the form's panes is on screen.
     */
    private static boolean shown(Activity act, int id) {
        return act.findViewById(id).isShown();
    }

    private static String text(Activity act, int id) {
        return ((EditText) act.findViewById(id)).getText().toString();
    }

    private static void login(Activity act, String mobile, String password) {
        type(act, R.id.login_et_mobile, mobile);
        type(act, R.id.login_et_password, password);
        click(act, R.id.login_btn_login);
    }

    /** Waits for the contact popup (the account has no contact) and skips it; returns the screen it goes on to. */
    private static Intent skipContact(Activity act) throws Exception {
        // popup() is the latest PopupWindow the app created, so this waits for it to exist and be
        // showing.
        waitFor(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.pop_spare_contact_btn_cancel).performClick();
        // Cancelling still lets the login go on, so the screen it started is returned.
        return nextStarted(act);
    }

    @Test
    public void registerThenLogIn() throws Exception {
        Activity act = launch();
        click(act, R.id.login_tv_regist);
        assertTrue(shown(act, R.id.regist_btn_confirm));
        assertFalse(shown(act, R.id.login_btn_login));
        type(act, R.id.regist_et_mobile, "13800001001");
        type(act, R.id.regist_et_password, "abc123");
        type(act, R.id.regist_et_confirm, "abc124");
        // Mismatched passwords are refused before any server call, so the toast is there without
        // waiting.
        click(act, R.id.regist_btn_confirm);
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());

        type(act, R.id.regist_et_confirm, "abc123");
        click(act, R.id.regist_btn_confirm);
        // A successful registration switches back to the login pane with the mobile filled in.
        waitFor(() -> shown(act, R.id.login_btn_login));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800001001", text(act, R.id.login_et_mobile));

        // new account: no contact yet, so the popup asks for one; saving it goes on (no bike: ActiveActivity)
        type(act, R.id.login_et_password, "abc123");
        click(act, R.id.login_btn_login);
        waitFor(() -> popup() != null && popup().isShowing());
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.pop_spare_contact_et_name)).setText("李四");
        ((EditText) pop.findViewById(R.id.pop_spare_contact_et_phone)).setText("13900001001");
        pop.findViewById(R.id.pop_spare_contact_btn_save).performClick();
        // waitFor returns the first non-null Intent, and fails if none starts within its retries.
        Intent next = waitFor(() -> nextStarted(act));

        assertEquals(ActiveActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(popup().isShowing());
        // Login stores a token and a future expiry. The bike list is empty, and autologin is false
        // because the remember box was left unchecked.
        assertFalse(PrefUtils.getString(app, "token", "").isEmpty());
        assertTrue(PrefUtils.getLong(app, "expiretime", 0) > System.currentTimeMillis());
        assertEquals("13800001001", PrefUtils.getUser(app).getMobile());
        assertEquals(0, PrefUtils.getBikeArray(app).getResult().size());
        assertFalse(PrefUtils.getBoolean(app, "autologin", true));
        // The push alias preference must hold the user id.
        assertEquals("" + PrefUtils.getUser(app).getUserid(),
                app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("alias", ""));
        // A fresh login reports one contact, so the popup's save reached the server.
        assertEquals(1, post("Users.ashx", "action=login&mobile=13800001001&password=abc123").get("contactcount").getAsInt());
    }

    @Test
    public void recreatedFormShowsTheLoginFormAlone() throws Exception {
        // launch() is bypassed here, so the server must be started directly.
        startServer();
        ActivityController<LoginOrRegistActivity> form = Robolectric.buildActivity(LoginOrRegistActivity.class).setup();
        click(form.get(), R.id.login_tv_regist);
        // Recreating after a switch to the register pane must bring back only the login pane, with
        // exactly two fragments restored.
        LoginOrRegistActivity act = form.recreate().get();
        idle();
        assertEquals(2, act.getSupportFragmentManager().getFragments().size());
        assertTrue(shown(act, R.id.login_btn_login));
        assertFalse(shown(act, R.id.regist_btn_confirm));
    }

    @Test
    public void wrongPasswordRefused() throws Exception {
        post("Users.ashx", "action=register&mobile=13800001002&password=right1");
        Activity act = launch();
        // An empty password is refused locally, before any request.
        login(act, "13800001002", "");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());

        login(act, "13800001002", "wrong1");
        // The wrong password's refusal comes from the server; nothing starts and no token is
        // stored.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(act, R.id.login_btn_login));
        assertNull(nextStarted(act));
        assertEquals("", PrefUtils.getString(app, "token", ""));
    }

    @Test
    public void recoverThenLogInWithNewPassword() throws Exception {
        post("Users.ashx", "action=register&mobile=13800001003&password=old123");
        Activity act = launch();
        click(act, R.id.login_tv_forgot);
        assertTrue(shown(act, R.id.forgot_btn_confirm));
        type(act, R.id.forgot_et_mobile, "13800001003");
        type(act, R.id.forgot_et_password, "new123");
        type(act, R.id.forgot_et_confirm, "new123");
        click(act, R.id.forgot_btn_confirm);
        waitFor(() -> shown(act, R.id.login_btn_login));
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());

        // After the reset, the old password is refused and the new one works.
        login(act, "13800001003", "old123");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        login(act, "13800001003", "new123");
        // A new account has no contact and no bike, so the popup appears and skipping it leads to
        // ActiveActivity.
        assertEquals(ActiveActivity.class.getName(), skipContact(act).getComponent().getClassName());
        assertEquals("13800001003", PrefUtils.getUser(app).getMobile());
    }

    @Test
    public void autoLogin() throws Exception {
        // an account with a contact and a bike; logging in remembering the password goes straight to MainActivity
        post("Users.ashx", "action=register&mobile=13800001004&password=pw1234");
        String token = post("Users.ashx", "action=login&mobile=13800001004&password=pw1234").get("token").getAsString();
        post("Users.ashx", "action=savecontact&token=" + token + "&typ=1&id=0&nickname=Wang&phone=13900001004");
        // The server returns the new bike's id, compared later with the stored one.
        int bikeid = post("Bikes.ashx", "action=bind&token=" + token + "&mac=STL00004AABBCCDDEE04").get("bikeid").getAsInt();
        Activity first = launch();
        ((CheckBox) first.findViewById(R.id.login_cb_remindpwd)).setChecked(true);
        login(first, "13800001004", "pw1234");
        Intent next = waitFor(() -> nextStarted(first));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PrefUtils.getBoolean(app, "autologin", false));
        assertEquals(bikeid, PrefUtils.getInt(app, "bikeid", 0));
        assertEquals("STL00004AABBCCDDEE04", PrefUtils.getString(app, "devid", ""));
        // No name was given at bind, so the test expects the default name to come back.
        assertEquals("我的爱车", PrefUtils.getString(app, "bikename", ""));

        // next start: goes on without typing anything; the form holds the remembered login
        Activity second = launch();
        assertEquals("13800001004", text(second, R.id.login_et_mobile));
        assertEquals("pw1234", text(second, R.id.login_et_password));
        assertEquals(MainActivity.class.getName(), nextStarted(second).getComponent().getClassName());
    }

    @Test
    public void expiredLoginSentBackToForm() throws Exception {
        post("Users.ashx", "action=register&mobile=13800001005&password=pw1234");
        long lifetime = BackendServer.lifetime;
        // The login lifetime is cut to 1000 ms for this login only. finally restores it, so later
        // tests keep the usual value even if a step fails.
        BackendServer.lifetime = 1000;
        Intent next;
        try {
            Activity act = launch();
            login(act, "13800001005", "pw1234");
            next = skipContact(act);
        } finally {
            BackendServer.lifetime = lifetime;
        }
        assertEquals(ActiveActivity.class.getName(), next.getComponent().getClassName());

        // the login runs out; the next server call sends the user back to the login form
        Thread.sleep(1100);
        Activity active = open(next);
        type(active, R.id.active_et_active, "STL00005AABBCCDDEE05");
        // The activation is the first server call after expiry. The app must toast, turn autologin
        // off, start the login form and finish this screen.
        click(active, R.id.active_btn_active);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefUtils.getBoolean(app, "autologin", true));
        Intent back = nextStarted(active);
        assertEquals(LoginOrRegistActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(active.isFinishing());

        // the login form shows and stays, even with auto-login on
        PrefUtils.setBoolean(app, "autologin", true);
        Activity form = open(back);
        assertTrue(shown(form, R.id.login_btn_login));
        assertNull(nextStarted(form));
    }

    @Test
    public void noNetworkBannerShowsHidesAndOpensWifiSettings() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The starting network is kept so the end of the test can restore it.
        NetworkInfo network = cm.getActiveNetworkInfo();
        Activity act = launch();
        assertFalse(shown(act, R.id.loginorregist_ll_no_network));

        // connectivity drops: the manifest's NetWorkReceiver gets CONNECTIVITY_CHANGE and the banner shows
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(shown(act, R.id.loginorregist_ll_no_network));
        // A newly launched form shows the banner too, so the state is read at start and not only
        // from the broadcast.
        assertTrue(shown(launch(), R.id.loginorregist_ll_no_network));
        click(act, R.id.loginorregist_ll_no_network);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(act).getAction());

        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(shown(act, R.id.loginorregist_ll_no_network));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        Activity under = launch();
        Activity act = launch();
        act.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // after 2 s the first press is forgotten: the next one only warns again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        act.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(act.isFinishing());

        // 1900 ms later, within two seconds of the previous press, the third press exits, and the
        // form launched underneath finishes too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        act.onBackPressed();
        assertTrue(act.isFinishing());
        assertTrue(under.isFinishing());
    }
}
