/*
 * Lists nearby Bluetooth LE devices in a popup and lets the user pick one to connect to through
 * UartService. Showing the popup closes the service's current connection and starts a timed scan,
 * and each scan result is merged into deviceList, devRssiValues and the list adapter. Tapping a
 * row stops scanning, turns the address into a 12-character string and hands it to activeDevice,
 * which connects only when it matches the MAC derived from the stored device id, calling the
 * subclass's BindSuccess first. The Handler holds the delayed scan start and stop tasks, and
 * dismiss clears them along with the lists.
 */
package com.ralsaren.smarttaillight.pop;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.UartService;
import com.ralsaren.smarttaillight.common.DataUtil;
import com.ralsaren.smarttaillight.common.HttpTool;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;
import com.ralsaren.smarttaillight.common.UartAdapter;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class DeviceListPop extends PopupWindow {

    private View mMenuView;
    private TextView popBtTvSearchBt, mEmptyList;
    private Button popBtBtnSearch;
    private Activity mContext;
    private ListView popBtLv;
    private UartAdapter uartAdapter;
    private String strTitle = "";
    /**
     * Created in the constructor before the Bluetooth checks, because dismiss(), which those
     * checks may call, clears this handler's queue.
     */
    private Handler mHandler;
    // 存储扫描到的设备

    ArrayList<BluetoothDevice> deviceList;
    /**
     * Latest RSSI per address, overwritten on every scan callback, including repeats for a device
     * already listed.
     */
    Map<String, Integer> devRssiValues;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True from scanLeDevice(true) until the scan period ends or scanLeDevice(false) runs; the
     * search button uses it to choose between scanning and closing.
     */
    private boolean mScanning;

    private String strAddress;

    private static final long SCAN_PERIOD = 20000;

    private ServiceConnection onService = null;
    private UartService mService;

    private HttpTool httpTool;
    private RequestParams devsParams;
    private Gson gson;
    private KProgressHUD kProgressHUD;

    public DeviceListPop(Activity context, UartService service) {
        super(context);

        mContext = context;
        mService = service;
        gson = new Gson();
        kProgressHUD = new KProgressHUD(mContext);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.popview_bluetooth_list, null);

        mEmptyList = (TextView) mMenuView.findViewById(R.id.pop_bt_tv_empty);

        popBtTvSearchBt = (TextView) mMenuView.findViewById(R.id.pop_bt_tv_search_bt);
        popBtLv = (ListView) mMenuView.findViewById(R.id.pop_bt_lv);
        popBtBtnSearch = (Button) mMenuView.findViewById(R.id.pop_bt_btn_search);
        popBtBtnSearch.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // While scanning the button reads cancel, so a tap mid-scan closes the whole
                // popup, and dismiss stops the scan.
                if (!mScanning) {
                    scanLeDevice(true);
                } else {
                    dismiss();
                }
            }
        });

        // 设置PopupWindow的View
        this.setContentView(mMenuView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 初始化Handler
        mHandler = new Handler();

        // 检查是否支持蓝牙低功耗
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            dismiss();
        }

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // 检查是否支持蓝牙
        if (mBluetoothAdapter == null) {
            Toast.makeText(context, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            // The list and map are only created when an adapter exists, so without Bluetooth
            // deviceList and devRssiValues stay null.
            populateList();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // 构造过程中可能尚未初始化列表和适配器
        if (deviceList != null) {
            deviceList.clear();
            devRssiValues.clear();
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        // A pending scan start or stop timer must not outlive the popup.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Drops the service's current connection before scanning; a row tap closes it again before
        // connecting.
        mService.close();
        // Until addDevice first loads the title, strTitle is the empty string and the header shows
        // nothing; afterwards N is replaced by the count, so 3 devices puts 3 where N was.
        popBtTvSearchBt.setText(strTitle.replace("N", deviceList.size() + ""));
        scanLeDevice(true);
    }

    public void onPause() {
        scanLeDevice(false);
    }

    // 初始化设备列表
    private void populateList() {

        /* Initialize device list container */
        deviceList = new ArrayList<BluetoothDevice>();
        uartAdapter = new UartAdapter(mContext, deviceList);
        devRssiValues = new HashMap<String, Integer>();

        popBtLv.setAdapter(uartAdapter);
        popBtLv.setOnItemClickListener(mDeviceClickListener);
    }

    private void scanLeDevice(final boolean enable) {
        // Drops the previous scan's pending start and stop timer.
        mHandler.removeCallbacksAndMessages(null);
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    popBtBtnSearch.setText(R.string.scan);
                    mEmptyList.setVisibility(View.INVISIBLE);
                }
            }, SCAN_PERIOD);

            mScanning = true;
            // mScanning and the cancel label are set at once while the actual start waits 500 ms,
            // so a tap in that gap still counts as mid-scan.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                }
            }, 500);
            popBtBtnSearch.setText(R.string.cancel);
            mEmptyList.setVisibility(View.VISIBLE);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            popBtBtnSearch.setText(R.string.scan);
            mEmptyList.setVisibility(View.INVISIBLE);
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi,
                                     byte[] scanRecord) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            addDevice(device, rssi);
                        }
                    });
                }
            };

    // 蓝牙连接
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            mService.close();
            // Removing the colons turns an address like AA:BB:CC:DD:EE:FF into the 12-character
            // AABBCCDDEEFF that activeDevice checks.
            String strMac = deviceList.get(position).getAddress().replace(":", "");
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            activeDevice(strMac);

        }
    };

    private void addDevice(BluetoothDevice device, int rssi) {
        boolean deviceFound = false;

        for (BluetoothDevice listDev : deviceList) {
            if (listDev.getAddress().equals(device.getAddress())) {
                deviceFound = true;
                break;
            }
        }
        // RSSI is stored before the duplicate check, so repeated sightings update it without
        // adding a row.
        devRssiValues.put(device.getAddress(), rssi);
        if (!deviceFound) {
            deviceList.add(device);
            mEmptyList.setVisibility(View.INVISIBLE);
            // The title is first loaded here, on the first new device, which is what makes the
            // header show a count from then on.
            strTitle = mContext.getString(R.string.search_bt);
            popBtTvSearchBt.setText(strTitle.replace("N", deviceList.size() + ""));
            uartAdapter.notifyDataSetChanged();
        }
    }

    // 蓝牙激活
    private void activeDevice(String mac) {
        strAddress = "";
        // Any other length is rejected with a toast and leaves the popup open.
        if (mac.length() == 12) {
            // mac格式转换
            String regex = "(.{2})";
            // Puts a colon after every two characters and drops the last one: AABBCCDDEEFF becomes
            // AA:BB:CC:DD:EE:FF: and then AA:BB:CC:DD:EE:FF, the form mService.connect receives.
            strAddress = mac.replaceAll(regex, "$1:");
            strAddress = strAddress.substring(0, strAddress.length() - 1);
            String strDefaultDevId = PrefUtils.getString(mContext, "devid", "");
            String strDefaultMac = DataUtil.id2Mac(strDefaultDevId);
            // The colon-free string is compared, so DataUtil.id2Mac must yield that same form to
            // match; a mismatch only shows a toast.
            if (strDefaultMac.equals(mac)) {
                UIUtils.Toast("正在读取设备状态，请稍候…", false);
                // BindSuccess runs before the connect call, and the popup is closed whether the
                // addresses match or not.
                BindSuccess();
                mService.connect(strAddress);
            } else {
                UIUtils.Toast("您与该设备无法进行连接，请检查该设备归属人!", false);
            }
            dismiss();
        } else {
            UIUtils.Toast("激活码无效！", false);
        }
    }

    protected abstract void BindSuccess();
}
