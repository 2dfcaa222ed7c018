/*
 * Login and registration screen: one content frame holds a login, a register and a forgot-password
 * fragment, and setSelect switches between them by hiding and showing. A banner appears while
 * there is no network. onCreate sets its first state, broadcasts with two custom actions update
 * it, and tapping it opens Wi-Fi settings. Pressing back twice within two seconds exits through
 * AppManager. The SpareContact popup shown by showPop decides, from the stored user's bike count,
 * whether to open MainActivity or ActiveActivity. It then sets the push alias to the user id.
 */
package com.ralsaren.smarttaillight.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.AppManager;
import com.ralsaren.smarttaillight.common.LogUtils;
import com.ralsaren.smarttaillight.common.NetWorkReceiver;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;
import com.ralsaren.smarttaillight.fragment.ForgotFragment;
import com.ralsaren.smarttaillight.fragment.LoginFragment;
import com.ralsaren.smarttaillight.fragment.RegistFragment;
import com.ralsaren.smarttaillight.model.UsersReturnParams;
import com.ralsaren.smarttaillight.pop.SpareContact;

import java.util.Set;

/**
 * 登陆注册界面
 */
public class LoginOrRegistActivity extends FragmentActivity {

    /**
     * Indices passed to setSelect.
     */
    public static final int SELECT_LOGIN = 0;
    /**
     * These values match the cases in setSelect.
     */
    public static final int SELECT_REGIST =1;
    public static final int SELECT_FORGOTPWD = 2;
    private LoginFragment loginFragment;
    private RegistFragment registFragment;
    private ForgotFragment forgotFragment;
    private FragmentTransaction ft;
    /**
     * ChangeUIReceiver matches only these two actions, with no case sensitivity.
     */
    private static final String NO_NETWORK_ACTION = "com.ralsaren.noNetWorkIntent";
    private static final String HAVE_NETWORK_ACTION = "com.ralsaren.haveNetWorkIntent";
    private ChangeUIReceiver changeUIReceiver;
    private Handler handler;
    private SpareContact spareContact;
    @BindView(R.id.loginorregist_ll_no_network)
    LinearLayout loginorregistLlNoNetwork;
    @BindView(R.id.loginorregist_fl_content)
    FrameLayout loginorregistFlContent;
    @BindView(R.id.loginorregist_sv)
    ScrollView loginorregistSv;
    /**
     * True only during the two-second window after a first back press.
     */
    private boolean isExit = false;
    @Override
    public void onBackPressed() {
        if (!isExit) {
            isExit = true;
            UIUtils.Toast("再按一次退出程序",false);
            // The delayed message resets isExit after 2000 ms. A press at 0 s shows the toast, a
            // second press at 1.5 s exits, but one at 2.5 s only shows the toast again.
            mHander.sendEmptyMessageDelayed(0, 2000);
        } else {
            AppManager.getInstance().removeAll2Exit();
        }
    };
    /**
     * Created with the activity, so it handles messages on the main thread.
     */
    Handler mHander = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_regist);
        ButterKnife.bind(this);
        AppManager.getInstance().addActivity(this);
        // Sets the initial banner state; later changes come only through the registered receiver.
        if (NetWorkReceiver.isNetWorkAvailable()) {
            hideNoNetworkBanner();
        } else {
            showNoNetworkBanner();
        }
        // Paired with the unregister call in onDestroy.
        registerchangeUIReceiver();
        // Fragments restored after recreation are found by their tags, so none is added twice.
        loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("loginFragment");
        registFragment = (RegistFragment) getSupportFragmentManager().findFragmentByTag("registFragment");
        forgotFragment = (ForgotFragment) getSupportFragmentManager().findFragmentByTag("forgotFragment");
        setSelect(SELECT_LOGIN);
         spareContact = new SpareContact(this, 1, 0) {
            @Override
            protected void changeMainUi(String strEtName, String strEtPhone) {
                //判断是否已激活
                final UsersReturnParams.UserBean user = PrefUtils.getUser(UIUtils.getContext());
                //已激活，进入主界面
                if (user.getBikecount() > 0) {
                    // Auto-login is turned on only if the remember-password flag is set.
                    PrefUtils.setBoolean(UIUtils.getContext(), "autologin", PrefUtils.getBoolean(UIUtils.getContext(), "remindpwd", false));
                    Intent it = new Intent(UIUtils.getContext(),MainActivity.class);
                    LoginOrRegistActivity.this.startActivity(it);
                    LoginOrRegistActivity.this.finish();
                }else{
                    //未激活，跳转激活界面,不自动登陆
                    PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
                    Intent it = new Intent(UIUtils.getContext(),ActiveActivity.class);
                    LoginOrRegistActivity.this.startActivity(it);
                    LoginOrRegistActivity.this.finish();
                }
                // Runs after the next activity starts and this one finishes. The alias is the user
                // id as a decimal string, and the result goes to mAliasCallback.
                JPushInterface.setAlias(LoginOrRegistActivity.this, ""+ user.getUserid(), mAliasCallback);
            }
        };
    }
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 records success in the jpushisalias preference. 6002 and any other code are
            // only logged, with no retry here.
            switch (code) {
                case 0:
                    LogUtils.i("Set tag and alias success");
                    PrefUtils.setBoolean(LoginOrRegistActivity.this,"jpushisalias",true);
                    break;
                case 6002:
                    LogUtils.i("Failed to set alias and tags due to timeout. Try again after 60s.");
                    break;
                default:
                    LogUtils.i("Failed with errorCode = " + code);
                    break;
            }
        }
    };
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate.
        super.onDestroy();
        unregisterchangeUIReceiver();
    }

    private void showNoNetworkBanner() {
        loginorregistLlNoNetwork.setVisibility(View.VISIBLE);
    }

    private void hideNoNetworkBanner() {
        loginorregistLlNoNetwork.setVisibility(View.GONE);
    }

    /**
     * Shows one of three fragments in the content frame. Each fragment is created and added only
     * on first use, then just hidden and shown, so it keeps its state across switches. A value
     * outside SELECT_LOGIN to SELECT_FORGOTPWD leaves all fragments hidden.
     */
    public void setSelect(int i) {
        FragmentManager fm = getSupportFragmentManager();
        // Kept in a field because hideFragment adds its hide operations to this same transaction.
        ft = fm.beginTransaction();
        // 隐藏所有Fragment
        hideFragment();
        switch (i) {
            case SELECT_LOGIN:
                // A fragment is created and tagged only when none exists yet or was restored; on
                // later selections it is just shown again.
                if (loginFragment == null) {
                    loginFragment = new LoginFragment();
                    ft.add(R.id.loginorregist_fl_content, loginFragment, "loginFragment");
                } 
                // Login uses the close transition, and the other two use the open transition.
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                ft.show(loginFragment);
                break;
            case SELECT_REGIST:
                if (registFragment == null) {
                    registFragment = new RegistFragment();
                    ft.add(R.id.loginorregist_fl_content, registFragment, "registFragment");
                } 
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.show(registFragment);
                break;
            case SELECT_FORGOTPWD:
                if (forgotFragment == null) {
                    forgotFragment = new ForgotFragment();
                    ft.add(R.id.loginorregist_fl_content,forgotFragment, "forgotFragment");
                } 
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.show(forgotFragment);
                break;
        }
        // One commit applies all the hides and the show together.
        ft.commit();
    }

    /**
     * Fragments never created are skipped, so only existing ones are hidden.
     */
    private void hideFragment() {
        if (loginFragment != null) {
            ft.hide(loginFragment);
        }

        if (registFragment != null) {
            ft.hide(registFragment);
        }

        if (forgotFragment != null) {
            ft.hide(forgotFragment);
        }
    }


    public class ChangeUIReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Any other action is ignored and leaves the banner unchanged.
            if (intent.getAction().equalsIgnoreCase(NO_NETWORK_ACTION)) {
                showNoNetworkBanner();
            } else if (intent.getAction().equalsIgnoreCase(HAVE_NETWORK_ACTION)) {
                hideNoNetworkBanner();
            }

        }
    }

    @OnClick(R.id.loginorregist_ll_no_network)
    public void onClick() {
        // Opens the system Wi-Fi settings screen.
        Intent intent = new Intent(
                android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }
    // 注册接受网络状态改变广播
    private void registerchangeUIReceiver() {
        changeUIReceiver = new ChangeUIReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NO_NETWORK_ACTION);
        filter.addAction(HAVE_NETWORK_ACTION);
        registerReceiver(changeUIReceiver, filter);
    }
    //取消注册接受网络变化广播
    private void unregisterchangeUIReceiver() {
        unregisterReceiver(changeUIReceiver);
    }

    /**
     * Runs 300 ms later on a new Handler. It scrolls by the view's height, which ScrollView clamps
     * to its largest offset, so the content ends up at the bottom.
     */
    public void changeScrollView() {
        /**
         * 将scrollView的视角移动到最下面
         */
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                loginorregistSv.scrollTo(0, loginorregistSv.getHeight());

            }
        }, 300);
    }

    public void showPop() {
        // The popup is anchored to the banner view and shown with bottom gravity at offset 0, 0.
        spareContact.showAtLocation((View) findViewById(R.id.loginorregist_ll_no_network),
                Gravity.BOTTOM, 0, 0);
    }
}
