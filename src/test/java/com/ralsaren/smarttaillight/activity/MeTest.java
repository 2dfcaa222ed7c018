/*
 * Exercises the Me screen, My bike, the older MeBakActivity and the BikeNickName popup, starting
 * each test from a login made through TestSupport.logIn with its own mobile and device code. The
 * me and myBike helpers move from screen to screen by clicking and then opening the intent the
 * previous activity started. myBike returns only after the bike contacts have loaded. Where it
 * can, each change made in a popup is checked three ways: the view text, the preference cache, and
 * the backend read back through post with the stored token.
 */
package com.ralsaren.smarttaillight.activity;

import static com.ralsaren.smarttaillight.TestSupport.app;
import static com.ralsaren.smarttaillight.TestSupport.click;
import static com.ralsaren.smarttaillight.TestSupport.connect;
import static com.ralsaren.smarttaillight.TestSupport.idle;
import static com.ralsaren.smarttaillight.TestSupport.logIn;
import static com.ralsaren.smarttaillight.TestSupport.nextStarted;
import static com.ralsaren.smarttaillight.TestSupport.open;
import static com.ralsaren.smarttaillight.TestSupport.popup;
import static com.ralsaren.smarttaillight.TestSupport.post;
import static com.ralsaren.smarttaillight.TestSupport.taillight;
import static com.ralsaren.smarttaillight.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.model.BikesDevicesReturnParams;
import com.ralsaren.smarttaillight.pop.BikeNickName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Scanner;

