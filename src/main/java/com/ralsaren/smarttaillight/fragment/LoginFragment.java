/*
 * Login screen: it fills the form from saved preferences, posts the mobile and password, and on
 * success stores the token, expiry and user, then loads the bike list and asks the host activity
 * to show its popup. The two requests run in sequence, each started from the previous one's
 * success. They share one progress HUD and the loginParams field, which marks the latest request
 * so that late answers to an older request are ignored. A saved, unexpired login skips the form.
 * The fragment must live in LoginOrRegistActivity, because it casts its activity to that class.
 */
package com.ralsaren.smarttaillight.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.activity.LoginOrRegistActivity;
import com.ralsaren.smarttaillight.common.HttpTool;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;
import com.ralsaren.smarttaillight.model.BikesDevicesReturnParams;
import com.ralsaren.smarttaillight.model.UsersReturnParams;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.RequestParams;

/**
 * 登录
 */
public class LoginFragment extends Fragment {

    private EditText loginEtMobile;
    private EditText loginEtPassword;
    private CheckBox loginCbRemindpwd;
    private KProgressHUD kProgressHUD;
    private HttpTool httpTool;
    /**
     * Params of the latest request; each callback compares its own params with this field by
     * reference and acts only on a match.
     */
    private RequestParams loginParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        loginEtMobile = (EditText) view.findViewById(R.id.login_et_mobile);
        loginEtPassword = (EditText) view.findViewById(R.id.login_et_password);
        loginCbRemindpwd = (CheckBox) view.findViewById(R.id.login_cb_remindpwd);
        Button loginBtnLogin = (Button) view.findViewById(R.id.login_btn_login);
        TextView loginTvRegist = (TextView) view.findViewById(R.id.login_tv_regist);
        TextView loginTvForgot = (TextView) view.findViewById(R.id.login_tv_forgot);
        kProgressHUD = new KProgressHUD(getActivity());

