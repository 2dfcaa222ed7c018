package com.ralsaren.smarttaillight.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.activity.LoginOrRegistActivity;
import com.ralsaren.smarttaillight.common.HttpTool;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;
import com.ralsaren.smarttaillight.model.BaseReturnParams;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.RequestParams;

/**
 * 找回密码
 */
public class ForgotFragment extends Fragment {

    private EditText forgotEtMobile;
    private EditText forgotEtPassword;
    private EditText forgotEtConfirm;
    private KProgressHUD kProgressHUD;
    private HttpTool httpTool;
    private RequestParams forgotParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot, container, false);
        forgotEtMobile = (EditText) view.findViewById(R.id.forgot_et_mobile);
        forgotEtPassword = (EditText) view.findViewById(R.id.forgot_et_password);
        forgotEtConfirm = (EditText) view.findViewById(R.id.forgot_et_confirm);
        Button forgotBtnConfirm = (Button) view.findViewById(R.id.forgot_btn_confirm);
        TextView forgotTvLogin = (TextView) view.findViewById(R.id.forgot_tv_login);
        kProgressHUD = new KProgressHUD(getActivity());

        forgotEtConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((LoginOrRegistActivity) getActivity()).changeScrollView();
                }
            }
        });
        forgotBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPwd();
            }
        });
        forgotTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginOrRegistActivity) getActivity()).setSelect(0);
            }
        });
        return view;
    }

    private void resetPwd() {
        final String strMobile = forgotEtMobile.getText().toString().trim();
        String strPassword = forgotEtPassword.getText().toString();
        String strConfirm = forgotEtConfirm.getText().toString();
        if (TextUtils.isEmpty(strMobile)) {
            UIUtils.Toast("手机号不能为空！", false);
            return;
        }
        if (TextUtils.isEmpty(strPassword)) {
            UIUtils.Toast("密码不能为空！", false);
            return;
        }
        if (!strPassword.equals(strConfirm)) {
            UIUtils.Toast("两次输入的密码不一致！", false);
            return;
        }
        final RequestParams fParams = new RequestParams();
        fParams.add("action", "resetpwd");
        fParams.add("mobile", strMobile);
        fParams.add("password", strPassword);
        forgotParams = fParams;
        String forgotUrl = "http://api.example/Api/Users.ashx";
        httpTool = new HttpTool(UIUtils.getContext()) {
            @Override
            protected void OnSuccess(ResultState resultState) {
                kProgressHUD.dismiss();
                if (forgotParams == fParams) {
                    BaseReturnParams result = gson.fromJson(resultState.getContent(), BaseReturnParams.class);
                    UIUtils.Toast(result.getMessage(), false);
                    if (result.getStatus() == 1) {
                        //回到登录界面，用新密码登录
                        PrefUtils.setString(UIUtils.getContext(), "mobile", strMobile);
                        PrefUtils.setString(UIUtils.getContext(), "password", "");
                        forgotEtPassword.setText("");
                        forgotEtConfirm.setText("");
                        ((LoginOrRegistActivity) getActivity()).setSelect(0);
                    }
                }
            }

            @Override
            protected void OnFailure(ResultState resultState) {
                kProgressHUD.dismiss();
                if (forgotParams == fParams) {
                    UIUtils.Toast("数据加载失败，请重试！", false);
                }
            }
        };
        httpTool.post(forgotUrl, fParams);
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在提交…")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }
}
