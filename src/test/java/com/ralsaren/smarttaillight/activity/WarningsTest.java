/*
 * Drives the warnings screen and the two map screens under Robolectric against the backend server.
 * Each test logs in as a user whose bound device has preset messages or GPS points, opens a screen
 * from the main activity, and waits until the list or map shows what the server returned. Row
 * helpers read the XListView's child views, where child 0 is the header, so the first message is
 * at position 1. Some tests change the server's data directly with post, then check that a warning
 * broadcast or a pull-down refresh reloads the list. Map tests feed phone fixes through the
 * LocationManager shadow and addresses through the geocoder's shadow.
 */
package com.ralsaren.smarttaillight.activity;

import static com.ralsaren.smarttaillight.TestSupport.app;
import static com.ralsaren.smarttaillight.TestSupport.click;
import static com.ralsaren.smarttaillight.TestSupport.idle;
import static com.ralsaren.smarttaillight.TestSupport.idleFor;
import static com.ralsaren.smarttaillight.TestSupport.logIn;
import static com.ralsaren.smarttaillight.TestSupport.nextStarted;
import static com.ralsaren.smarttaillight.TestSupport.open;
import static com.ralsaren.smarttaillight.TestSupport.post;
import static com.ralsaren.smarttaillight.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.pulltorefresh.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

/** The warnings list, a message's position, the bike's track (data.json devices STL0007x). */
@RunWith(RobolectricTestRunner.class)
public class WarningsTest {

    /**
     * Logs in, taps the message icon, and opens the activity that tap started. It then blocks
     * until exactly rows messages are shown, so callers can read rows at once even though the list
     * loads asynchronously.
     */
    private static WarnMsgActivity warnings(String mobile, String code, int rows) throws Exception {
        Activity main = logIn(mobile, code);
        click(main, R.id.main_iv_message);
        final WarnMsgActivity warn = open(nextStarted(main));
        waitFor(() -> rows(warn) == rows);
        return warn;
    }

    private static XListView list(WarnMsgActivity warn) {
        return (XListView) warn.findViewById(R.id.warn_msg_lv);
    }

    /** Message rows shown (the list's header and footer left out). */
    private static int rows(WarnMsgActivity warn) {
        // A null adapter counts as zero because there is none before the first load. Subtracting 2
        // takes out the header and footer, so a loaded but empty list gives 0.
        return list(warn).getAdapter() == null ? 0 : list(warn).getAdapter().getCount() - 2;
    }

    private static TextView row(WarnMsgActivity warn, int position, int id) {
        // position is an index among the visible children. It matches the data position only while
        // the list is scrolled to its top.
        return list(warn).getChildAt(position).findViewById(id);
    }

    private static void tapRow(WarnMsgActivity warn, int position) {
        // The same index serves as both the child view and the adapter position, which holds only
        // while the list is at its top.
        list(warn).performItemClick(list(warn).getChildAt(position), position, 0);
    }

    /** Removes the first of the user's messages on the server, behind the app's back. */
    private static void deleteFirstOnServer() throws Exception {
        String token = PrefUtils.getString(app(), "token", "");
        // Lists all of the user's messages (bikeid 0), using the token the app saved at login, and
        // takes the ID of the first one.
        int id = post("Bikes.ashx", "action=getmsg&bikeid=0&token=" + token)
                .getAsJsonArray("result").get(0).getAsJsonObject().get("ID").getAsInt();
        // ids carries a leading comma; the server splits the list on commas and ignores the empty
        // first item.
        post("Bikes.ashx", "action=delmsg&ids=," + id + "&token=" + token);
    }

    private static BaiduMap map(Activity act) {
        return ((MapView) act.findViewById(R.id.map_bmapView)).getMap();
    }