        // Runs after the views are found, because it writes into them.
        fillFields();

        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((LoginOrRegistActivity) getActivity()).changeScrollView();
                }
            }
        };
        loginEtMobile.setOnFocusChangeListener(focusListener);
        loginEtPassword.setOnFocusChangeListener(focusListener);

        loginBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        loginTvRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginOrRegistActivity) getActivity()).setSelect(LoginOrRegistActivity.SELECT_REGIST);
            }
        });
        loginTvForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginOrRegistActivity) getActivity()).setSelect(LoginOrRegistActivity.SELECT_FORGOTPWD);
            }
        });

        //自动登录：登录未过期时直接进入，等界面挂上窗口后再弹出联系人框
        long expireTime = PrefUtils.getLong(UIUtils.getContext(), "expiretime", 0);
        // Auto-login needs both the autologin flag and an expiry that has not yet passed; with no
        // saved expiry the value read is 0, so the check fails.
        if (PrefUtils.getBoolean(UIUtils.getContext(), "autologin", false)
                && System.currentTimeMillis() <= expireTime) {
            // showPop runs on a later main-loop turn, after onCreateView has returned the view.
            view.post(new Runnable() {
                @Override
                public void run() {
                    ((LoginOrRegistActivity) getActivity()).showPop();
                }
            });
        }
        return view;
    }

    /**
     * 注册或找回密码后回到登录界面时，重新填入保存的手机号
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fillFields();
        }
    }

    /**
     * The mobile is always refilled; the password is refilled only when remindpwd was saved as
     * true, and otherwise the field is cleared.
     */
    private void fillFields() {
        boolean remindPwd = PrefUtils.getBoolean(UIUtils.getContext(), "remindpwd", false);
        loginCbRemindpwd.setChecked(remindPwd);
        loginEtMobile.setText(PrefUtils.getString(UIUtils.getContext(), "mobile", ""));
        if (remindPwd) {
            loginEtPassword.setText(PrefUtils.getString(UIUtils.getContext(), "password", ""));
        } else {
            loginEtPassword.setText("");
        }
    }

    private void login() {
        // The mobile is trimmed, but the password is sent as typed, spaces included.
        final String strMobile = loginEtMobile.getText().toString().trim();
        final String strPassword = loginEtPassword.getText().toString();
        if (TextUtils.isEmpty(strMobile)) {
            UIUtils.Toast("手机号不能为空！", false);
            return;
        }
        if (TextUtils.isEmpty(strPassword)) {
            UIUtils.Toast("密码不能为空！", false);
            return;
        }
        final RequestParams lParams = new RequestParams();
        lParams.add("action", "login");
        lParams.add("mobile", strMobile);
        lParams.add("password", strPassword);
        // Stored before posting so that this request becomes the latest one the callbacks check
        // against.
        loginParams = lParams;
        String loginUrl = "https://api.example/Api/Users.ashx";
        httpTool = new HttpTool(UIUtils.getContext()) {
            @Override
            protected void OnSuccess(ResultState resultState) {
                kProgressHUD.dismiss();
                // A response whose params were replaced by a newer login or bike request is
                // dropped, though the HUD is still dismissed.
                if (loginParams == lParams) {
                    UsersReturnParams result = gson.fromJson(resultState.getContent(), UsersReturnParams.class);
                    // Status 1 means success; any other value shows the server's message.
                    if (result.getStatus() == 1) {
                        boolean remindPwd = loginCbRemindpwd.isChecked();
                        PrefUtils.setBoolean(UIUtils.getContext(), "remindpwd", remindPwd);
                        PrefUtils.setString(UIUtils.getContext(), "mobile", strMobile);
                        // The password is kept only while remindpwd is checked; otherwise an empty
                        // string overwrites any password saved earlier.
                        PrefUtils.setString(UIUtils.getContext(), "password", remindPwd ? strPassword : "");
                        PrefUtils.setString(UIUtils.getContext(), "token", result.getToken());
                        PrefUtils.setLong(UIUtils.getContext(), "expiretime", result.getExpiretime());
                        PrefUtils.saveUser(UIUtils.getContext(), result.getResult());
                        // The bike request is chained here because it needs the fresh token, and
                        // the contact count is passed on for the popup decision.
                        getBikes(result.getToken(), result.getContactcount());
                    } else {
                        UIUtils.Toast(result.getMessage(), false);
                    }
                }
            }

            @Override
            protected void OnFailure(ResultState resultState) {
                kProgressHUD.dismiss();
                if (loginParams == lParams) {
                    UIUtils.Toast("数据加载失败，请重试！", false);
                }
            }
        };
        httpTool.post(loginUrl, lParams);
        // The HUD is shown after post, and the callbacks arrive later on the looper, so dismiss
        // does not run before show.
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在登录…")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    /**
     * 获取用户的车辆，第一辆设为当前车辆，然后弹出紧急联系人框
     */
    private void getBikes(String strToken, final int contactCount) {
        final RequestParams bParams = new RequestParams();
        bParams.add("action", "getbikes");
        bParams.add("token", strToken);
        // From here on only this bike request's answer is acted on; an older login answer still in
        // flight is ignored.
        loginParams = bParams;
        String bikesUrl = "https://api.example/Api/Bikes.ashx";
        httpTool = new HttpTool(UIUtils.getContext()) {
            @Override
            protected void OnSuccess(ResultState resultState) {
                kProgressHUD.dismiss();
                if (loginParams == bParams) {
                    BikesDevicesReturnParams result = gson.fromJson(resultState.getContent(), BikesDevicesReturnParams.class);
                    if (result.getStatus() == 1) {
                        // The whole answer is cached, even an empty list, replacing any bikes
                        // cached earlier.
                        PrefUtils.saveBikeArray(UIUtils.getContext(), result);
                        // The first bike becomes the current one; with no bikes, the earlier
                        // bikeid, devid, theftmodel and bikename settings stay as they were.
                        if (result.getResult() != null && result.getResult().size() > 0) {
                            BikesDevicesReturnParams.ResultBean bike = result.getResult().get(0);
                            PrefUtils.setInt(UIUtils.getContext(), "bikeid", bike.getID());
                            // Colons are stripped, so "AA:BB:CC" is stored as "AABBCC".
                            PrefUtils.setString(UIUtils.getContext(), "devid", bike.getDeviceId().replace(":", ""));
                            PrefUtils.setInt(UIUtils.getContext(), "theftmodel", bike.getTheftModel());
                            PrefUtils.setString(UIUtils.getContext(), "bikename", bike.getBikeName());
                        }
                        // The contact popup is flagged only when the user has no contacts yet:
                        // contactCount 0 gives true and 2 gives false.
                        PrefUtils.setBoolean(UIUtils.getContext(), "showpopcontact", contactCount == 0);
                        ((LoginOrRegistActivity) getActivity()).showPop();
                    } else {
                        UIUtils.Toast(result.getMessage(), false);
                    }
                }
            }

            @Override
            protected void OnFailure(ResultState resultState) {
                kProgressHUD.dismiss();
                if (loginParams == bParams) {
                    UIUtils.Toast("数据加载失败，请重试！", false);
                }
            }
        };
        httpTool.post(bikesUrl, bParams);
        // This is the same HUD as in the login step, relabelled; the login callback dismissed it
        // just before this call.
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在加载数据…")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }
}
