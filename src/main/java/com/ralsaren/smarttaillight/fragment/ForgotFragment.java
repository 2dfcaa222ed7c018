package com.ralsaren.smarttaillight.fragment;

import com.ralsaren.smarttaillight.R;

/**
 * 找回密码: the register form, sending a new password for the mobile.
 */
public class ForgotFragment extends RegistFragment {

    public ForgotFragment() {
        layout = R.layout.fragment_forgot;
        ids = new int[]{R.id.forgot_et_mobile, R.id.forgot_et_password, R.id.forgot_et_confirm,
                R.id.forgot_btn_confirm, R.id.forgot_tv_login};
        action = "resetpwd";
        label = "正在提交…";
    }
}
