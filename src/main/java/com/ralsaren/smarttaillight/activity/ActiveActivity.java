/*
 * Screen where a user enters or scans a 20-character device code and registers it with the server,
 * either binding it as a new bike or replacing the device on the current bike. A code from the
 * text field or from the ZXing scan result is trimmed and uppercased, length-checked, then passed
 * to activeDevice or ChangeDevice depending on the changeDevice intent extra. Both first check the
 * stored session expiry, then post to the server through HttpTool and, on success, update the
 * stored bike list and user data in PrefUtils before moving to another screen. The haveNav extra
 * controls the navigation bar and whether back closes just this screen or exits the app on a
 * double press, and onResume offers to turn on Bluetooth when it is off.
 */
package com.ralsaren.smarttaillight.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.TestBluetooth;
import com.ralsaren.smarttaillight.TestBluetooth2;
import com.ralsaren.smarttaillight.common.AppManager;
import com.ralsaren.smarttaillight.common.HttpTool;
import com.ralsaren.smarttaillight.common.LogUtils;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;
import com.ralsaren.smarttaillight.model.BaseReturnParams;
import com.ralsaren.smarttaillight.model.BikeBindReturnParams;
import com.ralsaren.smarttaillight.model.BikesDevicesReturnParams;
import com.ralsaren.smarttaillight.model.UsersReturnParams;
import com.ralsaren.smarttaillight.pop.MyAlert;
import com.ralsaren.smarttaillight.pop.MyAlert2;
import com.ralsaren.smarttaillight.zxing.CustomScannerActivity;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ActiveActivity extends AppCompatActivity {
    @BindView(R.id.active_tv_connect)
    TextView activeTvConnect;
    @BindView(R.id.active_et_active)
    EditText activeEtActive;
    @BindView(R.id.active_ib_scan)
    ImageButton activeIbScan;
    @BindView(R.id.active_ll_nav)
    LinearLayout activeLlNav;
    @BindView(R.id.active_btn_active)
    Button activeBtnActive;
    @BindView(R.id.active_sv)
    ScrollView activeSv;
    /**
     * Params of the most recent request; each HTTP callback compares its own params with this by
     * reference and acts only if they are still the latest, so a response to an older submission
     * only hides the progress HUD.
     */
    private RequestParams activeParams;
    private KProgressHUD kProgressHUD;
    private HttpTool httpTool;
    private Gson gson;
    private String strMac;
    private BluetoothAdapter mBtAdapter = null;
    private static final int REQUEST_ENABLE_BT = 2;
    private boolean isRejectOpenBT = false;
    /**
     * True during the two-second window after the first back press; a second press in that window
     * exits the app.
     */
    private boolean isExit = false;
    /**
     * Any message clears isExit; onBackPressed sends one 2000 ms after the first press.
     */
    Handler mHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    private MyAlert2 myAlertBluetooth;
    /**
     * Both are set from intent extras in onCreate and stay false when an extra is absent.
     */
    private Boolean haveNav = false;
    private Boolean changeDevice = false;

    /**
     * Handles every button of the Bluetooth prompt: the prompt is dismissed for any of them, and
     * only the allow button turns the adapter on.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            myAlertBluetooth.dismiss();
            switch (v.getId()) {
                case R.id.pop_alert2_btn_allow:
                    mBtAdapter.enable();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);
        ButterKnife.bind(this);
        AppManager.getInstance().addActivity(this);
        Intent it = getIntent();
        // Focusing the code field scrolls the form down, the same as clicking it.
        activeEtActive.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    changeScrollView();
                }
            }
        });
        try {
            haveNav = it.getBooleanExtra("haveNav", false);
            changeDevice = it.getBooleanExtra("changeDevice", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // INVISIBLE rather than GONE keeps the bar's space in the layout when it is hidden.
        if (haveNav) {
            activeLlNav.setVisibility(View.VISIBLE);
        } else {
            activeLlNav.setVisibility(View.INVISIBLE);
        }
        if (changeDevice) {
            activeBtnActive.setText(getString(R.string.change_device));
        }
        gson = new Gson();
        kProgressHUD = new KProgressHUD(this);
        myAlertBluetooth = new MyAlert2(ActiveActivity.this, itemsOnClick);
        // With no Bluetooth adapter mBtAdapter stays null, which onResume checks before prompting.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null)
            Toast.makeText(this, "该手机不支持蓝牙，无法绑定设备", Toast.LENGTH_LONG).show();
    }

    @OnClick({R.id.active_ib_scan, R.id.active_btn_active, R.id.active_btn_test1, R.id.active_btn_test2,
            R.id.active_iv_back, R.id.active_et_active})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.active_iv_back:
                finish();
                break;
            case R.id.active_et_active:
                changeScrollView();
                break;
            case R.id.active_ib_scan:
                scanCustomScanner();
                break;
            case R.id.active_btn_active:
                // The code is normalized before the checks, so " ab12 " is sent as "AB12"; it must
                // be exactly 20 characters after trimming, so a 19-character code shows an error
                // and nothing is sent. The empty check reads the raw field text, so
                // whitespace-only input passes it and fails the length check instead.
                strMac = activeEtActive.getText().toString().trim().toUpperCase();
                if (TextUtils.isEmpty(activeEtActive.getText())) {
                    UIUtils.Toast("激活码不能为空！", false);
                } else {
                    if (strMac.length() != 20) {
                        UIUtils.Toast("激活码有误！", false);
                    } else {
                        // changeDevice decides whether the code replaces the current bike's device
                        // or binds a new bike.
                        if (changeDevice) {
                            ChangeDevice(strMac);
                        } else {
                            activeDevice(strMac);
                        }
                    }
                }
                break;
            case R.id.active_btn_test1:
                testBluetooth();
                break;
            case R.id.active_btn_test2:
                testBluetooth2();
                break;
            default:
                break;
        }
    }

    /**
     * Sends an updatemac request for the stored bike id with the new code. The stored expiry is
     * compared first; when none is stored the default 0 makes any current time later, so the user
     * is sent back to login with autologin turned off and no request is made.
     */
    private void ChangeDevice(final String mac) {
        long expireTime = PrefUtils.getLong(UIUtils.getContext(), "expiretime", 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime > expireTime) {
            UIUtils.Toast("登录已过期，请重新登录", false);
            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
            startActivity(it);
            finish();
        } else {
            String strToken = PrefUtils.getString(UIUtils.getContext(), "token", "");
            // bikeid defaults to 0 when none has been stored, and that value is sent as is.
            final int bikeId = PrefUtils.getInt(UIUtils.getContext(), "bikeid", 0);
            final RequestParams updatemacParams = new RequestParams();
            updatemacParams.add("action", "updatemac");
            updatemacParams.add("token", strToken);
            updatemacParams.add("bikeid", "" + bikeId);
            updatemacParams.add("mac", mac);
            activeParams = updatemacParams;
            String updatemacUrl = "https://test4.server.example/Api/Bikes.ashx";
            // A new HttpTool is created per request; its callbacks capture mac, bikeId and this
            // request's params.
            httpTool = new HttpTool(UIUtils.getContext()) {

                @Override
                protected void OnSuccess(ResultState resultState) {
                    kProgressHUD.dismiss();
                    if (activeParams == updatemacParams) {
                        BaseReturnParams result = gson.fromJson(resultState.getContent(), BaseReturnParams.class);
                        UIUtils.Toast(result.getMessage(), false);
                        // Status 1 means success, -1 sends the user to login with autologin off,
                        // and 0 shows the server message in an alert; any other value gets only
                        // the toast.
                        if (result.getStatus() == 1) {
                            PrefUtils.setString(UIUtils.getContext(), "devid", mac);
                            // Only the first bike whose ID equals bikeId gets the new device id;
                            // if none matches, the list is saved back unchanged.
                            BikesDevicesReturnParams bikeResult = PrefUtils.getBikeArray(UIUtils.getContext());
                            List<BikesDevicesReturnParams.ResultBean> bikesList = bikeResult.getResult();
                            for (int i = 0; i < bikesList.size(); i++) {
                                if (bikeId == bikesList.get(i).getID()) {
                                    bikesList.get(i).setDeviceId(mac);
                                    break;
                                }
                            }
                            bikeResult.setResult(bikesList);
                            PrefUtils.saveBikeArray(UIUtils.getContext(), bikeResult);
                            // 跳转页面
                            Intent it = new Intent(UIUtils.getContext(), MainActivity.class);
                            startActivity(it);
                            finish();
                        } else if (result.getStatus() == -1) {
                            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
                            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
                            startActivity(it);
                            finish();
                        } else if (result.getStatus() == 0) {
                            // The alert is anchored to the scan button's window and shown at the
                            // bottom of the screen.
                            MyAlert myAlert = new MyAlert(ActiveActivity.this, result.getMessage(), null, "确定");
                            myAlert.showAtLocation(findViewById(R.id.active_ib_scan), Gravity.BOTTOM, 0, 0);
                        }
                    }
                }

                @Override
                protected void OnFailure(ResultState resultState) {
                    kProgressHUD.dismiss();
                    if (activeParams == updatemacParams) {
                        UIUtils.Toast("数据加载失败，请重试！", false);
                    }
                }
            };
            httpTool.post(updatemacUrl, updatemacParams);
            // The HUD is cancellable, so the user can dismiss it while the request is still
            // pending; the callbacks dismiss it on success and on failure.
            kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("正在加载数据…").setCancellable(true)
                    .setAnimationSpeed(2).setDimAmount(0.5f).show();
        }
    }

    /**
     * Sends a bind request for a new bike with the given code after the same expiry check as
     * ChangeDevice. On status 1 it stores the returned bike id, theft model and name as the
     * current bike, raises the stored bike count by one, puts the new bike first in the stored
     * list and opens the naming screen.
     */
    private void activeDevice(final String mac) {
        long expireTime = PrefUtils.getLong(UIUtils.getContext(), "expiretime", 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime > expireTime) {
            UIUtils.Toast("登录已过期，请重新登录", false);
            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
            startActivity(it);
            finish();
        } else {
            String strToken = PrefUtils.getString(UIUtils.getContext(), "token", "");
            final RequestParams bindParams = new RequestParams();
            bindParams.add("action", "bind");
            bindParams.add("token", strToken);
            bindParams.add("mac", mac);
            activeParams = bindParams;
            String bindUrl = "https://test4.server.example/Api/Bikes.ashx";
            httpTool = new HttpTool(UIUtils.getContext()) {

                @Override
                protected void OnSuccess(ResultState resultState) {
                    kProgressHUD.dismiss();
                    if (activeParams == bindParams) {
                        BikeBindReturnParams result = gson.fromJson(resultState.getContent(), BikeBindReturnParams.class);
                        UIUtils.Toast(result.getMessage(), false);
                        if (result.getStatus() == 1) {
                            UsersReturnParams.UserBean userBean = PrefUtils.getUser(UIUtils.getContext());
                            // The count is incremented locally, so 2 becomes 3, rather than
                            // re-read from the server.
                            userBean.setBikecount(userBean.getBikecount() + 1);
                            PrefUtils.saveUser(UIUtils.getContext(), userBean);
                            PrefUtils.setString(UIUtils.getContext(), "devid", mac);
                            PrefUtils.setInt(UIUtils.getContext(), "bikeid", result.getBikeid());
                            PrefUtils.setInt(UIUtils.getContext(), "theftmodel", result.getTheftmodel());
                            PrefUtils.setString(UIUtils.getContext(), "bikename", result.getBikename());
                            PrefUtils.setBoolean(UIUtils.getContext(), "showpopcontact", true);
                            BikesDevicesReturnParams bikeResult = new BikesDevicesReturnParams();
                            List<BikesDevicesReturnParams.ResultBean> bikesList = new ArrayList<BikesDevicesReturnParams.ResultBean>();
                            // If reading the stored bike array throws NullPointerException, a new
                            // container is used with the empty list created above.
                            try {
                                bikeResult = PrefUtils.getBikeArray(UIUtils.getContext());
                                bikesList = bikeResult.getResult();
                            } catch (NullPointerException nex) {
                                bikeResult = new BikesDevicesReturnParams();
                            }
                            BikesDevicesReturnParams.ResultBean newBikeInfo = new BikesDevicesReturnParams.ResultBean();
                            newBikeInfo.setDeviceId(mac);
                            newBikeInfo.setID(result.getBikeid());
                            newBikeInfo.setTheftModel(result.getTheftmodel());
                            newBikeInfo.setBikeName(result.getBikename());
                            // Index 0 puts the newly bound bike at the front of the stored list.
                            bikesList.add(0, newBikeInfo);
                            bikeResult.setResult(bikesList);
                            PrefUtils.saveBikeArray(UIUtils.getContext(), bikeResult);
                            // 跳转页面
                            Intent it = new Intent(UIUtils.getContext(), GiveNameActivity.class);
                            startActivity(it);
                            finish();
                        } else if (result.getStatus() == -1) {
                            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
                            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
                            startActivity(it);
                            finish();
                        } else if (result.getStatus() == 0) {
                            MyAlert myAlert = new MyAlert(ActiveActivity.this, result.getMessage(), null, "确定");
                            myAlert.showAtLocation(findViewById(R.id.active_ib_scan), Gravity.BOTTOM, 0, 0);
                        }
                    }
                }

                @Override
                protected void OnFailure(ResultState resultState) {
                    kProgressHUD.dismiss();
                    if (activeParams == bindParams) {
                        UIUtils.Toast("数据加载失败，请重试！", false);
                    }
                }
            };
            httpTool.post(bindUrl, bindParams);
            kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("正在加载数据…").setCancellable(true)
                    .setAnimationSpeed(2).setDimAmount(0.5f).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 检查蓝牙是否打开
        if (mBtAdapter != null && !mBtAdapter.isEnabled() && !isRejectOpenBT) {
            // The prompt is shown only when an adapter exists, it is off and the user has not
            // refused it; posting it 200 ms later lets the anchor view attach to its window before
            // showAtLocation runs.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    myAlertBluetooth.showAtLocation(findViewById(R.id.active_ib_scan),
                            Gravity.BOTTOM, 0, 0);
                }
            }, 200);
        }
    }

    @Override
    public void onBackPressed() {
        // With haveNav set, back only closes this screen; otherwise the first press shows a hint
        // and arms isExit, and a second press within 2000 ms calls removeAll2Exit.
        if (haveNav) {
            finish();
        } else {
            if (!isExit) {
                isExit = true;
                UIUtils.Toast("再按一次退出程序", false);
                mHander.sendEmptyMessageDelayed(0, 2000);
            } else {
                AppManager.getInstance().removeAll2Exit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A REQUEST_ENABLE_BT result sets isRejectOpenBT on refusal, which keeps onResume from
        // prompting again; every other request code is offered to the ZXing parser.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "蓝牙已打开", Toast.LENGTH_SHORT).show();
                } else {
                    isRejectOpenBT = true;
                    LogUtils.e("BT not enabled");
                    Toast.makeText(this, "蓝牙未打开，将无法连接设备", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // parseActivityResult returns null for request codes that are not its scan, and
                // those results go to the superclass.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
                        resultCode, data);
                if (result != null) {
                    // Null content means the scan was cancelled; otherwise the scanned text goes
                    // through the same normalizing, length check and routing as typed input, where
                    // an empty scan simply fails the length check.
                    if (result.getContents() == null) {
                        Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Scanned: " + result.getContents(), Toast.LENGTH_LONG).show();
                        strMac = result.getContents().trim().toUpperCase();
                        if (strMac.length() != 20) {
                            UIUtils.Toast("激活码有误！", false);
                        } else if (changeDevice) {
                            ChangeDevice(strMac);
                        } else {
                            activeDevice(strMac);
                        }
                    }
                } else {
                    LogUtils.e("wrong request code");
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * The two test buttons open TestBluetooth and TestBluetooth2 on top of this screen without
     * finishing it.
     */
    private void testBluetooth() {
        Intent it = new Intent(UIUtils.getContext(), TestBluetooth.class);
        startActivity(it);
    }

    private void testBluetooth2() {
        Intent it = new Intent(UIUtils.getContext(), TestBluetooth2.class);
        startActivity(it);
    }

    private void showPopwindow() {
        // 加载布局文件
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.testpopview, null);
        PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 设置焦点，获取焦点
        window.setFocusable(true);
        // 设置窗口背景
        ColorDrawable dw = new ColorDrawable(Color.argb(100, 0, 0, 0));
        window.setBackgroundDrawable(dw);
        // 设置动画
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 设置位置
        window.showAtLocation(findViewById(R.id.active_ib_scan), Gravity.BOTTOM, 0, 0);
        // 设置点击事件
        Button first = (Button) view.findViewById(R.id.first);
        first.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("第一个按钮被点击了");
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                System.out.println("popWindow消失");
            }
        });
    }

    /**
     * Launches the ZXing scan with CustomScannerActivity as the capture screen and rotation
     * unlocked; the result arrives in onActivityResult.
     */
    public void scanCustomScanner() {
        new IntentIntegrator(this)
                .setOrientationLocked(false)
                .setCaptureActivity(CustomScannerActivity.class) // 此项是设置自己的扫描界面
                .initiateScan();
    }

    /**
     * Runs 300 ms later, after the current click or focus handling; ScrollView clamps the target y
     * to its scrollable range, so passing its own height scrolls down by up to one screen height
     * and stops at the end of the content.
     */
    private void changeScrollView() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                activeSv.scrollTo(0, activeSv.getHeight());
            }
        }, 300);
    }

    private Handler handler;
}
