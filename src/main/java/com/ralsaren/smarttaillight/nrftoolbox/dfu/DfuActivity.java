/*
 * Downloads a firmware file on a background thread, showing byte progress, then starts DfuService
 * on the main thread to flash it to MainActivity's current device. DFU progress and errors come
 * back as local broadcasts: the receiver is registered in onCreate, unregistered in onDestroy and
 * updates the status text and bar. When the flash completes and a version was passed in, that
 * version is stored under "fwver". Opened without the "version" extra, as NotificationActivity
 * does, it skips the download and only listens for progress.
 */
package com.ralsaren.smarttaillight.nrftoolbox.dfu;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.activity.MainActivity;
import com.ralsaren.smarttaillight.common.AppManager;
import com.ralsaren.smarttaillight.common.LogUtils;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;
import com.ralsaren.smarttaillight.model.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import no.nordicsemi.android.error.GattError;

/**
 * 固件升级：下载固件文件，再交给 DfuService 升级当前连接的尾灯
 */
public class DfuActivity extends AppCompatActivity {

    private TextView dfuTvVersion, dfuTvStatus;
    private ProgressBar dfuPb;

    private String strVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);
        AppManager.getInstance().addActivity(this);

        dfuTvVersion = (TextView) findViewById(R.id.dfu_tv_version);
        dfuTvStatus = (TextView) findViewById(R.id.dfu_tv_status);
        dfuPb = (ProgressBar) findViewById(R.id.dfu_pb);

        // Null when opened from the notification; this null both skips the download and later
        // stops the "fwver" write.
        strVersion = getIntent().getStringExtra("version");

        IntentFilter filter = new IntentFilter(DfuService.BROADCAST_PROGRESS);
        filter.addAction(DfuService.BROADCAST_ERROR);
        // The listener lives as long as this activity; broadcasts sent while no instance exists
        // are not shown anywhere.
        LocalBroadcastManager.getInstance(this).registerReceiver(dfuReceiver, filter);

        // 从通知栏重新打开时（NotificationActivity）没有版本和下载地址，只显示升级进度
        if (strVersion != null) {
            dfuTvVersion.setText(getString(R.string.dfu_version, strVersion));
            // The "fileurl" extra is read only when a version is present.
            download(getIntent().getStringExtra("fileurl"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dfuReceiver);
    }

    private void download(String url) {
        final DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setDownloadUrl(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(downloadInfo.getDownloadUrl()).openConnection();
                    // HttpURLConnection gives -1 here when the server sends no length.
                    downloadInfo.size = conn.getContentLength();
                    File file = new File(downloadInfo.getWholeFilePath());
                    // Creates the target directory first so that opening the FileOutputStream does
                    // not fail on a missing folder.
                    file.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int len;
                    // Copies in 4096-byte chunks until read returns -1; each chunk adds its length
                    // to currentPos and posts one progress update.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        downloadInfo.currentPos += len;
                        // The fraction is scaled and cut to an int, so 0.375 becomes 37.
                        showProgress(R.string.dfu_downloading, (int) (downloadInfo.getProgress() * 100));
                    }
                    out.close();
                    in.close();
                    // DFU starts only after the whole file is written and the streams are closed,
                    // and it is started back on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startDfu(downloadInfo.getWholeFilePath());
                        }
                    });
                } catch (IOException e) {
                    // Any IOException from connecting, reading or writing lands here; the user
                    // sees failure text and a toast, and nothing retries.
                    LogUtils.e("firmware download failed: " + e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dfuTvStatus.setText(R.string.dfu_download_failed);
                            UIUtils.Toast(getString(R.string.dfu_download_failed), false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Called from the download thread; views may only be touched on the main thread, so the update
     * is posted there. resId is a format string that takes the percentage.
     */
    private void showProgress(final int resId, final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dfuPb.setProgress(percent);
                dfuTvStatus.setText(getString(resId, percent));
            }
        });
    }

    /**
     * 与 DfuInitiatorActivity 交给 DfuService 的参数相同
     */
    private void startDfu(String path) {
        // The target is whatever device MainActivity holds at the moment the download finishes.
        BluetoothDevice device = MainActivity.instance.mDevice;
        Intent service = new Intent(this, DfuService.class);
        service.putExtra(DfuService.EXTRA_DEVICE_ADDRESS, device.getAddress());
        service.putExtra(DfuService.EXTRA_DEVICE_NAME, device.getName());
        service.putExtra(DfuService.EXTRA_FILE_TYPE, DfuService.TYPE_AUTO);
        service.putExtra(DfuService.EXTRA_FILE_PATH, path);
        service.putExtra(DfuService.EXTRA_KEEP_BOND, false);
        startService(service);
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so the receiver sets views directly.
     * EXTRA_DATA is either an error code or a progress value, with 0 if it is missing.
     */
    private final BroadcastReceiver dfuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int data = intent.getIntExtra(DfuService.EXTRA_DATA, 0);
            // Errors are checked first; their data is an error code that GattError.parse turns
            // into text.
            if (DfuService.BROADCAST_ERROR.equals(intent.getAction())) {
                String strError = getString(R.string.dfu_error, GattError.parse(data));
                dfuTvStatus.setText(strError);
                UIUtils.Toast(strError, false);
                return;
            }
            // The PROGRESS_ constants mark stages; any other value is taken as an upload
            // percentage, so 42 sets the bar to 42 and formats it into the uploading text.
            switch (data) {
                case DfuService.PROGRESS_CONNECTING:
                    dfuTvStatus.setText(R.string.dfu_connecting);
                    break;
                case DfuService.PROGRESS_STARTING:
                    dfuTvStatus.setText(R.string.dfu_starting);
                    break;
                case DfuService.PROGRESS_ENABLING_DFU_MODE:
                    dfuTvStatus.setText(R.string.dfu_enabling);
                    break;
                case DfuService.PROGRESS_VALIDATING:
                    dfuTvStatus.setText(R.string.dfu_validating);
                    break;
                case DfuService.PROGRESS_DISCONNECTING:
                    dfuTvStatus.setText(R.string.dfu_disconnecting);
                    break;
                case DfuService.PROGRESS_COMPLETED:
                    dfuPb.setProgress(100);
                    dfuTvStatus.setText(R.string.dfu_completed);
                    // Only an instance that started the download knows the version, so a
                    // completion seen from a notification-opened screen leaves "fwver" unchanged.
                    if (strVersion != null) {
                        PrefUtils.setString(DfuActivity.this, "fwver", strVersion);
                    }
                    UIUtils.Toast(getString(R.string.dfu_completed), false);
                    break;
                case DfuService.PROGRESS_ABORTED:
                    dfuTvStatus.setText(R.string.dfu_aborted);
                    break;
                default:
                    dfuPb.setProgress(data);
                    dfuTvStatus.setText(getString(R.string.dfu_uploading, data));
                    break;
            }
        }
    };
}
