/*
 * Registration form: it checks the typed mobile and password locally, then posts them with the
 * action value to the users endpoint while a spinner HUD is shown. The protected layout, ids,
 * action and label fields let a subclass reuse the same flow with its own screen and server
 * action, as the class comment says of ForgotFragment. On status 1 it saves the mobile, blanks the
 * stored password and switches the host to the login tab. The host must be a
 * LoginOrRegistActivity, because the listeners and the success path cast getActivity() to it.
 */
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
 * 注册; ForgotFragment uses the same form with its own layout and action.
 */
public class RegistFragment extends Fragment {

    /**
     * Read only in onCreateView, so a subclass must set it (and ids) before the view is created; a
     * field initializer in the subclass does that.
     */
    protected int layout = R.layout.fragment_regist;
    /**
     * Order is fixed by the indexes used in onCreateView: 0 mobile, 1 password, 2 confirm, 3
     * confirm button, 4 login link.
     */
    protected int[] ids = {R.id.regist_et_mobile, R.id.regist_et_password, R.id.regist_et_confirm,
            R.id.regist_btn_confirm, R.id.regist_tv_login};
    /**
     * Sent as the "action" parameter of the POST, while label is only the HUD text.
     */
    protected String action = "register";
    protected String label = "正在注册…";

    private EditText registEtMobile;
    private EditText registEtPassword;
    private EditText registEtConfirm;
    private KProgressHUD kProgressHUD;
    private HttpTool httpTool;
    /**
     * Params of the most recent request; the callbacks compare against it by identity to drop
     * answers to an earlier tap.
     */
    private RequestParams registParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        registEtMobile = (EditText) view.findViewById(ids[0]);
        registEtPassword = (EditText) view.findViewById(ids[1]);
        registEtConfirm = (EditText) view.findViewById(ids[2]);
        Button registBtnConfirm = (Button) view.findViewById(ids[3]);
        TextView registTvLogin = (TextView) view.findViewById(ids[4]);
        kProgressHUD = new KProgressHUD(getActivity());

        // Focus on the confirm field asks the host to scroll, so the field is not hidden under the
        // keyboard area the host manages.
        registEtConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((LoginOrRegistActivity) getActivity()).changeScrollView();
                }
            }
        });
        registBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regist();
            }
        });
        registTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginOrRegistActivity) getActivity()).setSelect(LoginOrRegistActivity.SELECT_LOGIN);
            }
        });
        return view;
    }

    private void regist() {
        // Only the mobile is trimmed; the passwords keep their spaces, so " abc" and "abc" count
        // as different in the match check and are sent as typed.
        final String strMobile = registEtMobile.getText().toString().trim();
        String strPassword = registEtPassword.getText().toString();
        String strConfirm = registEtConfirm.getText().toString();
        // Checks run in order and the first failure toasts and returns without any request; an
        // empty mobile plus mismatched passwords shows only the mobile message.
        if (TextUtils.isEmpty(strMobile)) {
            UIUtils.Toast("手机号不能为空！", false);
            return;
        }
        if (TextUtils.isEmpty(strPassword)) {
            UIUtils.Toast("密码不能为空！", false);
            return;
        }
        // An empty confirm with a filled password fails here, since "" does not equal it.
        if (!strPassword.equals(strConfirm)) {
            UIUtils.Toast("两次输入的密码不一致！", false);
            return;
        }
        final RequestParams rParams = new RequestParams();
        rParams.add("action", action);
        rParams.add("mobile", strMobile);
        rParams.add("password", strPassword);
        // Marks this request as current before posting; a second tap replaces it, and the first
        // request's callbacks then see a different object.
        registParams = rParams;
        String registUrl = "https://api.example/Api/Users.ashx";
        httpTool = new HttpTool(UIUtils.getContext()) {
            @Override
            protected void OnSuccess(ResultState resultState) {
                kProgressHUD.dismiss();
                // If the user tapped twice, an answer to the older request still closes the HUD
                // but shows nothing and changes nothing.
                if (registParams == rParams) {
                    // Parsed only as the base answer; its message is always toasted, whatever the
                    // status.
                    BaseReturnParams result = gson.fromJson(resultState.getContent(), BaseReturnParams.class);
                    UIUtils.Toast(result.getMessage(), false);
                    if (result.getStatus() == 1) {
                        //回到登录界面，填入账号
                        PrefUtils.setString(UIUtils.getContext(), "mobile", strMobile);
                        // Both keys are written before switching tabs, so the stored mobile is the
                        // new account and the stored password is empty.
                        PrefUtils.setString(UIUtils.getContext(), "password", "");
                        // Clearing both fields means returning to this tab later does not show the
                        // old password.
                        registEtPassword.setText("");
                        registEtConfirm.setText("");
                        ((LoginOrRegistActivity) getActivity()).setSelect(LoginOrRegistActivity.SELECT_LOGIN);
                    }
                }
            }

            @Override
            protected void OnFailure(ResultState resultState) {
                kProgressHUD.dismiss();
                if (registParams == rParams) {
                    UIUtils.Toast("数据加载失败，请重试！", false);
                }
            }
        };
        // The HUD appears after the request is issued and is cancellable, but cancelling it does
        // not stop the request; both callbacks dismiss it.
        httpTool.post(registUrl, rParams);
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(label)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }
}
