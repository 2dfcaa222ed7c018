/*
 * Lets the user name a bike. The name is checked for byte length, then posted to the bike API with
 * the stored token and bike id. A success response saves the name locally, patches the cached bike
 * list and opens MainActivity. A stored expiry time gates the request, and an expired session or a
 * -1 status sends the user to LoginOrRegistActivity with auto-login turned off. Focusing or
 * tapping the name field scrolls the form to the bottom, and quitting the whole app through
 * AppManager takes two back presses within two seconds.
 */
package com.ralsaren.smarttaillight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.AppManager;
import com.ralsaren.smarttaillight.common.HttpTool;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;
import com.ralsaren.smarttaillight.model.BaseReturnParams;
import com.ralsaren.smarttaillight.model.BikesDevicesReturnParams;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class GiveNameActivity extends AppCompatActivity {

    @BindView(R.id.give_name_ri_head)
    CircleImageView giveNameRiHead;
    @BindView(R.id.give_name_et_name)
    EditText giveNameEtName;
    @BindView(R.id.give_name_sv)
    ScrollView giveNameSv;
    private Handler handler;
    private KProgressHUD kProgressHUD;
    private String strBikeName;
    private HttpTool httpTool;
    private Gson gson;
    private RequestParams givenameParams;
    /**
     * The first back press sets this and mHander clears it two seconds later; while it is true,
     * another back press exits.
     */
    private boolean isExit = false;//双击退出程序
    /**
     * Its only job is the delayed reset of isExit; any message clears the flag, so the message
     * code is ignored.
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
        setContentView(R.layout.activity_give_name);
        ButterKnife.bind(this);
        // Registering here lets removeAll2Exit in onBackPressed close this screen along with the
        // others.
        AppManager.getInstance().addActivity(this);

        gson = new Gson();

        kProgressHUD = new KProgressHUD(this);

        // Scrolling when the field gains focus, as well as when it is clicked, covers entry into
        // the field that does not arrive as a click.
        giveNameEtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    changeScrollView();
                }
            }
        });
    }

    @OnClick({R.id.give_name_et_name, R.id.give_name_btn_begin_experience, R.id.give_name_ri_head})
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.give_name_btn_begin_experience:
                int length=0;
                try {
                    // Length is measured in GBK bytes, where a Chinese character takes two bytes
                    // and an ASCII character one. Eight Chinese characters give 16 and pass, while
                    // nine give 18 and are rejected, as are 17 ASCII letters. If GBK is
                    // unavailable, length stays 0 and the name is always sent.
                    length=giveNameEtName.getText().toString().getBytes("GBK").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if(length>16){
                    UIUtils.Toast("爱车昵称不能太长哦！",false);
                }else {
                    updateBikeName();
                }
                break;
            case R.id.give_name_et_name:
                changeScrollView();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!isExit) {
            isExit = true;
            UIUtils.Toast("再按一次退出程序", false);
            mHander.sendEmptyMessageDelayed(0, 2000);
        } else {
            AppManager.getInstance().removeAll2Exit();
        }
    }

    /**
     * 修改车辆昵称
     */
    private void updateBikeName() {
        long sysExpireTime = System.currentTimeMillis();//获取系统时间
        // The stored expiry is in milliseconds with 0 as the fallback, so a missing value always
        // counts as expired.
        long expireTime = PrefUtils.getLong(UIUtils.getContext(), "expiretime", 0);
        if (sysExpireTime > expireTime) {
            UIUtils.Toast("登录已过期，请重新登录", false);
            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
            startActivity(it);
            finish();
        } else {
            // A blank or whitespace-only name is replaced by the default_name string resource
            // rather than rejected.
            strBikeName = giveNameEtName.getText().toString().trim();//车辆昵称

            if(TextUtils.isEmpty(strBikeName)){
                strBikeName = getResources().getString(R.string.default_name);
            }

            String strToken = PrefUtils.getString(UIUtils.getContext(), "token", "");
            final int bikeId = PrefUtils.getInt(UIUtils.getContext(), "bikeid", 0);


            RequestParams upbikeParams = new RequestParams();
            upbikeParams.add("action", "updatebikename");
            upbikeParams.add("token", strToken);
            upbikeParams.add("bikeid", bikeId + "");
            upbikeParams.add("name", strBikeName);

            // Marks which request is current. The callbacks compare against this field by
            // identity, so a response is acted on only if no later updateBikeName call has
            // replaced it.
            givenameParams = upbikeParams;

            String upbikeUrl = "https://bikes.example/Api/Bikes.ashx";

            httpTool = new HttpTool(UIUtils.getContext()) {
                @Override
                protected void OnSuccess(HttpTool.ResultState resultState) {
                    kProgressHUD.dismiss();
                    if (givenameParams == upbikeParams) {
                        BaseReturnParams result = gson.fromJson(resultState.getContent(), BaseReturnParams.class);

                        /*
                         * status:
                         * 1--表示修改车辆昵称成功 -1--需要重新登录
                         */
                        UIUtils.Toast(result.getMessage(), false);

                        // Status 1 means success and -1 means the session is invalid; any other
                        // status only shows the server message.
                        if (result.getStatus() == 1) {
                            PrefUtils.setString(UIUtils.getContext(), "bikename", strBikeName);

                            BikesDevicesReturnParams bikeResult = PrefUtils.getBikeArray(UIUtils.getContext());
                            List<BikesDevicesReturnParams.ResultBean> bikesList = bikeResult.getResult();
                            // Only the first cached bike whose ID equals the id sent in the
                            // request is updated, and then the whole list is written back; if none
                            // matches, the list is saved unchanged.
                            for(int i = 0;i<bikesList.size();i++){
                                if(bikesList.get(i).getID() == bikeId){
                                    bikesList.get(i).setBikeName(strBikeName);
                                    break;
                                }
                            }
                            bikeResult.setResult(bikesList);
                            PrefUtils.saveBikeArray(UIUtils.getContext(),bikeResult);

                            Intent it = new Intent(UIUtils.getContext(), MainActivity.class);
                            startActivity(it);
                            finish();
                        } else if (result.getStatus() == -1) {
                            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
                            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
                            startActivity(it);
                            finish();
                        }
                    }
                }

                @Override
                protected void OnFailure(HttpTool.ResultState resultState) {
                    // The HUD is dismissed on every outcome, even for a superseded request,
                    // because one HUD instance is shared by all requests.
                    kProgressHUD.dismiss();
                    if (givenameParams == upbikeParams) {
                        UIUtils.Toast("数据加载失败，请重试！", false);
                    }
                }
            };

            httpTool.post(upbikeUrl, upbikeParams);

            // The HUD is shown after post is issued. It is cancellable, so the user can dismiss it
            // while the callbacks still arrive later.
            kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("正在加载数据…")
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }
    }


    private void changeScrollView() {
        // After a 300 ms delay, this scrolls to y equal to the ScrollView's height. ScrollView
        // clamps scrollTo to its largest offset, so the form lands at the bottom whatever its
        // content size.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 滚动到底部
                giveNameSv.scrollTo(0, giveNameSv.getHeight());
            }
        }, 300);
    }
}
