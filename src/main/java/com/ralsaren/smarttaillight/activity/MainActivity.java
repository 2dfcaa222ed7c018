/*
 * Home screen that binds UartService, shows the connected taillight's state and changes the bike's
 * theft mode. One receiver handles both the service's broadcasts and a warning broadcast. On
 * connection it records mDevice; after discovery it enables notifications and asks for the full
 * state and firmware version; replies parsed by DeviceCommunicat update the battery, light and
 * last-check readouts. mDevice also serves as the connection flag that gates the light, test and
 * sleep buttons. A theft-mode change goes to the server first; on success it goes into
 * preferences, the cached bike list and the screen, and to the device when connected.
 */
package com.ralsaren.smarttaillight.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.UartService;
import com.ralsaren.smarttaillight.common.AppManager;
import com.ralsaren.smarttaillight.common.BatteryTool;
import com.ralsaren.smarttaillight.common.DeviceCommunicat;
import com.ralsaren.smarttaillight.common.DrawableCenterButton;
import com.ralsaren.smarttaillight.common.HttpTool;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;
import com.ralsaren.smarttaillight.model.BikesDevicesReturnParams;
import com.ralsaren.smarttaillight.model.BikesModelReturnParams;
import com.ralsaren.smarttaillight.pop.BikeList;
import com.ralsaren.smarttaillight.pop.DeviceListPop;
import com.ralsaren.smarttaillight.pop.SecurityState;
import com.ralsaren.smarttaillight.pop.SpareContact;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Views filled in by ButterKnife.bind in onCreate; they are null before that call.
     */
    @BindView(R.id.main_ll_bg)
    LinearLayout mainLlBg;
    @BindView(R.id.main_ll_title)
    LinearLayout mainLlTitle;
    @BindView(R.id.main_iv_head)
    CircleImageView mainIvHead;
    @BindView(R.id.main_btn_headerbikelist)
    DrawableCenterButton mainBtnHeaderbikelist;
    @BindView(R.id.main_iv_message)
    ImageView mainIvMessage;
    @BindView(R.id.main_iv_location)
    ImageView mainIvLocation;
    @BindView(R.id.main_ll_warning)
    LinearLayout mainLlWarning;
    @BindView(R.id.main_iv_warning_logo)
    ImageView mainIvWarningLogo;
    @BindView(R.id.main_tv_warning_title)
    TextView mainTvWarningTitle;
    @BindView(R.id.main_tv_warning_message)
    TextView mainTvWarningMessage;
    @BindView(R.id.main_ll_add_contacts)
    LinearLayout mainLlAddContacts;
    @BindView(R.id.main_iv_cancel_contacts)
    ImageView mainIvCancelContacts;
    @BindView(R.id.main_iv_cover)
    ImageView mainIvCover;
    @BindView(R.id.main_iv_topstate_normal)
    ImageView mainIvTopstateNormal;
    @BindView(R.id.main_ll_securitystate)
    LinearLayout mainLlSecuritystate;
    @BindView(R.id.main_tv_securitystate)
    TextView mainTvSecuritystate;
    @BindView(R.id.main_btn_security)
    Button mainBtnSecurity;
    @BindView(R.id.main_btn_security_cancel)
    Button mainBtnSecurityCancel;
    @BindView(R.id.main_ll_securitystate_new)
    LinearLayout mainLlSecuritystateNew;
    @BindView(R.id.main_btn_security_new_left)
    Button mainBtnSecurityNewLeft;
    @BindView(R.id.main_btn_security_new_right)
    Button mainBtnSecurityNewRight;
    @BindView(R.id.main_btn_security_new_auto)
    Button mainBtnSecurityNewAuto;
    @BindView(R.id.main_ll_statuses)
    LinearLayout mainLlStatuses;
    @BindView(R.id.main_iv_bluetooth)
    ImageView mainIvBluetooth;
    @BindView(R.id.main_tv_bluetooth)
    TextView mainTvBluetooth;
    @BindView(R.id.main_iv_battery)
    ImageView mainIvBattery;
    @BindView(R.id.main_tv_battery)
    TextView mainTvBattery;
    @BindView(R.id.main_iv_light)
    ImageView mainIvLight;
    @BindView(R.id.main_tv_light)
    TextView mainTvLight;
    @BindView(R.id.main_ll_bt_statuses)
    LinearLayout mainLlBtStatuses;
    @BindView(R.id.main_iv_bt)
    ImageView mainIvBt;
    @BindView(R.id.main_tv_bt_statuses)
    TextView mainTvBtStatuses;
    @BindView(R.id.main_tv_lasttest)
    TextView mainTvLasttest;
    @BindView(R.id.main_btn_test_all)
    Button mainBtnTestAll;
    @BindView(R.id.main_btn_sleep)
    Button mainBtnSleep;

    /**
     * Points to the most recently created instance, set in onCreate and never cleared here.
     */
    public static MainActivity instance;
    /**
     * Null until the binding completes; sendCmd and the receiver call it after that.
     */
    public UartService mService = null;
    /**
     * Non-null only between ACTION_GATT_CONNECTED and ACTION_GATT_DISCONNECTED. isConnected, the
     * bike switch and the theft-mode update all read it as the connection flag.
     */
    public BluetoothDevice mDevice = null;

    /**
     * Broadcast action whose only effect is showing the warning bar; it is registered together
     * with the service's actions.
     */
    private static final String WARNING_UI = "com.ralsaren.warning";
    // theftmodel (server, "theftmodel" cache and device conid alike): 0 防盗关闭, 1 手动防盗 (what a bike
    // starts with and unbind resets to), 2 自动防盗
    private static final String[] THEFT_TEXT = {"防盗已关闭", "手动防盗已开启", "自动防盗已开启"};
    /**
     * Parser kept across notifications; getCmd and getJson are read right after a successful
     * Drcvdata.
     */
    private DeviceCommunicat mDCom = new DeviceCommunicat();
    /**
     * Sequence number sent with every command, starting at 1 for the first one.
     */
    private int index = 0;
    /**
     * Last light state reported by the device. The light button sends its opposite, and the field
     * is updated only from device replies.
     */
    private int light = DeviceCommunicat.LIGHT_OFF;
    private Gson gson;
    private HttpTool httpTool;
    private KProgressHUD kProgressHUD;
    /**
     * Parameters of the latest request. The HTTP callbacks compare by identity and ignore replies
     * to any earlier request.
     */
    private RequestParams mainParams;
    private boolean isExit = false;//双击退出程序
    /**
     * Any delayed message clears isExit, which ends the two-second window for a second back press.
     */
    Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        AppManager.getInstance().addActivity(this);
        instance = this;
        gson = new Gson();
        kProgressHUD = new KProgressHUD(this);

        // The service's five actions plus WARNING_UI all go to one receiver.
        IntentFilter filter = UartService.makeGattUpdateIntentFilter();
        filter.addAction(WARNING_UI);
        registerReceiver(mainReceiver, filter);

        Intent bindIntent = new Intent(this, UartService.class);
        // Starting the service as well as binding it keeps it alive apart from the binding, until
        // onDestroy stops it.
        startService(bindIntent);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
        mainBtnHeaderbikelist.setText(PrefUtils.getString(UIUtils.getContext(), "bikename", ""));
        // Theft mode defaults to 1 when nothing is cached; the value must be 0 to 2 because it
        // indexes THEFT_TEXT.
        showTheft(PrefUtils.getInt(UIUtils.getContext(), "theftmodel", 1));
        // A warningstatus of 1 keeps the warning bar visible across resumes until ChangeNormalUI
        // sets it back to 0.
        if (PrefUtils.getInt(UIUtils.getContext(), "warningstatus", 0) == 1) {
            showWarning();
        } else {
            mainLlWarning.setVisibility(View.GONE);
        }
        // The contacts prompt shows only while showpopcontact is true.
        mainLlAddContacts.setVisibility(PrefUtils.getBoolean(UIUtils.getContext(), "showpopcontact", false) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mainReceiver);
        unbindService(mServiceConnection);
        // Unbinding triggers UartService.onUnbind, which closes the GATT connection; stopService
        // then ends the service started in onCreate.
        stopService(new Intent(this, UartService.class));
    }

    @Override
    public void onBackPressed() {
        // The first press sets isExit and schedules its reset after 2000 ms; a second press inside
        // that window exits through AppManager.
        if (!isExit) {
            isExit = true;
            UIUtils.Toast("再按一次退出程序", false);
            mHander.sendEmptyMessageDelayed(0, 2000);
        } else {
            AppManager.getInstance().removeAll2Exit();
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((UartService.LocalBinder) rawBinder).getService();
            // Fetches the adapter that UartService.connect needs, so it runs as soon as the binder
            // arrives.
            mService.initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    /**
     * 预警广播与蓝牙服务广播
     */
    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WARNING_UI.equals(action)) {
                showWarning();
            } else if (UartService.ACTION_GATT_CONNECTED.equals(action)) {
                // Rebuilds the device from the address given to UartService.connect, so the
                // service must still hold it when this broadcast arrives.
                mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mService.getBluetoothDeviceAddress());
                showConnected(true);
            } else if (UartService.ACTION_GATT_DISCONNECTED.equals(action)) {
                mDevice = null;
                showConnected(false);
            } else if (UartService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // Notification setup comes first. The two requests then queue in UartService
                // behind its descriptor write and go out once that write completes.
                mService.enableTXNotification();
                sendCmd(DeviceCommunicat.cmd_getstate, DeviceCommunicat.GetAllState);
                sendCmd(DeviceCommunicat.cmd_getversion, 1);
            } else if (UartService.DEVICE_DOES_NOT_SUPPORT_UART.equals(action)) {
                UIUtils.Toast("该设备不支持蓝牙串口，连接已断开", false);
                // The resulting disconnect comes back as ACTION_GATT_DISCONNECTED, which clears
                // mDevice.
                mService.disconnect();
            } else if (UartService.ACTION_DATA_AVAILABLE.equals(action)
                    && mDCom.Drcvdata(intent.getByteArrayExtra(UartService.EXTRA_DATA))) {
                // Reached only for data broadcasts for which Drcvdata returned true; the && keeps
                // Drcvdata from seeing any other action.
                JSONObject json = mDCom.getJson();
                switch (mDCom.getCmd()) {
                    case DeviceCommunicat.rcv_getstate:
                        DeviceCommunicat.sendAllState(context, json);
                        // optInt yields 0 for a missing BAT1 or WD key, so an incomplete reply
                        // still updates both readouts.
                        mainTvBattery.setText(BatteryTool.getPer(json.optInt("BAT1")));
                        mainIvBattery.setSelected(true);
                        showLight(json.optInt("WD"));
                        // Time of the last full-state reply, in the default locale's time format.
                        mainTvLasttest.setText("上次检测：" + DateFormat.getTimeInstance().format(new Date()));
                        break;
                    case DeviceCommunicat.rcv_light:
                        showLight(json.optInt("light"));
                        break;
                    case DeviceCommunicat.rcv_getversion:
                        // The firmware version is only cached; nothing on this screen displays it.
                        PrefUtils.setString(UIUtils.getContext(), "fwver", json.optString("ver"));
                        break;
                }
            }
        }
    };

    @OnClick({R.id.main_iv_cancel_contacts, R.id.main_ll_add_contacts, R.id.main_btn_headerbikelist,
            R.id.main_iv_head, R.id.main_iv_message, R.id.main_iv_location, R.id.main_ll_light,
            R.id.main_ll_bt_statuses, R.id.main_btn_test_all, R.id.main_btn_sleep, R.id.main_btn_security,
            R.id.main_btn_security_cancel, R.id.main_btn_security_new_left, R.id.main_btn_security_new_right,
            R.id.main_btn_security_new_auto})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_iv_cancel_contacts:
                mainLlAddContacts.setVisibility(View.GONE);
                // Dismissing the prompt is saved, so onResume keeps it hidden.
                PrefUtils.setBoolean(UIUtils.getContext(), "showpopcontact", false);
                break;
            case R.id.main_ll_add_contacts:
                // 保存主联系人后 SpareContact 已把 showpopcontact 存为 false
                new SpareContact(this, null, null, 1, 0) {
                    @Override
                    protected void changeMainUi(String strEtName, String strEtPhone) {
                        mainLlAddContacts.setVisibility(View.GONE);
                    }
                }.showAtLocation(mainLlBg, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.main_btn_headerbikelist:
                BikesDevicesReturnParams bikesReturn = PrefUtils.getBikeArray(UIUtils.getContext());
                int bikeId = PrefUtils.getInt(UIUtils.getContext(), "bikeid", 0);
                int i;
                // Finds the position of the current bike. When no bike matches, i ends equal to
                // the list size and is passed on unchanged.
                for (i = 0; i < bikesReturn.getResult().size(); i++) {
                    if (bikeId == bikesReturn.getResult().get(i).getID()) {
                        break;
                    }
                }
                new BikeList(this, bikesReturn.getResult(), i) {
                    @Override
                    protected void changeUI(BikesDevicesReturnParams.ResultBean resultBean) {
                        mainBtnHeaderbikelist.setText(resultBean.getBikeName());
                        showTheft(resultBean.getTheftModel());
                        // 已连接的是原来那辆车的尾灯
                        if (mDevice != null) {
                            // The disconnect is reported by ACTION_GATT_DISCONNECTED, which clears
                            // mDevice and resets the status display.
                            mService.disconnect();
                        }
                    }
                }.showAtLocation(mainLlBg, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.main_iv_head:
                startActivity(new Intent(UIUtils.getContext(), MeActivity.class));
                break;
            case R.id.main_iv_message:
                startActivity(new Intent(UIUtils.getContext(), WarnMsgActivity.class));
                break;
            case R.id.main_iv_location:
                startActivity(new Intent(UIUtils.getContext(), MapActivity.class));
                break;
            case R.id.main_ll_bt_statuses:
                new DeviceListPop(this, mService) {
                    @Override
                    protected void BindSuccess() {
                        // Only the label changes here; the connected state is shown when
                        // ACTION_GATT_CONNECTED arrives.
                        mainTvBtStatuses.setText("正在连接…");
                    }
                }.showAtLocation(mainLlBg, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.main_ll_light:
                if (isConnected()) {
                    // Asks for the opposite of the last reported state: with light at LIGHT_ON it
                    // sends LIGHT_OFF. The display changes only when the device answers with
                    // rcv_light or a full state, not when the command is sent.
                    sendCmd(DeviceCommunicat.cmd_light, light == DeviceCommunicat.LIGHT_ON ? DeviceCommunicat.LIGHT_OFF : DeviceCommunicat.LIGHT_ON);
                }
                break;
            case R.id.main_btn_test_all:
                if (isConnected()) {
                    startActivity(new Intent(MainActivity.this, AllStateActivity.class));
                }
                break;
            case R.id.main_btn_sleep:
                if (isConnected()) {
                    sendCmd(DeviceCommunicat.cmd_sleep, 1);
                }
                break;
            // Button values follow the theft-mode numbering: left sends 1, auto sends 2, and
            // cancel and right send 0.
            case R.id.main_btn_security_new_left:
                setTheftModel(1);
                break;
            case R.id.main_btn_security_new_auto:
                setTheftModel(2);
                break;
            case R.id.main_btn_security_cancel:
            case R.id.main_btn_security_new_right:
                setTheftModel(0);
                break;
            case R.id.main_btn_security:
                // The popup's two choices map to modes 1 and 2.
                new SecurityState(this) {
                    @Override
                    protected void ManualSecurity() {
                        setTheftModel(1);
                    }

                    @Override
                    protected void AutoSecurity() {
                        setTheftModel(2);
                    }
                }.showAtLocation(mainLlBg, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    private void showWarning() {
        mainLlWarning.setVisibility(View.VISIBLE);
        mainIvMessage.setSelected(true);
    }

    /**
     * 隐藏预警条
     */
    public void ChangeNormalUI() {
        mainLlWarning.setVisibility(View.GONE);
        // Saves the cleared state so onResume no longer shows the bar.
        PrefUtils.setInt(UIUtils.getContext(), "warningstatus", 0);
    }

    /**
     * 消息按钮恢复正常
     */
    public void ChangeMessageNormal() {
        mainIvMessage.setSelected(false);
    }

    private boolean isConnected() {
        // Shows a toast when disconnected, so callers only need to act on the returned flag.
        if (mDevice == null) {
            UIUtils.Toast("设备未连接", false);
        }
        return mDevice != null;
    }

    private void showConnected(boolean connected) {
        mainIvBluetooth.setSelected(connected);
        mainIvBt.setSelected(connected);
        mainTvBluetooth.setText(connected ? "已连接" : "未连接");
        mainTvBtStatuses.setText(connected ? "已连接" : "点击连接");
        // After a disconnect, the battery and light readouts are blanked with -- because they came
        // from the lost connection.
        if (!connected) {
            mainIvBattery.setSelected(false);
            mainTvBattery.setText("--");
            mainIvLight.setSelected(false);
            mainTvLight.setText("--");
        }
    }

    private void showLight(int on) {
        // Remembers the reported state so the light button can toggle from it.
        light = on;
        mainIvLight.setSelected(on == DeviceCommunicat.LIGHT_ON);
        mainTvLight.setText(on == DeviceCommunicat.LIGHT_ON ? "已打开" : "已关闭");
    }

    private void showTheft(int theftModel) {
        // theftModel indexes THEFT_TEXT, so only 0, 1 and 2 are valid; exactly one of the three
        // mode buttons ends up selected.
        mainTvSecuritystate.setText(THEFT_TEXT[theftModel]);
        mainIvTopstateNormal.setVisibility(theftModel == 0 ? View.VISIBLE : View.GONE);
        mainBtnSecurityNewLeft.setSelected(theftModel == 1);
        mainBtnSecurityNewRight.setSelected(theftModel == 0);
        mainBtnSecurityNewAuto.setSelected(theftModel == 2);
    }

    private void sendCmd(int cmd, int conid) {
        // The body holds the stored device id, the next index and the parameter as conid, and is
        // passed with mService to DeviceCommunicat.Dsenddata. Nothing is logged, and a JSON error
        // only prints the stack trace.
        index++;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("devid", PrefUtils.getString(UIUtils.getContext(), "devid", ""));
            jsonObj.put("index", index);
            jsonObj.put("conid", conid);
            DeviceCommunicat.Dsenddata(mService, jsonObj, cmd);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    /**
     * 设置防盗模式：服务器、缓存、设备
     */
    private void setTheftModel(int theftModel) {
        // With no stored expiretime, the default 0 sends every call to the login screen.
        long expireTime = PrefUtils.getLong(UIUtils.getContext(), "expiretime", 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime > expireTime) {
            UIUtils.Toast("登录已过期，请重新登录", false);
            // An expired session turns off autologin and leaves this screen for the login screen.
            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
            startActivity(it);
            finish();
        } else {
            String strToken = PrefUtils.getString(UIUtils.getContext(), "token", "");
            final int bikeId = PrefUtils.getInt(UIUtils.getContext(), "bikeid", 0);
            final RequestParams theftParams = new RequestParams();
            theftParams.add("action", "settheftmodel");
            theftParams.add("token", strToken);
            theftParams.add("bikeid", bikeId + "");
            theftParams.add("theftmodel", theftModel + "");
            // Marks this request as the latest. If a newer call replaces it, this request's
            // callbacks then do nothing.
            mainParams = theftParams;
            String theftUrl = "https://bikes.example/Api/Bikes.ashx";
            httpTool = new HttpTool(UIUtils.getContext()) {
                @Override
                protected void OnSuccess(ResultState resultState) {
                    kProgressHUD.dismiss();
                    if (mainParams == theftParams) {
                        BikesModelReturnParams result = gson.fromJson(resultState.getContent(), BikesModelReturnParams.class);
                        UIUtils.Toast(result.getMessage(), false);
                        // On status 1, the mode returned by the server, not the one requested, is
                        // stored in preferences, applied to the cached bike list and the screen,
                        // and sent to the device.
                        if (result.getStatus() == 1) {
                            PrefUtils.setInt(UIUtils.getContext(), "theftmodel", result.getTheftmodel());
                            BikesDevicesReturnParams bikesReturn = PrefUtils.getBikeArray(UIUtils.getContext());
                            List<BikesDevicesReturnParams.ResultBean> bikesList = bikesReturn.getResult();
                            for (int i = 0; i < bikesList.size(); i++) {
                                // Only the current bike's entry changes; the whole list is then
                                // saved back.
                                if (bikesList.get(i).getID() == bikeId) {
                                    bikesList.get(i).setTheftModel(result.getTheftmodel());
                                    break;
                                }
                            }
                            PrefUtils.saveBikeArray(UIUtils.getContext(), bikesReturn);
                            showTheft(result.getTheftmodel());
                            // The device gets the new mode only while connected; otherwise only
                            // the server and the cache hold it.
                            if (mDevice != null) {
                                sendCmd(DeviceCommunicat.cmd_settheft, result.getTheftmodel());
                            }
                        } else if (result.getStatus() == -1) {
                            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
                            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
                            startActivity(it);
                            finish();
                        }
                    }
                }

                @Override
                protected void OnFailure(ResultState resultState) {
                    // The progress dialog closes on every outcome, but the toast appears only for
                    // the latest request.
                    kProgressHUD.dismiss();
                    if (mainParams == theftParams) {
                        UIUtils.Toast("数据保存失败，请重试！", false);
                    }
                }
            };
            httpTool.post(theftUrl, theftParams);
            // The dialog opens after the request is posted. Cancelling it only hides the dialog,
            // because nothing here stops the request.
            kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("正在保存数据…")
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }
    }
}
