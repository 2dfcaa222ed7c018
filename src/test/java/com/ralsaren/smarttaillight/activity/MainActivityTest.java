/*
 * Drives MainActivity under Robolectric after setUp has written a two-bike cache and a
 * current-bike selection into preferences, called bindUart and opened the activity. Tests act
 * through the header bike list, the contact banner and pushes broadcast to the app. They check
 * both the views and the preference keys the activity writes back. The push and click helpers
 * drain the main looper, so each assertion sees the state after all posted work has run. Only the
 * contact test reaches the backend through post: it registers and logs in a user and stores its
 * token before saving the contact.
 */
package com.ralsaren.smarttaillight.activity;

import static com.ralsaren.smarttaillight.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.model.BikesDevicesReturnParams;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dashboard with two cached bikes (as a login leaves them), and the pushes JPushReceiver gets. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Application from TestSupport that every preference read and write in these tests goes
     * through.
     */
    private final Application app = app();
    private MainActivity main;

    /**
     * Builds one cached bike entry with only the four fields that assertCurrentBike later compares
     * against the current-bike preference keys.
     */
    private static BikesDevicesReturnParams.ResultBean bike(int id, String devid, int theft, String name) {
        BikesDevicesReturnParams.ResultBean b = new BikesDevicesReturnParams.ResultBean();
        b.setID(id);
        b.setDeviceId(devid);
        b.setTheftModel(theft);
        b.setBikeName(name);
        return b;
    }

    @Before
    public void setUp() throws Exception {
        BikesDevicesReturnParams list = new BikesDevicesReturnParams();
        list.setResult(Arrays.asList(bike(1, "STL00001AABBCCDDEE01", 1, "小红"), bike(2, "STL00002AABBCCDDEE02", 2, "小蓝")));
        // The cache is saved before the current-bike keys are set, so bike 1 (theft mode 1) is
        // current and bike 2 is the one the list and push tests switch to.
        PrefUtils.saveBikeArray(app, list);
        PrefUtils.setInt(app, "bikeid", 1);
        PrefUtils.setString(app, "devid", "STL00001AABBCCDDEE01");
        PrefUtils.setInt(app, "theftmodel", 1);
        PrefUtils.setString(app, "bikename", "小红");
        // With showpopcontact true the add-contact banner starts visible, which
        // cancelHidesContactBanner checks before cancelling.
        PrefUtils.setBoolean(app, "showpopcontact", true);
        bindUart();
        // Opened last so the activity reads the preferences and the cache written above.
        main = open(new Intent(app, MainActivity.class));
    }

    /** Delivers a push as the push service does: a broadcast to the manifest's JPushReceiver. */
    private void push(String action, String extra, String value) {
        // The broadcast goes through the application context, and idle then runs the main looper
        // so the receiver's UI changes and preference writes are visible to the next assertion.
        app.sendBroadcast(new Intent(action).putExtra(extra, value));
        idle();
    }

    /**
     * Each default (0 or an empty string) differs from every value these tests expect, so a key
     * that was never written fails the check instead of matching.
     */
    private void assertCurrentBike(int id, String devid, int theft, String name) {
        assertEquals(id, PrefUtils.getInt(app, "bikeid", 0));
        assertEquals(devid, PrefUtils.getString(app, "devid", ""));
        assertEquals(theft, PrefUtils.getInt(app, "theftmodel", 0));
        assertEquals(name, PrefUtils.getString(app, "bikename", ""));
    }

    @Test
    public void headerBikeListSwitchesOrAddsBike() {
        // The header shows bike 1's cached name because setUp made it current.
        assertEquals("小红", main.mainBtnHeaderbikelist.getText().toString());
        main.mainBtnHeaderbikelist.performClick();
        idle();
        PopupWindow pop = popup();
        assertTrue(pop.isShowing());
        ((ListView) pop.getContentView().findViewById(R.id.pop_bike_list_lv)).performItemClick(null, 1, 0);

        // Position 1 picks the second cached bike: the popup closes, and the header, the security
        // text for theft mode 2 and all four current-bike keys switch to it.
        assertFalse(pop.isShowing());
        assertEquals("小蓝", main.mainBtnHeaderbikelist.getText().toString());
        assertEquals("自动防盗已开启", main.mainTvSecuritystate.getText().toString());
        assertCurrentBike(2, "STL00002AABBCCDDEE02", 2, "小蓝");

        // Reopening the list and pressing its add button starts ActiveActivity with haveNav true
        // instead of switching bikes.
        click(main, R.id.main_btn_headerbikelist);
        popup().getContentView().findViewById(R.id.pop_bike_list_btn_add_bike).performClick();
        Intent it = nextStarted(main);
        assertEquals(ActiveActivity.class.getName(), it.getComponent().getClassName());
        assertTrue(it.getBooleanExtra("haveNav", false));
    }

    @Test
    public void pushShowsWarningAndChangeNormalUIHidesIt() {
        // The warning strip starts hidden; a received notification shows it, selects the message
        // icon and stores warningstatus 1.
        assertEquals(View.GONE, main.mainLlWarning.getVisibility());
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_ALERT, "您的爱车发生震动");
        assertEquals(View.VISIBLE, main.mainLlWarning.getVisibility());
        assertTrue(main.mainIvMessage.isSelected());
        assertEquals(1, PrefUtils.getInt(app, "warningstatus", 0));

        // Called through the static instance, as code outside the activity would call them; after
        // both calls the strip is hidden, the icon cleared and warningstatus 0, and the default of
        // 1 makes a missing write fail.
        MainActivity.instance.ChangeNormalUI();
        MainActivity.instance.ChangeMessageNormal();
        assertEquals(View.GONE, main.mainLlWarning.getVisibility());
        assertFalse(main.mainIvMessage.isSelected());
        assertEquals(0, PrefUtils.getInt(app, "warningstatus", 1));
    }

    @Test
    public void pushMessageSelectsCachedBikeByDeviceId() {
        // A device id that is not in the cache leaves bike 1 selected; bike 2's id then moves
        // every current-bike key to it.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "STL00009AABBCCDDEE09");
        assertCurrentBike(1, "STL00001AABBCCDDEE01", 1, "小红");
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "STL00002AABBCCDDEE02");
        assertCurrentBike(2, "STL00002AABBCCDDEE02", 2, "小蓝");
    }

    @Test
    public void openedNotificationBringsMainForward() {
        // Opening a notification starts MainActivity from the receiver's non-activity context,
        // hence NEW_TASK. CLEAR_TOP brings the existing instance forward, and the alert text
        // travels along as an extra.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_ALERT, "您的爱车发生震动");
        Intent it = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("您的爱车发生震动", it.getStringExtra(JPushInterface.EXTRA_ALERT));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, it.getFlags());
    }

    @Test
    public void cancelHidesContactBanner() {
        // Cancel hides the banner and stores showpopcontact false; the true default makes a
        // missing write fail.
        assertEquals(View.VISIBLE, main.mainLlAddContacts.getVisibility());
        click(main, R.id.main_iv_cancel_contacts);
        assertEquals(View.GONE, main.mainLlAddContacts.getVisibility());
        assertFalse(PrefUtils.getBoolean(app, "showpopcontact", true));
    }

    @Test
    public void addMainContactFromBanner() throws Exception {
        // Registers a fresh user and copies its token and expiry into preferences, so the activity
        // has a session to send the contact with.
        post("Users.ashx", "action=register&mobile=13800000077&password=123456");
        JsonObject login = post("Users.ashx", "action=login&mobile=13800000077&password=123456");
        PrefUtils.setString(app, "token", login.get("token").getAsString());
        PrefUtils.setLong(app, "expiretime", login.get("expiretime").getAsLong());

        click(main, R.id.main_ll_add_contacts);
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.pop_spare_contact_et_name)).setText("张三");
        ((EditText) pop.findViewById(R.id.pop_spare_contact_et_phone)).setText("13900000000");
        pop.findViewById(R.id.pop_spare_contact_btn_save).performClick();
        // The save completes asynchronously, so the test polls with waitFor until the banner is
        // gone rather than relying on one idle.
        waitFor(() -> main.mainLlAddContacts.getVisibility() == View.GONE);
        assertFalse(PrefUtils.getBoolean(app, "showpopcontact", true));
        // A fresh login reports contactcount 1, showing the contact reached the server and not
        // only the local preference.
        assertEquals(1, post("Users.ashx", "action=login&mobile=13800000077&password=123456").get("contactcount").getAsInt());
    }
}
