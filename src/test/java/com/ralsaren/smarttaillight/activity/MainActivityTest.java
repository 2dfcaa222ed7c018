package com.ralsaren.smarttaillight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.UartService;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.model.BikesDevicesReturnParams;
import com.ralsaren.smarttaillight.receiver.JPushReceiver;

import standin.BackendServer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private MainActivity main;

    private static BikesDevicesReturnParams.ResultBean bike(int id, String devid, int theft, String name) {
        BikesDevicesReturnParams.ResultBean b = new BikesDevicesReturnParams.ResultBean();
        b.setID(id);
        b.setDeviceId(devid);
        b.setTheftModel(theft);
        b.setBikeName(name);
        return b;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        List<BikesDevicesReturnParams.ResultBean> bikes = new ArrayList<>();
        bikes.add(bike(1, "STL00001AABBCCDDEE01", 1, "小红"));
        bikes.add(bike(2, "STL00002AABBCCDDEE02", 2, "小蓝"));
        BikesDevicesReturnParams list = new BikesDevicesReturnParams();
        list.setResult(bikes);
        PrefUtils.saveBikeArray(app, list);
        PrefUtils.setInt(app, "bikeid", 1);
        PrefUtils.setString(app, "devid", "STL00001AABBCCDDEE01");
        PrefUtils.setInt(app, "theftmodel", 1);
        PrefUtils.setString(app, "bikename", "小红");
        PrefUtils.setBoolean(app, "showpopcontact", true);

        // MainActivity binds UartService in onCreate: hand it a real one
        UartService service = Robolectric.setupService(UartService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UartService.class), service.onBind(new Intent(app, UartService.class)));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    // also lets ButterKnife's click debouncing reset
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject post(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/Api/Users.ashx").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new Gson().fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), JsonObject.class);
    }

    @Test
    public void headerBikeListSwitchesBike() {
        assertEquals("小红", main.mainBtnHeaderbikelist.getText().toString());
        main.mainBtnHeaderbikelist.performClick();
        idle();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView lv = (ListView) pop.getContentView().findViewById(R.id.pop_bike_list_lv);
        lv.performItemClick(null, 1, 0);

        assertFalse(pop.isShowing());
        assertEquals("小蓝", main.mainBtnHeaderbikelist.getText().toString());
        assertEquals("自动防盗已开启", main.mainTvSecuritystate.getText().toString());
        assertEquals(2, PrefUtils.getInt(app, "bikeid", 0));
        assertEquals("STL00002AABBCCDDEE02", PrefUtils.getString(app, "devid", ""));
        assertEquals(2, PrefUtils.getInt(app, "theftmodel", 0));
        assertEquals("小蓝", PrefUtils.getString(app, "bikename", ""));
    }

    @Test
    public void pushShowsWarningAndChangeNormalUIHidesIt() {
        assertEquals(View.GONE, main.mainLlWarning.getVisibility());
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "警告");
        push.putExtra(JPushInterface.EXTRA_ALERT, "您的爱车发生震动");
        new JPushReceiver().onReceive(app, push);
        idle();

        assertEquals(View.VISIBLE, main.mainLlWarning.getVisibility());
        assertTrue(main.mainIvMessage.isSelected());
        assertEquals(1, PrefUtils.getInt(app, "warningstatus", 0));

        MainActivity.instance.ChangeNormalUI();
        MainActivity.instance.ChangeMessageNormal();
        assertEquals(View.GONE, main.mainLlWarning.getVisibility());
        assertFalse(main.mainIvMessage.isSelected());
        assertEquals(0, PrefUtils.getInt(app, "warningstatus", 1));
    }

    @Test
    public void cancelHidesContactBanner() {
        assertEquals(View.VISIBLE, main.mainLlAddContacts.getVisibility());
        main.mainIvCancelContacts.performClick();
        idle();
        assertEquals(View.GONE, main.mainLlAddContacts.getVisibility());
        assertFalse(PrefUtils.getBoolean(app, "showpopcontact", true));
    }

    @Test
    public void addMainContactFromBanner() throws Exception {
        BackendServer.start(new File("stubs/host/standin/data.json"));
        post("action=register&mobile=13800000077&password=123456");
        JsonObject login = post("action=login&mobile=13800000077&password=123456");
        PrefUtils.setString(app, "token", login.get("token").getAsString());
        PrefUtils.setLong(app, "expiretime", login.get("expiretime").getAsLong());

        main.mainLlAddContacts.performClick();
        idle();
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.pop_spare_contact_et_name)).setText("张三");
        ((EditText) pop.findViewById(R.id.pop_spare_contact_et_phone)).setText("13900000000");
        pop.findViewById(R.id.pop_spare_contact_btn_save).performClick();
        for (int i = 0; i < 200 && main.mainLlAddContacts.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            idle();
        }

        assertEquals(View.GONE, main.mainLlAddContacts.getVisibility());
        assertFalse(PrefUtils.getBoolean(app, "showpopcontact", true));
        assertEquals(1, post("action=login&mobile=13800000077&password=123456").get("contactcount").getAsInt());
    }
}
