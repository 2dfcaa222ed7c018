/*
 * Shows the stored bike's warning messages in a pull-to-refresh list, lets the user mark and
 * delete them, and opens a map screen for entries that carry a position. A refresh calls GetData,
 * which posts a getmsg request and, on success, replaces msgResultBeanList and installs a fresh
 * MyAdapter. DelMsg posts the IDs of marked entries and triggers another refresh when the server
 * accepts. Edit mode has no flag: the click handler, back handling and adapter read the edit
 * button's label (edit or cancel) and the select-all label (select all or select none) as state.
 * warnMsgParams holds the most recent request so that callbacks from superseded requests are
 * ignored, and a broadcast with the warning action forces a refresh while the screen exists.
 */
package com.ralsaren.smarttaillight.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.AppManager;
import com.ralsaren.smarttaillight.common.DataUtil;
import com.ralsaren.smarttaillight.common.HttpTool;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;
import com.ralsaren.smarttaillight.model.BaseReturnParams;
import com.ralsaren.smarttaillight.model.BikesDevicesReturnParams;
import com.ralsaren.smarttaillight.model.BikesMsgReturnParams;
import com.ralsaren.smarttaillight.pulltorefresh.XListView;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class WarnMsgActivity extends AppCompatActivity {

    /**
     * Broadcast action that makes an open screen reload its list; changeUIReceiver matches it
     * case-insensitively.
     */
    private static final String WARNING_UI = "com.ralsaren.warning";
    @BindView(R.id.warn_msg_lv)
    XListView warnMsgLv;
    @BindView(R.id.warn_msg_tv_delete)
    TextView warnMsgTvDelete;
    @BindView(R.id.warn_msg_tv_selall)
    TextView warnMsgTvSelall;
    @BindView(R.id.warn_msg_tv_edit)
    TextView warnMsgTvEdit;

    /**
     * Messages from the last successful load. It is null until the first getmsg response with
     * status 1 and is replaced wholesale on each later one. The select-all, delete and adapter
     * code all read and mark entries in this list.
     */
    private List<BikesMsgReturnParams.ResultBean> msgResultBeanList;
    private Gson gson;

    private HttpTool httpTool;
    /**
     * The request most recently sent. Each HTTP callback compares it by identity so that only the
     * latest request's response updates the screen.
     */
    private RequestParams warnMsgParams;

    private XListView.IXListViewListener ixListViewListener;
    private KProgressHUD kProgressHUD;

    private MyAdapter myAdapter;

    //消息上的图标
    private int status;
    /**
     * Values of a message's status field. getView and the row click map each one to a tip string,
     * with all six battery levels sharing one tip. The status field above is scratch storage that
     * both overwrite before switching.
     */
    private final int STATUS_SHAKE = 1;
    private final int STATUS_LOCATE = 2;
    private final int STATUS_OUT_THIRTY_PERCENT = 3;
    private final int STATUS_OUT_TWENTY_PERCENT = 4;
    private final int STATUS_OUT_TEN_PERCENT = 5;
    private final int STATUS_IN_FIFTY_PERCENT = 6;
    private final int STATUS_IN_THIRTY_PERCENT = 7;
    private final int STATUS_IN_TWENTY_PERCENT = 8;
    private final int STATUS_OUT_OFF = 9;
    private final int STATUS_RIDE_BEGIN = 10;
    private final int STATUS_RIDE_END = 11;

    private String strTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warn_msg);
        // Views must be bound before initData, which configures warnMsgLv and starts the first
        // refresh.
        ButterKnife.bind(this);

        AppManager.getInstance().addActivity(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, which runs once per instance from onCreate.
        unregisterWarningReceiver();
    }

    @Override
    public void onBackPressed() {

        // While the edit button reads cancel, edit mode is on. Back then leaves edit mode instead
        // of closing, and the adapter redraw hides the checkboxes and clears the marks of rendered
        // rows.
        if (warnMsgTvEdit.getText().toString().equals(getString(R.string.cancel))) {
            warnMsgTvEdit.setText(R.string.edit);
            warnMsgTvDelete.setVisibility(View.GONE);
            warnMsgTvSelall.setVisibility(View.GONE);
            myAdapter.notifyDataSetChanged();
        } else {
            finish();
        }
    }

    private void initData() {
        registerWarningReceiver();
        //初始化控件
        ixListViewListener = new MyIXListViewListener();
        // Only pull-to-refresh is enabled; load-more is off and onLoadMore does nothing, so every
        // load replaces the whole list.
        warnMsgLv.setPullRefreshEnable(true);
        warnMsgLv.setPullLoadEnable(false);
        warnMsgLv.setAutoLoadEnable(false);
        warnMsgLv.setXListViewListener(ixListViewListener);
        warnMsgLv.setRefreshTime(DataUtil.getTime());

        // Created before the list's auto refresh below, since the HTTP success callbacks parse
        // with gson and DelMsg shows kProgressHUD.
        gson = new Gson();
        kProgressHUD = new KProgressHUD(this);

        //获取数据
        warnMsgLv.autoRefresh();

    }

    /**
     * One handler for back, delete, select-all and edit. Select-all and edit read their own
     * current label to decide which way to toggle.
     */
    @OnClick({R.id.warn_msg_iv_back, R.id.warn_msg_tv_delete, R.id.warn_msg_tv_selall, R.id.warn_msg_tv_edit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.warn_msg_iv_back:
                finish();
                break;
            case R.id.warn_msg_tv_delete:
                DelMsg();
                break;
            case R.id.warn_msg_tv_selall:
                // The label is the state. While it reads select all, a tap marks every loaded
                // entry and flips the label to select none; otherwise the tap unmarks all. The set
                // call stores back the same object already in the list.
                if (warnMsgTvSelall.getText().toString().equals(getString(R.string.selall))) {
                    warnMsgTvSelall.setText(R.string.selno);
                    for (int i = 0; i < msgResultBeanList.size(); i++) {
                        BikesMsgReturnParams.ResultBean dataBean = msgResultBeanList.get(i);
                        dataBean.setIsMark(true);
                        msgResultBeanList.set(i, dataBean);
                    }
                } else {
                    warnMsgTvSelall.setText(R.string.selall);
                    for (int i = 0; i < msgResultBeanList.size(); i++) {
                        BikesMsgReturnParams.ResultBean dataBean = msgResultBeanList.get(i);
                        dataBean.setIsMark(false);
                        msgResultBeanList.set(i, dataBean);
                    }
                }
                // Redraw so each visible checkbox picks up the new marks.
                myAdapter.notifyDataSetChanged();
                break;
            case R.id.warn_msg_tv_edit:
                // Entering edit mode shows delete and select-all. Leaving hides them, and the
                // adapter redraw below then clears the marks on rendered rows.
                if (warnMsgTvEdit.getText().toString().equals(getString(R.string.edit))) {
                    warnMsgTvEdit.setText(R.string.cancel);
                    warnMsgTvDelete.setVisibility(View.VISIBLE);
                    warnMsgTvSelall.setVisibility(View.VISIBLE);
                } else {
                    warnMsgTvEdit.setText(R.string.edit);
                    warnMsgTvDelete.setVisibility(View.GONE);
                    warnMsgTvSelall.setVisibility(View.GONE);
                }
                myAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the message list for the stored bike. It checks the stored login expiry first; if the
     * login has expired, it disables auto login, opens the login screen and closes this one
     * without calling the server.
     */
    private void GetData() {
        MainActivity.instance.ChangeNormalUI();
        MainActivity.instance.ChangeMessageNormal();
        //检查登录是否过期
        long expireTime = PrefUtils.getLong(UIUtils.getContext(), "expiretime", 0);
        long currentTime = System.currentTimeMillis();
        // A missing expiry reads as 0, so any current time counts as expired. With a stored expiry
        // of 1000, a current time of 1001 takes this branch, while equal values do not.
        if (currentTime > expireTime) {
            UIUtils.Toast("登录已过期，请重新登录", false);
            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
            startActivity(it);
            finish();
        } else {
            String strToken = PrefUtils.getString(UIUtils.getContext(), "token", "");
            // A missing bike id is sent as the string 0.
            int bikeId = PrefUtils.getInt(UIUtils.getContext(), "bikeid", 0);
            final RequestParams msgParams = new RequestParams();
            msgParams.add("action", "getmsg");
            msgParams.add("token", strToken);
            msgParams.add("bikeid", bikeId + "");
            // Recorded as the latest request before posting; the callbacks compare against this
            // exact object.
            warnMsgParams = msgParams;
            String msgUrl = "https://api.example/Api/Bikes.ashx";
            httpTool = new HttpTool(UIUtils.getContext()) {
                @Override
                protected void OnSuccess(ResultState resultState) {
                    // Stops the refresh indicator for every response, even a superseded one, so
                    // the list does not stay in its loading state.
                    onLoad();
                    // Identity check: if GetData or DelMsg has since started another request, this
                    // response is dropped.
                    if (warnMsgParams == msgParams) {
                        BikesMsgReturnParams result = gson.fromJson(resultState.getContent(), BikesMsgReturnParams.class);

                        UIUtils.Toast(result.getMessage(), false);
                        // Status 1 means data was returned, and -1 leads to the login screen. Any
                        // other value hides the edit button and leaves the previous list and
                        // adapter in place.
                        if (result.getStatus() == 1) {
                            warnMsgTvEdit.setVisibility(View.VISIBLE);
                            // The list is replaced, not merged, and a new adapter is attached, so
                            // any earlier marks are gone.
                            msgResultBeanList = result.getResult();
                            //确定是否选中
                            warnMsgTvSelall.setText(getString(R.string.selall));

                            myAdapter = new MyAdapter(WarnMsgActivity.this);
                            warnMsgLv.setAdapter(myAdapter);
                            //设置listview点击事件
                            warnMsgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The clicked position is one ahead of the list index, so
                                    // position 1 maps to entry 0.
                                    BikesMsgReturnParams.ResultBean resultBean = msgResultBeanList.get(position - 1);
                                    // Only entries with gpsStatus 1 open the locate screen, which
                                    // receives longitude, latitude, creation time and a title
                                    // derived from status.
                                    if (resultBean.getGpsStatus() == 1) {
                                        Intent it = new Intent(WarnMsgActivity.this, LocateActivity.class);
                                        it.putExtra("lng", resultBean.getLng());
                                        it.putExtra("lat", resultBean.getLat());
                                        it.putExtra("time", resultBean.getCreateDate());
                                        status = resultBean.getStatus();
                                        // Statuses outside 1..11 match no case, so strTitle keeps
                                        // whatever an earlier click set, or null on the first
                                        // click.
                                        switch (status) {
                                            case STATUS_SHAKE:
                                                strTitle = getString(R.string.msg_tip_shake_middle);
                                                break;
                                            case STATUS_LOCATE:
                                                strTitle = getString(R.string.msg_tip_locate);
                                                break;
                                            case STATUS_OUT_THIRTY_PERCENT:
                                                strTitle = getString(R.string.msg_tip_low_power);
                                                break;
                                            case STATUS_OUT_TWENTY_PERCENT:
                                                strTitle = getString(R.string.msg_tip_low_power);
                                                break;
                                            case STATUS_OUT_TEN_PERCENT:
                                                strTitle = getString(R.string.msg_tip_low_power);
                                                break;
                                            case STATUS_IN_FIFTY_PERCENT:
                                                strTitle = getString(R.string.msg_tip_low_power);
                                                break;
                                            case STATUS_IN_THIRTY_PERCENT:
                                                strTitle = getString(R.string.msg_tip_low_power);
                                                break;
                                            case STATUS_IN_TWENTY_PERCENT:
                                                strTitle = getString(R.string.msg_tip_low_power);
                                                break;
                                            case STATUS_OUT_OFF:
                                                strTitle = getString(R.string.msg_tip_power_off);
                                                break;
                                            case STATUS_RIDE_BEGIN:
                                                strTitle = getString(R.string.msg_tip_ride_begin);
                                                break;
                                            case STATUS_RIDE_END:
                                                strTitle = getString(R.string.msg_tip_ride_end);
                                                break;
                                        }
                                        it.putExtra("title", strTitle);
                                        startActivity(it);
                                    } else {
                                        UIUtils.Toast("无定位信息！", false);
                                    }
                                }
                            });
                        } else if (result.getStatus() == -1) {
                            // Unlike the expiry branch, no extra toast is shown here; only the
                            // server message toasted above appears before the login screen opens.
                            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
                            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
                            startActivity(it);
                            finish();
                        } else {
                            warnMsgTvEdit.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                protected void OnFailure(ResultState resultState) {
                    onLoad();
                    if (warnMsgParams == msgParams) {
                        // The failure toast appears only for the current request, while onLoad
                        // above runs regardless.
                        UIUtils.Toast("数据加载失败，请重试！", false);
                    }
                }
            };
            httpTool.post(msgUrl, msgParams);
        }
    }

    /**
     * Ends both the pull-refresh and load-more indicators and stamps the header with the time from
     * DataUtil.
     */
    private void onLoad() {
        warnMsgLv.stopRefresh();
        warnMsgLv.stopLoadMore();
        warnMsgLv.setRefreshTime(DataUtil.getTime());
    }

    /**
     * Bridges the list's pull gesture to GetData; load-more is disabled in initData, so onLoadMore
     * is left empty.
     */
    private class MyIXListViewListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {
            //从网络获取新的数据
            GetData();
        }

        @Override
        public void onLoadMore() {
        }
    }

    /**
     * Registers changeUIReceiver for the warning action. It must be balanced by
     * unregisterWarningReceiver in onDestroy, because a receiver registered on an activity has to
     * be removed before the activity is destroyed.
     */
    private void registerWarningReceiver() {
        //注册告警消息刷新广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(WARNING_UI);
        registerReceiver(changeUIReceiver, filter);
    }

    private void unregisterWarningReceiver() {
        unregisterReceiver(changeUIReceiver);
    }

    /**
     * A field initializer, so the receiver already exists when onCreate registers it.
     */
    private BroadcastReceiver changeUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to the warning action; this check repeats it
            // case-insensitively.
            if (intent.getAction().equalsIgnoreCase(WARNING_UI)) {
                ChangeWarningUI();
            }
        }

    };

    /**
     * Triggers the list's auto refresh, the same call that initData and a successful delete use to
     * reload.
     */
    private void ChangeWarningUI() {
        warnMsgLv.autoRefresh();

    }

    /**
     * Deletes every marked entry in one request. It repeats GetData's expiry check, then joins the
     * marked IDs; if none are marked, it only shows a toast and sends nothing.
     */
    private void DelMsg() {
        //检查登录是否过期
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
            String strMsgIds = "";
            // Each marked ID is appended after a comma, so the string starts with one: marking IDs
            // 5 and 9 gives ,5,9. It stays empty only when nothing is marked, which the check
            // below relies on.
            for (BikesMsgReturnParams.ResultBean resultBean : msgResultBeanList) {
                if (resultBean.getIsMark()) {
                    strMsgIds = strMsgIds + "," + resultBean.getID();
                }
            }
            if (strMsgIds.isEmpty()) {
                UIUtils.Toast("请先选择要删除的信息！", false);
            } else {
                final RequestParams delMsgParams = new RequestParams();
                delMsgParams.add("action", "delmsg");
                delMsgParams.add("token", strToken);
                delMsgParams.add("ids", strMsgIds);
                // Overwrites the latest-request marker, so a getmsg response still in flight is
                // ignored when it arrives.
                warnMsgParams = delMsgParams;
                String delMsgUrl = "https://api.example/Api/Bikes.ashx";
                httpTool = new HttpTool(UIUtils.getContext()) {
                    @Override
                    protected void OnSuccess(ResultState resultState) {
                        // The progress dialog is dismissed for every response, but only the
                        // current request's result is acted on.
                        kProgressHUD.dismiss();
                        if (warnMsgParams == delMsgParams) {
                            BaseReturnParams result = gson.fromJson(resultState.getContent(), BaseReturnParams.class);
                            UIUtils.Toast(result.getMessage(), false);
                            if (result.getStatus() == 1) {
                                // A successful delete reloads the list from the server instead of
                                // removing entries locally.
                                warnMsgLv.autoRefresh();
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
                        kProgressHUD.dismiss();
                        if (warnMsgParams == delMsgParams) {
                            UIUtils.Toast("数据加载失败，请重试！", false);
                        }
                    }
                };
                httpTool.post(delMsgUrl, delMsgParams);
                // Shown after the post is issued. It is cancellable, and the callbacks dismiss it
                // whatever the outcome.
                kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("正在删除数据…")
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();
            }
        }
    }

    /**
     * Renders msgResultBeanList directly. getCount reads its size, so the adapter must be attached
     * only after the list is set, as GetData does.
     */
    class MyAdapter extends BaseAdapter {

        private Context mContext;

        public MyAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return msgResultBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            // The item click handler indexes msgResultBeanList itself, so these two methods just
            // return null and 0.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int index = position;
            final BikesMsgReturnParams.ResultBean resultBean = msgResultBeanList.get(index);
            ViewHolder holder;
            // Row recycling: a new row is inflated and bound once, and its holder is then reused
            // through the view tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_message, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.itemMsgTvCreatetime.setText(resultBean.getCreateDate());
            holder.itemMsgTvDevice.setText(resultBean.getDeviceId());
            // Outside edit mode, each rendered row hides its checkbox, clears its entry's mark and
            // resets the select-all label, so leaving edit mode drops the marks of rows drawn
            // afterwards. In edit mode the checkbox mirrors the stored mark.
            if (warnMsgTvEdit.getText().toString().equals(getString(R.string.edit))) {
                holder.itemMsgCbIsmark.setVisibility(View.GONE);
                holder.itemMsgCbIsmark.setChecked(false);
                resultBean.setIsMark(false);
                msgResultBeanList.set(index, resultBean);
                warnMsgTvSelall.setText(getString(R.string.selall));
            } else {
                holder.itemMsgCbIsmark.setVisibility(View.VISIBLE);
                holder.itemMsgCbIsmark.setChecked(resultBean.getIsMark());
            }
            // A new listener is set on every bind because the captured entry and index change when
            // the row is recycled.
            holder.itemMsgCbIsmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles this entry, then scans the list: the first unmarked entry sets the
                    // label to select all and stops; if all are marked, it becomes select none.
                    // With three entries and two marked, marking the third gives select none.
                    resultBean.setIsMark(!resultBean.getIsMark());
                    msgResultBeanList.set(index, resultBean);
                    for (int i = 0; i < msgResultBeanList.size(); i++) {
                        if (!msgResultBeanList.get(i).getIsMark()) {
                            warnMsgTvSelall.setText(getString(R.string.selall));
                            return;
                        }
                    }
                    warnMsgTvSelall.setText(getString(R.string.selno));
                }
            });
            // The device id text is replaced by the name of the first saved bike with the same
            // device id; with no match, the raw id stays.
            BikesDevicesReturnParams bikesReturn = PrefUtils.getBikeArray(WarnMsgActivity.this);
            for (int i = 0; i < bikesReturn.getResult().size(); i++)
                if (resultBean.getDeviceId().equals(bikesReturn.getResult().get(i).getDeviceId())) {
                    holder.itemMsgTvDevice.setText(bikesReturn.getResult().get(i).getBikeName());
                    break;
                }
            // Shake and power-off use the warning colour and icon, and the rest use the normal
            // ones. Unknown statuses set nothing, so a recycled row keeps its previous tip and
            // icon.
            status = resultBean.getStatus();
            switch (status) {
                case STATUS_SHAKE: //警惕 晃动
                    holder.itemMsgTvTip.setText(getString(R.string.msg_tip_shake_middle));
                    holder.itemMsgTvTip.setBackgroundColor(ContextCompat.getColor(WarnMsgActivity.this, R.color.colorMsgTipWarning));
                    holder.itemMsgIvAlert.setImageResource(R.drawable.msg_warn);
                    break;
                case STATUS_LOCATE:
                    holder.itemMsgTvTip.setText(getString(R.string.msg_tip_locate));
                    holder.itemMsgTvTip.setBackgroundColor(ContextCompat.getColor(WarnMsgActivity.this, R.color.colorMsgTipNormal));
                    holder.itemMsgIvAlert.setImageResource(R.drawable.msg_alert);
                    break;
                case STATUS_OUT_THIRTY_PERCENT:
                    holder.itemMsgTvTip.setText(getString(R.string.msg_tip_low_power));
                    holder.itemMsgTvTip.setBackgroundColor(ContextCompat.getColor(WarnMsgActivity.this, R.color.colorMsgTipNormal));
                    holder.itemMsgIvAlert.setImageResource(R.drawable.msg_alert);
                    break;
                case STATUS_OUT_TWENTY_PERCENT:
                    holder.itemMsgTvTip.setText(getString(R.string.msg_tip_low_power));
                    holder.itemMsgTvTip.setBackgroundColor(ContextCompat.getColor(WarnMsgActivity.this, R.color.colorMsgTipNormal));
                    holder.itemMsgIvAlert.setImageResource(R.drawable.msg_alert);
                    break;
                case STATUS_OUT_TEN_PERCENT:
                    holder.itemMsgTvTip.setText(getString(R.string.msg_tip_low_power));
                    holder.itemMsgTvTip.setBackgroundColor(ContextCompat.getColor(WarnMsgActivity.this, R.color.colorMsgTipNormal));
                    holder.itemMsgIvAlert.setImageResource(R.drawable.msg_alert);
                    break;
                case STATUS_IN_FIFTY_PERCENT:
                    holder.itemMsgTvTip.setText(getString(R.string.msg_tip_low_power));
                    holder.itemMsgTvTip.setBackgroundColor(ContextCompat.getColor(WarnMsgActivity.this, R.color.colorMsgTipNormal));
                    holder.itemMsgIvAlert.setImageResource(R.drawable.msg_alert);
                    break;
                case STATUS_IN_THIRTY_PERCENT:
                    holder.itemMsgTvTip.setText(getString(R.string.msg_tip_low_power));
                    holder.itemMsgTvTip.setBackgroundColor(ContextCompat.getColor(WarnMsgActivity.this, R.color.colorMsgTipNormal));
                    holder.itemMsgIvAlert.setImageResource(R.drawable.msg_alert);
                    break;
                case STATUS_IN_TWENTY_PERCENT:
                    holder.itemMsgTvTip.setText(getString(R.string.msg_tip_low_power));
                    holder.itemMsgTvTip.setBackgroundColor(ContextCompat.getColor(WarnMsgActivity.this, R.color.colorMsgTipNormal));
                    holder.itemMsgIvAlert.setImageResource(R.drawable.msg_alert);
                    break;
                case STATUS_OUT_OFF:
                    holder.itemMsgTvTip.setText(getString(R.string.msg_tip_power_off));
                    holder.itemMsgTvTip.setBackgroundColor(ContextCompat.getColor(WarnMsgActivity.this, R.color.colorMsgTipWarning));
                    holder.itemMsgIvAlert.setImageResource(R.drawable.msg_warn);
                    break;
                case STATUS_RIDE_BEGIN:
                    holder.itemMsgTvTip.setText(getString(R.string.msg_tip_ride_begin));
                    holder.itemMsgTvTip.setBackgroundColor(ContextCompat.getColor(WarnMsgActivity.this, R.color.colorMsgTipNormal));
                    holder.itemMsgIvAlert.setImageResource(R.drawable.msg_alert);
                    break;
                case STATUS_RIDE_END:
                    holder.itemMsgTvTip.setText(getString(R.string.msg_tip_ride_end));
                    holder.itemMsgTvTip.setBackgroundColor(ContextCompat.getColor(WarnMsgActivity.this, R.color.colorMsgTipNormal));
                    holder.itemMsgIvAlert.setImageResource(R.drawable.msg_alert);
                    break;
            }
            // itemMsgTvMessage1 is bound but not set in getView, so it keeps its layout text.
            holder.itemMsgTvMessage2.setText(resultBean.getRemark());
            return convertView;
        }

        /**
         * Holds one row's child views, bound by ButterKnife from the inflated row at construction.
         */
        class ViewHolder {
            @BindView(R.id.item_msg_tv_createtime)
            TextView itemMsgTvCreatetime;
            @BindView(R.id.item_msg_iv_alert)
            ImageView itemMsgIvAlert;
            @BindView(R.id.item_msg_tv_device)
            TextView itemMsgTvDevice;
            @BindView(R.id.item_msg_cb_ismark)
            CheckBox itemMsgCbIsmark;
            @BindView(R.id.item_msg_tv_message1)
            TextView itemMsgTvMessage1;
            @BindView(R.id.item_msg_tv_tip)
            TextView itemMsgTvTip;
            @BindView(R.id.item_msg_tv_message2)
            TextView itemMsgTvMessage2;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
