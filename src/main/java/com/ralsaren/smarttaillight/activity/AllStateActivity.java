/*
 * Shows a check report for the tail-light device. On creation it fills in the stored bike name and
 * device id, then sends a state request through the UART service taken from MainActivity. A
 * broadcast receiver, registered before the request is sent and unregistered in onDestroy, reads
 * integer codes from the broadcast extras. It turns them into labels for the two batteries, both
 * lights, GSM, GPS and SE, and hides each row's progress bar once its value is known. The back
 * button finishes the activity.
 */
package com.ralsaren.smarttaillight.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.UartService;
import com.ralsaren.smarttaillight.common.AppManager;
import com.ralsaren.smarttaillight.common.BatteryTool;
import com.ralsaren.smarttaillight.common.DeviceCommunicat;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障检测
 */
public class AllStateActivity extends AppCompatActivity {
    /**
     * Each progress bar stays visible until a result for its row arrives. The GSM, GPS and SE bars
     * also stay shown when their code falls outside the known cases.
     */
    @BindView(R.id.test_rep_pb_batteryinside)
    ProgressBar testRepPbBatteryinside;
    @BindView(R.id.test_rep_pb_batteryoutside)
    ProgressBar testRepPbBatteryoutside;
    @BindView(R.id.test_rep_pb_gps)
    ProgressBar testRepPbGps;
    @BindView(R.id.test_rep_pb_gsm)
    ProgressBar testRepPbGsm;
    @BindView(R.id.test_rep_pb_lightbegind)
    ProgressBar testRepPbLightbegind;
    @BindView(R.id.test_rep_pb_lightfront)
    ProgressBar testRepPbLightfront;
    @BindView(R.id.test_rep_pb_se)
    ProgressBar testRepPbSe;
    @BindView(R.id.test_rep_tv_batteryinside)
    TextView testRepTvBatteryinside;
    @BindView(R.id.test_rep_tv_batteryoutside)
    TextView testRepTvBatteryoutside;
    @BindView(R.id.test_rep_tv_devid)
    TextView testRepTvDevid;
    @BindView(R.id.test_rep_tv_gps)
    TextView testRepTvGps;
    @BindView(R.id.test_rep_tv_gsm)
    TextView testRepTvGsm;
    @BindView(R.id.test_rep_tv_lightbehind)
    TextView testRepTvLightbehind;
    @BindView(R.id.test_rep_tv_lightfront)
    TextView testRepTvLightfront;
    @BindView(R.id.test_rep_tv_name)
    TextView testRepTvName;
    @BindView(R.id.test_rep_tv_report)
    TextView testRepTvReport;
    @BindView(R.id.test_rep_tv_score)
    TextView testRepTvScore;
    @BindView(R.id.test_rep_tv_se)
    TextView testRepTvSe;
    @BindView(R.id.test_rep_tv_testtime)
    TextView testRepTvTesttime;
    /**
     * Static, so the request counter keeps counting across every instance of this activity for the
     * life of the process. Each GetData call sends the next value.
     */
    private static int index = 0;

    /**
     * The receiver filters on this action; a sender must use this action string for the report to
     * refresh.
     */
    private static final String ALL_STATE_UI = "com.ralsaren.allstate";
    private String strBikeName, strDevId, strCurrentDateTime, strReport;

    private UartService mService = null;
    private DeviceCommunicat mDCom = null;
    /**
     * Fallback device id, used only when no "devid" preference is stored.
     */
    private String devId = "D7AC6FDA5C6A";