/** Me, My bike, the old Me screen and the nickname popup, from the login form on. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * The cast requires that the id names a TextView; any other view type throws.
     */
    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void typeIn(PopupWindow pop, int id, String text) {
        ((EditText) pop.getContentView().findViewById(id)).setText(text);
    }

    /**
     * Drains the main looper after the click so dismissals and toasts are visible at once; replies
     * from the backend still need waitFor.
     */
    private static void tapIn(PopupWindow pop, int id) {
        pop.getContentView().findViewById(id).performClick();
        idle();
    }

    /** Main screen -> head -> Me (the user also gets a secondary contact, Li). */
    private static MeActivity me(String mobile, String code) throws Exception {
        // Saves a typ 2 contact on the backend with the token that logIn left in preferences;
        // myBike later waits for this contact's name to appear.
        Activity main = logIn(mobile, code);
        post("Users.ashx", "action=savecontact&token=" + PrefUtils.getString(app(), "token", "")
                + "&typ=2&id=0&nickname=Li&phone=13900000002");
        // The head icon on the main screen starts MeActivity, and open builds the activity from
        // that started intent.
        click(main, R.id.main_iv_head);
        return open(nextStarted(main));
    }

    /** Me -> My bike, once getversion and then getbikecontacts have answered. */
    private static MyBikeActivity myBike(MeActivity me) throws Exception {
        click(me, R.id.me_ll_mybike);
        final MyBikeActivity bike = open(nextStarted(me));
        // The secondary contact name arriving marks the end of loading, after which the phone row,
        // shown in parentheses, can be checked without waiting.
        waitFor(() -> text(bike, R.id.mybike_tv_secondary_contact_nikename).equals("Li"));
        assertEquals("(13900000002)", text(bike, R.id.mybike_tv_secondary_contact_phone));
        return bike;
    }

    /**
     * Returns the first bike that getbikes reports for the stored token; each user in these tests
     * binds one bike on the server, so index 0 is the bike under test.
     */
    private static JsonObject bikes() throws Exception {
        return post("Bikes.ashx", "action=getbikes&token=" + PrefUtils.getString(app(), "token", ""))
                .getAsJsonArray("result").get(0).getAsJsonObject();
    }

    @Test
    public void meShowsUserInstructionsAndLogsOut() throws Exception {
        MeActivity me = me("13800080001", "STL00081AABBCCDD0801");
        assertEquals("13800080001", text(me, R.id.me_tv_nikename));
        assertEquals("13800080001", text(me, R.id.me_tv_phone));
        assertEquals("1.0", text(me, R.id.me_tv_system_version));

        click(me, R.id.me_ll_product_instruction);
        InstructionActivity ins = open(nextStarted(me));
        String url = shadowOf((WebView) ins.findViewById(R.id.instruction_wv)).getLastLoadedUrl();
        assertEquals("http://api.app.example/weideng/index.html", url);
        // Fetches the page the WebView loaded and checks its content, so the test fails if the URL
        // is correct but serves nothing useful.
        assertTrue(new Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("使用说明"));

        // logIn leaves autologin true. Confirming the exit popup clears it, starts
        // LoginOrRegistActivity and finishes both Me and the main screen.
        assertTrue(PrefUtils.getBoolean(app(), "autologin", false));
        click(me, R.id.me_btn_exit);
        tapIn(popup(), R.id.pop_alert2_btn_allow);
        assertEquals(LoginOrRegistActivity.class.getName(), nextStarted(me).getComponent().getClassName());
        assertFalse(PrefUtils.getBoolean(app(), "autologin", true));
        assertTrue(me.isFinishing());
        assertTrue(MainActivity.instance.isFinishing());
    }

    @Test
    public void newBikeNicknameSavedOverSixteenRefused() throws Exception {
        final MyBikeActivity bike = myBike(me("13800080002", "STL00082AABBCCDD0802"));
        click(bike, R.id.mybike_ll_bike_nike_name);
        final PopupWindow pop = popup();
        // Seventeen characters is one over the limit: a toast refuses the name and the popup stays
        // open for another try.
        typeIn(pop, R.id.pop_bike_nikename_et_nikename, "12345678901234567");
        tapIn(pop, R.id.pop_bike_nikename_btn_save);
        assertEquals("爱车昵称不能太长哦！", ShadowToast.getTextOfLatestToast());
        assertTrue(pop.isShowing());

        typeIn(pop, R.id.pop_bike_nikename_et_nikename, "小飞侠");
        tapIn(pop, R.id.pop_bike_nikename_btn_save);
        // A valid name closes the popup asynchronously; afterwards it appears in the view, the
        // bikename key, the cached bike list and the server's BikeName.
        waitFor(() -> !pop.isShowing());
        assertEquals("小飞侠", text(bike, R.id.mybike_tv_bike_nike_name));
        assertEquals("小飞侠", PrefUtils.getString(app(), "bikename", ""));
        assertEquals("小飞侠", PrefUtils.getBikeArray(app()).getResult().get(0).getBikeName());
        assertEquals("小飞侠", bikes().get("BikeName").getAsString());
    }

    @Test
    public void mainContactSaved() throws Exception {
        final MyBikeActivity bike = myBike(me("13800080003", "STL00083AABBCCDD0803"));
        assertEquals("Wang", text(bike, R.id.mybike_tv_spare_contact_nikename));
        // The spare contact row opens the same contact popup as the main screen's banner; the
        // saved name and phone appear in the row and as ContactNickName on the server.
        click(bike, R.id.mybike_ll_spare_contact);
        final PopupWindow pop = popup();
        typeIn(pop, R.id.pop_spare_contact_et_name, "Zhao");
        typeIn(pop, R.id.pop_spare_contact_et_phone, "13900000003");
        tapIn(pop, R.id.pop_spare_contact_btn_save);
        waitFor(() -> !pop.isShowing());
        assertEquals("Zhao", text(bike, R.id.mybike_tv_spare_contact_nikename));
        assertEquals("(13900000003)", text(bike, R.id.mybike_tv_spare_contact_phone));
        assertEquals("Zhao", bikes().get("ContactNickName").getAsString());
    }

    @Test
    public void photoPickedAndUploaded() throws Exception {
        MyBikeActivity bike = myBike(me("13800080004", "STL00084AABBCCDD0804"));
        // Writes a readable 4x4 PNG and an empty a.png to the public Pictures folder for the
        // picker to list.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(dir, "bike.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        File gone = new File(dir, "a.png");
        // createNewFile must return true, so a.png did not exist before this test.
        assertTrue(gone.createNewFile());
        // a picture that can no longer be read is passed over; then the picture is sent
        for (int pick = 0; pick < 2; pick++) {
            click(bike, R.id.mybike_ll_bike_photo);
            Activity picker = open(nextStarted(bike));
            // a.png is deleted only after the picker has opened, so an entry it already listed can
            // point at a file that no longer exists.
            gone.delete();
            ((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        }
        // The upload finishes asynchronously; the cached BikePic stays empty until then, and its
        // final value must equal the server's BikePic.
        waitFor(() -> !PrefUtils.getBikeArray(app()).getResult().get(0).getBikePic().isEmpty());
        String path = PrefUtils.getBikeArray(app()).getResult().get(0).getBikePic();
        assertTrue(path.startsWith("http://api.example/files/pic"));
        assertEquals(path, bikes().get("BikePic").getAsString());
    }

    @Test
    public void unbindAsksThenRemovesBike() throws Exception {
        final MyBikeActivity bike = myBike(me("13800080005", "STL00085AABBCCDD0805"));
        // One bike is counted before unbinding; pressing remove and then confirming in the second
        // popup starts the unbind.
        assertEquals(1, PrefUtils.getUser(app()).getBikecount());
        click(bike, R.id.mybike_btn_remove_bind);
        tapIn(popup(), R.id.pop_remove_change_btn_remove);
        tapIn(popup(), R.id.pop_alert2_btn_allow);
        // The screen finishes after the unbind. Then the count is 0, the cache is empty, bikeid is
        // 0, theftmodel is 1 and bikename is empty. Each default (-1, 0, x) differs from the
        // expected value, so a missing write fails.
        waitFor(bike::isFinishing);
        assertEquals(0, PrefUtils.getUser(app()).getBikecount());
        assertTrue(PrefUtils.getBikeArray(app()).getResult().isEmpty());
        assertEquals(0, PrefUtils.getInt(app(), "bikeid", -1));
        assertEquals(1, PrefUtils.getInt(app(), "theftmodel", 0));
        assertEquals("", PrefUtils.getString(app(), "bikename", "x"));
        assertTrue(MeActivity.instance.isFinishing());
        assertEquals(0, post("Bikes.ashx", "action=getbikes&token=" + PrefUtils.getString(app(), "token", ""))
                .getAsJsonArray("result").size());
        // My bike opens again with no bike
        click(MainActivity.instance, R.id.main_iv_head);
        // From the main screen that is still open, My bike opens again with an empty cache and
        // shows an empty contact name.
        MeActivity me = open(nextStarted(MainActivity.instance));
        click(me, R.id.me_ll_mybike);
        assertEquals("", text(open(nextStarted(me)), R.id.mybike_tv_spare_contact_nikename));
    }

    @Test
    public void allStateSecondaryContactBikeListAndChangeDevice() throws Exception {
        String code = "STL00108AABBCCDD1008";
        MeActivity me = me("13800100010", code);
        BikesDevicesReturnParams cached = PrefUtils.getBikeArray(app());
        // A second bike with ID -1 and version 2.0 is added only to the local cache, so the bike
        // list shows two entries while the server knows of one.
        cached.getResult().add(new Gson().fromJson("{ID:-1,DeviceId:'STL00109AABBCCDD1009',BikeName:'小蓝',BikeVer:'2.0'}",
                BikesDevicesReturnParams.ResultBean.class));
        PrefUtils.saveBikeArray(app(), cached);
        final MyBikeActivity bike = myBike(me);
        click(bike, R.id.mybike_ll_alltatate);
        // Before a taillight is connected, the all-state row only toasts and starts nothing; after
        // taillight and connect it starts AllStateActivity.
        assertEquals("请先与您的爱车连接！", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(bike));
        taillight(code);
        connect(MainActivity.instance);
        click(bike, R.id.mybike_ll_alltatate);
        assertEquals(AllStateActivity.class.getName(), nextStarted(bike).getComponent().getClassName());

        // Only the name is typed for the secondary contact; the save is confirmed on the server by
        // getbikecontacts for the current bikeid, matching typ 2 with the new name.
        click(bike, R.id.mybike_ll_secondary_contact);
        final PopupWindow pop = popup();
        typeIn(pop, R.id.pop_spare_contact_et_name, "Sun");
        tapIn(pop, R.id.pop_spare_contact_btn_save);
        waitFor(() -> !pop.isShowing());
        assertEquals("Sun", text(bike, R.id.mybike_tv_secondary_contact_nikename));
        assertTrue(post("Bikes.ashx", "action=getbikecontacts&token=" + PrefUtils.getString(app(), "token", "")
                + "&bikeid=" + PrefUtils.getInt(app(), "bikeid", 0)).toString().contains("\"typ\":2,\"nickname\":\"Sun\""));

        click(bike, R.id.mybike_btn_bike_list);
        ((ListView) popup().getContentView().findViewById(R.id.pop_bike_list_lv)).performItemClick(null, 1, 0);
        // Picking item 1 switches My bike to the locally added bike, whose name and 2.0 version
        // replace those of the first bike.
        assertEquals("小蓝", text(bike, R.id.mybike_tv_bike_nike_name));
        assertEquals("2.0", text(bike, R.id.mybike_tv_version));

        click(bike, R.id.mybike_btn_remove_bind);
        // Choosing change instead of remove starts ActiveActivity with both haveNav and
        // changeDevice set.
        tapIn(popup(), R.id.pop_remove_change_btn_change);
        Intent it = nextStarted(bike);
        assertEquals(ActiveActivity.class.getName(), it.getComponent().getClassName());
        assertTrue(it.getBooleanExtra("haveNav", false) && it.getBooleanExtra("changeDevice", false));
    }

    @Test
    public void newVersionMarkOnlyWhenServerVersionDiffers() throws Exception {
        MeActivity me = me("13800080006", "STL00086AABBCCDD0806");
        MyBikeActivity bike = myBike(me);
        // With no fwver key the version row reads 1.0.0 and the new-version mark shows. Once fwver
        // is 1.1 and My bike reopens, that value is shown and the mark is hidden.
        assertEquals("1.0.0", text(bike, R.id.mybike_tv_version));
        assertEquals(View.VISIBLE, bike.findViewById(R.id.mybike_iv_new_version).getVisibility());
        PrefUtils.setString(app(), "fwver", "1.1");
        bike = myBike(me);
        assertEquals("1.1", text(bike, R.id.mybike_tv_version));
        assertEquals(View.GONE, bike.findViewById(R.id.mybike_iv_new_version).getVisibility());
    }

    @Test
    public void oldMeScreenOpensAndSavesItsContact() throws Exception {
        logIn("13800080008", "STL00088AABBCCDD0808");
        // MeBakActivity is opened straight from an intent, not through the head icon, and shows
        // the nickname, bike name and spare contact on one screen.
        MeBakActivity bak = open(new Intent(app(), MeBakActivity.class));
        assertEquals("13800080008", text(bak, R.id.me_tv_nikename));
        assertEquals("我的爱车", text(bak, R.id.me_tv_bike_nike_name));
        assertEquals("Wang", text(bak, R.id.me_tv_spare_contact_nikename));
        click(bak, R.id.me_ll_spare_contact);
        final PopupWindow pop = popup();
        typeIn(pop, R.id.pop_spare_contact_et_name, "Zhou");
        tapIn(pop, R.id.pop_spare_contact_btn_save);
        waitFor(() -> !pop.isShowing());
        assertEquals("Zhou", text(bak, R.id.me_tv_spare_contact_nikename));
        assertEquals("Zhou", bikes().get("ContactNickName").getAsString());

        // Removal follows the same flow as My bike: two popup taps, then the screen finishes, the
        // cache empties and bikeid is 0; a reopened screen shows no contact name.
        click(bak, R.id.me_btn_remove_bind);
        tapIn(popup(), R.id.pop_remove_change_btn_remove);
        tapIn(popup(), R.id.pop_alert2_btn_allow);
        waitFor(bak::isFinishing);
        assertTrue(PrefUtils.getBikeArray(app()).getResult().isEmpty());
        assertEquals(0, PrefUtils.getInt(app(), "bikeid", -1));
        assertEquals("", text(open(new Intent(app(), MeBakActivity.class)), R.id.me_tv_spare_contact_nikename));
    }

    @Test
    public void nicknamePopupShowsNameAndCancelCloses() {
        // The popup needs only a plain host Activity and no login; it is built with the name to
        // prefill and shown at the bottom of the host's decor view.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BikeNickName pop = new BikeNickName(host, "小蓝");
        pop.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        assertEquals("小蓝", ((EditText) pop.getContentView().findViewById(R.id.pop_bike_nikename_et_nikename)).getText().toString());
        tapIn(pop, R.id.pop_bike_nikename_btn_cancel);
        assertFalse(pop.isShowing());
    }
}
