/*
 * Tests the firmware update flows: the bike screen downloading the zip and starting DfuService,
 * the scanner dialog starting it for a picked device, and the update screen reacting to the
 * service's broadcasts. setUp starts the backend server, enables the shadow Bluetooth adapter, and
 * creates a simulated taillight at ADDRESS. openDfu puts that taillight's device on
 * MainActivity.instance, where the connected device is held, and then opens DfuActivity with a
 * version and file URL. broadcast sends through LocalBroadcastManager and then idles the main
 * looper, so the receivers have run before the test asserts.
 */
package com.ralsaren.smarttaillight.nrftoolbox;

import static com.ralsaren.smarttaillight.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.activity.MainActivity;
import com.ralsaren.smarttaillight.activity.MeActivity;
import com.ralsaren.smarttaillight.activity.MyBikeActivity;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.model.DownloadInfo;
import com.ralsaren.smarttaillight.nrftoolbox.dfu.DfuActivity;
import com.ralsaren.smarttaillight.nrftoolbox.dfu.DfuInitiatorActivity;
import com.ralsaren.smarttaillight.nrftoolbox.dfu.DfuService;
import com.ralsaren.smarttaillight.nrftoolbox.dfu.NotificationActivity;

import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.Taillight;

@RunWith(RobolectricTestRunner.class)
public class DfuTest {

    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    private final Application app = app();
    private Taillight taillight;

    @Before
    public void setUp() throws Exception {
        startServer();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        taillight = new Taillight(ADDRESS);
    }

    private DfuActivity openDfu(String fileUrl) throws Exception {
        // the connected taillight, as MainActivity holds it after ACTION_GATT_CONNECTED
        MainActivity.instance = Robolectric.buildActivity(MainActivity.class).get();
        MainActivity.instance.mDevice = taillight.getDevice();
        Intent it = new Intent(app, DfuActivity.class);
        it.putExtra("version", BackendServer.fwVersion);
        it.putExtra("fileurl", fileUrl);
        return open(it);
    }

    private void broadcast(String action, int data) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(action).putExtra(DfuService.EXTRA_DATA, data));
        // Idling runs the registered receivers before the caller asserts.
        idle();
    }

    @Test
    public void myBikeVersionRowDownloadsFirmwareAndStartsDfuService() throws Exception {
        MainActivity main = (MainActivity) logIn("13800090001", "STL00091AABBCCDD0901");
        taillight("STL00091AABBCCDD0901");
        connect(main);
        click(main, R.id.main_iv_head);
        MeActivity me = open(nextStarted(main));
        click(me, R.id.me_ll_mybike);
        MyBikeActivity bike = open(nextStarted(me));
        // the device reported 1.0.0; getversion answers BackendServer.fwVersion
        waitFor(() -> bike.findViewById(R.id.mybike_iv_new_version).getVisibility() == View.VISIBLE);
        click(bike, R.id.mybike_ll_version);
        // Earlier services, such as those started while connecting, are cleared, so the next
        // started service is the one the update starts.
        shadowOf(app).clearStartedServices();
        DfuActivity dfu = open(nextStarted(bike));

        Intent service = waitFor(() -> shadowOf(app).getNextStartedService());
        // Reading app.bin back from the saved zip shows that the server's file was stored intact
        // at DownloadInfo's path.
        String path = new DownloadInfo().getWholeFilePath();
        try (ZipFile zip = new ZipFile(path)) {
            byte[] bin = new byte[64];
            int n = zip.getInputStream(zip.getEntry("app.bin")).read(bin);
            assertEquals("stand-in firmware " + BackendServer.fwVersion, new String(bin, 0, n, StandardCharsets.UTF_8));
        }
        assertEquals(100, ((ProgressBar) dfu.findViewById(R.id.dfu_pb)).getProgress());
        assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
        // The expected address is the device id's last twelve characters, AABBCCDD0901, split into
        // colon-separated pairs.
        assertEquals("AA:BB:CC:DD:09:01", service.getStringExtra(DfuService.EXTRA_DEVICE_ADDRESS));
        assertEquals("Taillight", service.getStringExtra(DfuService.EXTRA_DEVICE_NAME));
        assertEquals(path, service.getStringExtra(DfuService.EXTRA_FILE_PATH));
        assertEquals(DfuService.TYPE_AUTO, service.getIntExtra(DfuService.EXTRA_FILE_TYPE, -1));
        assertFalse(service.getBooleanExtra(DfuService.EXTRA_KEEP_BOND, true));

        // the service's completion makes the new version the device's
        broadcast(DfuService.BROADCAST_PROGRESS, DfuService.PROGRESS_COMPLETED);
        assertEquals(BackendServer.fwVersion, PrefUtils.getString(app, "fwver", ""));
        assertEquals("固件升级成功！", ((TextView) dfu.findViewById(R.id.dfu_tv_status)).getText().toString());
    }

    @Test
    public void failedDownloadGivesToast() throws Exception {
        // The server answers 404 for a file it does not hold, so the download fails, a toast
        // appears, and no service is started.
        openDfu("http://api.example/files/missing.zip");
        assertEquals("固件下载失败，请稍后重试！", waitFor(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void devicePickedInScannerStartsDfuService() throws Exception {
        Intent it = new Intent(app, DfuInitiatorActivity.class);
        it.putExtra(DfuService.EXTRA_FILE_PATH, "/sdcard/fw.zip");
        // setup() runs the lifecycle that shows the scanner dialog. The taillight then starts
        // advertising, and 500 ms of looper time let the scan results arrive.
        DfuInitiatorActivity initiator = Robolectric.buildActivity(DfuInitiatorActivity.class, it).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        taillight.start();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

        // advertised several times, listed once
        ListView list = dialog.getListView();
        assertEquals(1, list.getAdapter().getCount());
        // A null view at position 0 picks the only listed device.
        list.performItemClick(null, 0, 0);
        idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
        assertEquals(ADDRESS, service.getStringExtra(DfuService.EXTRA_DEVICE_ADDRESS));
        assertEquals("Taillight", service.getStringExtra(DfuService.EXTRA_DEVICE_NAME));
        assertEquals("/sdcard/fw.zip", service.getStringExtra(DfuService.EXTRA_FILE_PATH));
        // Picking a device closes the dialog and finishes the initiator.
        assertFalse(dialog.isShowing());
        assertTrue(initiator.isFinishing());
        taillight.stop();
    }

    @Test
    public void dfuActivityShowsProgressAndError() throws Exception {
        // the notification reopens the update screen, which then only shows the service's broadcasts
        NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // NotificationActivity starts DfuActivity and finishes itself.
        Intent it = nextStarted(notification);
        assertEquals(DfuActivity.class.getName(), it.getComponent().getClassName());
        assertTrue(notification.isFinishing());
        DfuActivity dfu = open(it);
        TextView status = (TextView) dfu.findViewById(R.id.dfu_tv_status);

        broadcast(DfuService.BROADCAST_PROGRESS, 42);
        assertEquals("正在升级固件：42%", status.getText().toString());
        assertEquals(42, ((ProgressBar) dfu.findViewById(R.id.dfu_pb)).getProgress());

        // On an error, the status text starts with the failure prefix, and the same text is shown
        // as a toast.
        broadcast(DfuService.BROADCAST_ERROR, DfuService.ERROR_DEVICE_DISCONNECTED);
        assertTrue(status.getText().toString().startsWith("固件升级失败："));
        assertEquals(status.getText().toString(), ShadowToast.getTextOfLatestToast());
    }
}