    /** Reverse geocoding answers this address; then taps the marker and waits for the info window. */
    private static String tapMarker(final BaiduMap map, Marker marker, String line) throws Exception {
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, line);
        // The shadow has to be primed before the click, because the click starts the reverse
        // lookup whose answer fills the info window.
        shadowOf(GeoCoder.getAndroidGeocoder()).setFromLocation(Collections.singletonList(a));
        // performMarkerClick returns true only if a marker click listener handled the click, so
        // this also asserts that the screen registered one.
        assertTrue(map.performMarkerClick(marker));
        waitFor(() -> map.getInfoWindow() != null);
        return ((TextView) map.getInfoWindow().getView()).getText().toString();
    }

    @Test
    public void messagesLoadAndOneIsDeleted() throws Exception {
        final WarnMsgActivity warn = warnings("13800070001", "STL00071AABBCCDDEE71", 2);
        assertEquals("我的爱车", row(warn, 1, R.id.item_msg_tv_device).getText().toString());
        assertEquals("车辆晃动", row(warn, 1, R.id.item_msg_tv_tip).getText().toString());
        assertEquals("2017-06-02 09:10:00", row(warn, 2, R.id.item_msg_tv_createtime).getText().toString());
        assertEquals("尾灯电量低于10%", row(warn, 2, R.id.item_msg_tv_message2).getText().toString());

        // Edit mode must be on before the row's check box is clicked and delete is tapped.
        click(warn, R.id.warn_msg_tv_edit);
        row(warn, 1, R.id.item_msg_cb_ismark).performClick();
        click(warn, R.id.warn_msg_tv_delete);
        // The wait checks which message is left as well as the count, so deleting the wrong row
        // fails even though the count drops to 1.
        waitFor(() -> rows(warn) == 1 && "2017-06-02 09:10:00".equals(
                row(warn, 1, R.id.item_msg_tv_createtime).getText().toString()));

        // a push (the warning broadcast) reloads the list: the server's last message is gone meanwhile
        deleteFirstOnServer();
        // The only message left was just removed on the server, so reaching 0 rows shows that the
        // list was reloaded from the server.
        app().sendBroadcast(new Intent("com.ralsaren.warning"));
        waitFor(() -> rows(warn) == 0);
    }

    @Test
    public void rowWithPositionShowsItsAddress() throws Exception {
        // The phone's last known fix is set before the row is tapped, so "locate again" on the map
        // screen has a position to move to.
        WarnMsgActivity warn = warnings("13800070002", "STL00072AABBCCDDEE72", 1);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.5);
        phone.setLongitude(114.0);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        tapRow(warn, 1);
        Intent it = nextStarted(warn);
        // Coordinates travel as strings with six decimals, exactly as the message holds them.
        assertEquals("22.545210", it.getStringExtra("lat"));
        assertEquals("114.061020", it.getStringExtra("lng"));
        assertEquals("2017-06-02 09:40:00", it.getStringExtra("time"));
        assertEquals("定位", it.getStringExtra("title"));

        Activity locate = open(it);
        BaiduMap map = map(locate);
        // The map first centres on the message's position. "Locate again" then moves it to the
        // last known fix, and after moveTo it moves to the newer fix.
        assertEquals(22.545210, map.getMapStatus().target.latitude, 1e-9);
        click(locate, R.id.map_btn_locate_again);
        assertEquals(22.5, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(114.0, map.getMapStatus().target.longitude, 1e-9);
        moveTo(22.6, 114.1);
        click(locate, R.id.map_btn_locate_again);
        assertEquals(22.6, map.getMapStatus().target.latitude, 1e-9);
        // Only the message's position gets a marker; the phone's fixes add none.
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(22.545210, marker.getPosition().latitude, 1e-9);
        assertEquals(114.061020, marker.getPosition().longitude, 1e-9);
        // The info window shows the message time, a newline, then the geocoded address line.
        assertEquals("2017-06-02 09:40:00\n深圳市福田区深南大道", tapMarker(map, marker, "深圳市福田区深南大道"));
    }

    /** The phone reports a new position a while later. */
    private static void moveTo(double lat, double lng) {
        // The clock is advanced 1.5 s before the fix, which is stamped with the advanced elapsed
        // time, so each simulated fix is later than the previous one.
        idleFor(1500);
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(lat);
        at.setLongitude(lng);
        at.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at);
        idle();
    }

    @Test
    public void trackShowsOneMarkerAPoint() throws Exception {
        // This user's device has two GPS points, so waiting for 2 markers checks that each point
        // gets exactly one marker.
        Activity main = logIn("13800070003", "STL00073AABBCCDDEE73");
        click(main, R.id.main_iv_location);
        Activity track = open(nextStarted(main));
        final BaiduMap map = map(track);
        waitFor(() -> map.getMarkers().size() == 2);
        // "locate again" goes to the phone's latest position (none before the first fix)
        click(track, R.id.map_btn_locate_again);
        // Two fixes in a row; the assertions below show that "locate again" uses the latest fix,
        // 22.6/114.1, rather than the first.
        moveTo(22.5, 114.0);
        moveTo(22.6, 114.1);
        click(track, R.id.map_btn_locate_again);
        assertEquals(22.6, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(114.1, map.getMapStatus().target.longitude, 1e-9);
        Marker second = map.getMarkers().get(1);
        // A marker's title holds its point's time. The markers follow the order of the server's
        // GPS list.
        assertEquals("2017-06-02 08:30:00", map.getMarkers().get(0).getTitle());
        assertEquals(22.544150, second.getPosition().latitude, 1e-9);
        assertEquals(114.059400, second.getPosition().longitude, 1e-9);
        assertEquals("2017-06-02 09:00:00\n深圳市福田区福华路", tapMarker(map, second, "深圳市福田区福华路"));
    }

    @Test
    public void selectNoneNoPositionBadCoordinatesAndPullRefresh() throws Exception {
        // Row 1 of this device has no position and row 2 has unusable coordinates; the taps below
        // rely on both.
        final WarnMsgActivity warn = warnings("13800070004", "STL00074AABBCCDDEE74", 2);
        click(warn, R.id.warn_msg_tv_edit);
        // Select all toggles: the first tap checks every box, and the second clears them and
        // restores the label. Delete with nothing checked then only shows a toast.
        click(warn, R.id.warn_msg_tv_selall);
        assertTrue(((CheckBox) list(warn).getChildAt(2).findViewById(R.id.item_msg_cb_ismark)).isChecked());
        click(warn, R.id.warn_msg_tv_selall);
        assertEquals("全选", ((TextView) warn.findViewById(R.id.warn_msg_tv_selall)).getText().toString());
        click(warn, R.id.warn_msg_tv_delete);
        assertEquals("请先选择要删除的信息！", ShadowToast.getTextOfLatestToast());
        // Pressing back while in edit mode does not finish the activity.
        warn.onBackPressed();
        assertFalse(warn.isFinishing());

        // A row without a position only shows a toast, and nextStarted returns null because no
        // activity was started.
        tapRow(warn, 1);
        assertEquals("无定位信息！", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(warn));

        // The map screen still opens, but it rejects the coordinates: it shows a toast, places no
        // marker, and does not handle a my-location click.
        tapRow(warn, 2);
        Activity locate = open(nextStarted(warn));
        assertEquals("坐标信息错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(map(locate).getMarkers().isEmpty());
        assertFalse(map(locate).performMyLocationClick());

        // pulling the list down from its top reloads it
        deleteFirstOnServer();
        // Each pair is an action and a y value. A down at y 0, a move to 300, and an up at 300 (x
        // fixed at 10) drag the list down from its top far enough to refresh it.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            list(warn).dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
        waitFor(() -> rows(warn) == 1);
    }
}