    /**
     * Raw integer codes copied from the extras of the last broadcast.
     */
    private int ic, bat1, bat2, cell, qd, wd, gsm, gps, se;
    private String strBatteryInside;
    private String strBatteryOutside;
    private String strLightFront;
    private String strLightBehind;
    private String strGSM;
    private String strGPS;
    private String strSE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_report);
        // Binding must happen after setContentView and before initData, because initData writes to
        // the bound TextViews.
        ButterKnife.bind(this);
        AppManager.getInstance().addActivity(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initData registered during onCreate.
        unregisterBoradcastReceiver();
    }

    private void initData() {
        // Registration comes before the request in GetData, so a reply broadcast cannot arrive
        // while nothing is listening.
        registerBoradcastReceiver();
        strBikeName = PrefUtils.getString(this, "bikename", "");
        // The displayed device id is a fixed label prefix followed by the stored id, which is
        // empty when none is stored.
        strDevId = "蓝牙设备序列号：" + PrefUtils.getString(this, "devid", "");
        testRepTvName.setText(strBikeName);
        testRepTvDevid.setText(strDevId);

        // Reads the service from MainActivity's static instance, so MainActivity must already have
        // been created. GetData passes this reference on to Dsenddata.
        mService = MainActivity.instance.mService;//首页中启动了service
        GetData();
    }

    /**
     * 接收设备状态广播，刷新检测结果
     */
    private BroadcastReceiver changeUIReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // equalsIgnoreCase accepts the action in any letter case.
            if (action.equalsIgnoreCase(ALL_STATE_UI)) {
                // Bundle.getInt returns 0 for a missing key, so an absent code reads as 0. For
                // GSM, GPS and SE that selects the first, abnormal case.
                Bundle bd = intent.getExtras();
                ic = bd.getInt("IC");
                bat1 = bd.getInt("BAT1");
                bat2 = bd.getInt("BAT2");
                cell = bd.getInt("CELL");
                qd = bd.getInt("QD");
                wd = bd.getInt("WD");
                gsm = bd.getInt("GSM");
                gps = bd.getInt("GPS");
                se = bd.getInt("SE");

                // Formats only the time of day, in the default locale, taken when the broadcast is
                // received.
                strCurrentDateTime = DateFormat.getTimeInstance().format(new Date());
                // The summary text is fixed and does not change with the received codes.
                strReport = "请定期检查电池电量。整体状态良好。";
                // Each battery label is a fixed prefix plus BatteryTool.getPer applied to that
                // battery's raw code.
                strBatteryInside = "电量" + BatteryTool.getPer(bat1);
                strBatteryOutside = "电量" + BatteryTool.getPer(bat2);
                // Any value other than LIGHT_OFF is shown as on.
                strLightFront = qd == DeviceCommunicat.LIGHT_OFF ? "关闭" : "打开";
                strLightBehind = wd == DeviceCommunicat.LIGHT_OFF ? "关闭" : "打开";

                // Battery and light rows always get a value from a broadcast, so their bars are
                // hidden unconditionally.
                testRepPbBatteryinside.setVisibility(View.GONE);
                testRepPbBatteryoutside.setVisibility(View.GONE);
                testRepPbLightfront.setVisibility(View.GONE);
                testRepPbLightbegind.setVisibility(View.GONE);

                // Codes 0, 1 and 2 map to abnormal, not connected and connected, each hiding the
                // bar. Any other value, for example 5, shows not tested and keeps the spinner
                // visible.
                switch (gsm) {
                    case 0:
                        strGSM = "不正常";
                        testRepPbGsm.setVisibility(View.GONE);
                        break;
                    case 1:
                        strGSM = "未连接";
                        testRepPbGsm.setVisibility(View.GONE);
                        break;
                    case 2:
                        strGSM = "已连接";
                        testRepPbGsm.setVisibility(View.GONE);
                        break;
                    default:
                        strGSM = "未检测";
                        testRepPbGsm.setVisibility(View.VISIBLE);
                        break;

                }
                // Follows the same scheme as GSM, with 1 meaning no position fix and 2 meaning a
                // fix was obtained.
                switch (gps) {
                    case 0:
                        strGPS = "不正常";
                        testRepPbGps.setVisibility(View.GONE);
                        break;
                    case 1:
                        strGPS = "未定位";
                        testRepPbGps.setVisibility(View.GONE);
                        break;
                    case 2:
                        strGPS = "定位成功";
                        testRepPbGps.setVisibility(View.GONE);
                        break;
                    default:
                        strGPS = "未检测";
                        testRepPbGps.setVisibility(View.VISIBLE);
                        break;

                }
                // SE has only two known codes, 0 abnormal and 1 normal. A value of 2 therefore
                // falls to the default and shows the spinner, unlike GSM and GPS.
                switch (se) {
                    case 0:
                        strSE = "不正常";
                        testRepPbSe.setVisibility(View.GONE);
                        break;
                    case 1:
                        strSE = "正常";
                        testRepPbSe.setVisibility(View.GONE);
                        break;
                    default:
                        strSE = "未检测";
                        testRepPbSe.setVisibility(View.VISIBLE);
                        break;
                }
                // All text updates run after the switches, so every label shows values computed
                // from this same broadcast.
                testRepTvTesttime.setText("检测时间：" + strCurrentDateTime);
                testRepTvReport.setText(strReport);
                testRepTvBatteryinside.setText(strBatteryInside);
                testRepTvBatteryoutside.setText(strBatteryOutside);
                testRepTvLightfront.setText(strLightFront);
                testRepTvLightbehind.setText(strLightBehind);
                testRepTvGsm.setText(strGSM);
                testRepTvGps.setText(strGPS);
                testRepTvSe.setText(strSE);
            }
        }
    };

    /**
     * Triggered through the debounced listener that the view binder sets on the back button.
     */
    @OnClick(R.id.test_rep_iv_back)
    public void onClick() {
        finish();
    }

    //注册广播
    private void registerBoradcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ALL_STATE_UI);
        registerReceiver(changeUIReceiver, filter);
    }

    //取消广播
    private void unregisterBoradcastReceiver() {
        unregisterReceiver(changeUIReceiver);
    }

    /**
     * Builds the state request as JSON carrying the device id, the incremented counter and the
     * GetAllState command id. It then hands the request to Dsenddata with cmd_getstate and the
     * shared service.
     */
    private void GetData() {
        index++;
        // Overwrites the field with the stored id, falling back to the field's current value, so
        // the last id used stays in place when none is stored.
        devId = PrefUtils.getString(UIUtils.getContext(), "devid", devId);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("devid", devId);
            jsonObj.put("index", index);
            jsonObj.put("conid", DeviceCommunicat.GetAllState);
            DeviceCommunicat.Dsenddata(mService, jsonObj, DeviceCommunicat.cmd_getstate);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }
}
