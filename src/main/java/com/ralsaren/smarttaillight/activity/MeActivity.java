/*
 * Shows the signed-in user's nickname, phone, avatar and the app version, and offers navigation to
 * bike, instruction and logout screens. onCreate binds views with ButterKnife, registers with
 * AppManager, publishes itself in the static instance, then initData fills the views from the user
 * stored in PrefUtils and blurs the avatar into the title background. Clicks reach onClick. The
 * exit button opens a MyAlert2 whose confirm button turns off auto-login and goes to
 * LoginOrRegistActivity. sendBitmapToFile writes a bitmap to external storage and can hand it to
 * updateBikePic, which checks the stored expiry before posting the file with the saved token and
 * bike id.
 */
package com.ralsaren.smarttaillight.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.AppManager;
import com.ralsaren.smarttaillight.common.FastBlurUtil;
import com.ralsaren.smarttaillight.common.HttpTool;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;
import com.ralsaren.smarttaillight.model.BikesDevicesReturnParams;
import com.ralsaren.smarttaillight.model.PicReturnParams;
import com.ralsaren.smarttaillight.model.UsersReturnParams;
import com.ralsaren.smarttaillight.pop.MyAlert2;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MeActivity extends AppCompatActivity {

    @BindView(R.id.me_iv_back)
    ImageView meIvBack;
    @BindView(R.id.me_ci_head)
    CircleImageView meCiHead;
    @BindView(R.id.me_tv_nikename)
    TextView meTvNikename;
    @BindView(R.id.me_tv_phone)
    TextView meTvPhone;
    @BindView(R.id.me_ll_mybike)
    LinearLayout meLlMybike;
    @BindView(R.id.me_ll_product_instruction)
    LinearLayout meLlProductInstruction;
    @BindView(R.id.me_tv_system_version)
    TextView meTvSystemVersion;
    @BindView(R.id.me_ll_system_version)
    LinearLayout meLlSystemVersion;
    @BindView(R.id.me_btn_exit)
    Button meBtnExit;
    @BindView(R.id.me_ll_title_bg)
    LinearLayout meLlTitleBg;
    @BindView(R.id.me_iv_title_bg)
    ImageView meIvTitleBg;

    /**
     * Created in initData and shown by the exit button. Its own listener, exitItemsOnClick,
     * dismisses it.
     */
    private MyAlert2 myAlertExit;
    private Gson gson;
    private HttpTool httpTool;
    private KProgressHUD kProgressHUD;
    /**
     * Loaded once in initData. The code there reads its nickname, mobile and avatar with no null
     * check, so it needs a stored user with a non-null mobile.
     */
    private UsersReturnParams.UserBean userBean;
    /**
     * Holds the params of the most recent updateBikePic request. Callbacks compare it by identity
     * with their own params, so a response to an earlier, replaced request is ignored.
     */
    private RequestParams meParams;
    /**
     * Set in onCreate to the most recently created MeActivity; nothing in this class resets it.
     */
    public static MeActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        // Binding has to come before initData, which writes into the bound views right away.
        ButterKnife.bind(this);
        AppManager.getInstance().addActivity(this);
        instance = this;
        initData();
    }

    private void initData() {
        gson = new Gson();
        kProgressHUD = new KProgressHUD(this);
        userBean = PrefUtils.getUser(UIUtils.getContext());

        meTvSystemVersion.setText(UIUtils.getVersion());

        // exitItemsOnClick is a field initializer, so it is already non-null when onCreate reaches
        // this line.
        myAlertExit = new MyAlert2(MeActivity.this, exitItemsOnClick, "退出用户", "确定要退出吗？", "确定", "取消");

        meTvNikename.setText(userBean.getNickname());
        // An empty mobile hides the phone row rather than showing blank text.
        if (userBean.getMobile().isEmpty()) {
            meTvPhone.setVisibility(View.GONE);
        } else {
            meTvPhone.setText(userBean.getMobile());
        }
        // With an avatar URL, Picasso shows avatar_demo01 while loading and on error. Both
        // callbacks then blur whatever drawable meCiHead holds at that moment, so the title
        // background follows either the downloaded image or the fallback.
        if(!TextUtils.isEmpty(userBean.getAvatar())){
            Picasso.with(UIUtils.getContext()).load(userBean.getAvatar()).error(R.drawable.avatar_demo01).placeholder(R.drawable.avatar_demo01).into(meCiHead, new Callback() {
                @Override
                public void onSuccess() {
                    // The cast assumes the drawable in meCiHead is a BitmapDrawable; any other
                    // drawable type throws ClassCastException here.
                    Bitmap bitmap = ((BitmapDrawable) meCiHead.getDrawable()).getBitmap();
                    Bitmap blurBitmap = FastBlurUtil.toBlur(bitmap, 10);
                    meIvTitleBg.setImageBitmap(blurBitmap);
                }

                @Override
                public void onError() {
                    Bitmap bitmap = ((BitmapDrawable) meCiHead.getDrawable()).getBitmap();
                    Bitmap blurBitmap = FastBlurUtil.toBlur(bitmap, 10);
                    meIvTitleBg.setImageBitmap(blurBitmap);
                }
            });
        }else {
            // With no avatar URL, the drawable already set on meCiHead by the layout is blurred
            // the same way, with FastBlurUtil and 10.
            Bitmap bitmap = ((BitmapDrawable) meCiHead.getDrawable()).getBitmap();
            Bitmap blurBitmap = FastBlurUtil.toBlur(bitmap, 10);
            meIvTitleBg.setImageBitmap(blurBitmap);
        }
    }

    //退出用户
    private View.OnClickListener exitItemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismissing first, for every button, means any button other than allow only closes
            // the popup.
            myAlertExit.dismiss();
            switch (v.getId()) {
                case R.id.pop_alert2_btn_allow:
                    // The flag is stored before either activity finishes, so it stays written
                    // after this screen closes.
                    PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
                    Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
                    startActivity(it);
                    // Finishing MainActivity through its static instance as well as this activity
                    // leaves LoginOrRegistActivity with neither screen behind it.
                    MainActivity.instance.finish();
                    MeActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    @OnClick({R.id.me_iv_back, R.id.me_ll_mybike, R.id.me_ll_product_instruction, R.id.me_btn_exit,R.id.me_ll_system_version,R.id.me_ci_head})
    public void onClick(View view) {
        // ButterKnife sends all six listed ids here, and the view id chooses the branch.
        switch (view.getId()) {
            case R.id.me_iv_back:
                MeActivity.this.finish();
                break;
            case R.id.me_ll_mybike:
                Intent myBikeIntent = new Intent(UIUtils.getContext(), MyBikeActivity.class);
                startActivity(myBikeIntent);
                break;
            case R.id.me_ll_product_instruction:
                startActivity(new Intent(UIUtils.getContext(), InstructionActivity.class));
                break;
            case R.id.me_btn_exit:
                // The popup is anchored to the exit button's window and placed at the bottom with
                // zero offset.
                myAlertExit.showAtLocation(findViewById(R.id.me_btn_exit), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * 将bitmap存入文件中
     */
    public void sendBitmapToFile(Bitmap bmp, boolean save2Server) {

        // The directory sits under the external storage root. mkdirs also creates missing parent
        // folders, and its result is not checked.
        File appDir = new File(Environment.getExternalStorageDirectory(), File.separator + "Dline" + File.separator + "MoveHappy");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // A fixed name means each call overwrites the previous file.
        String fileName = "temphead.png";

        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality is 100. If opening or writing fails, the exception is only printed and the
            // method continues, so with save2Server the upload step still runs on that file.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (save2Server) {
            updateBikePic(file);
        }
    }

    /**
     * Returns null when the path cannot be opened, and also when BitmapFactory cannot decode its
     * bytes.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        //如果文件不存在，那么生成的bitmap就为null
        try {
            FileInputStream fis = new FileInputStream(url);//就是本地存储图片的绝对路径
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void updateBikePic(File file) {
        // The default of 0 means that with no stored expiry, any current time is later, so the
        // session counts as expired. For example, currentTime 1000 > 0 takes the re-login branch.
        long expiretime = PrefUtils.getLong(UIUtils.getContext(), "expiretime", 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime > expiretime) {
            UIUtils.Toast("登录已过期，请重新登录", false);
            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
            startActivity(it);
            MeActivity.this.finish();
        } else {
            // Missing preferences fall back to an empty token and bike id 0, and both are sent as
            // they are.
            final String strToken = PrefUtils.getString(UIUtils.getContext(), "token", "");
            final int bikeId = PrefUtils.getInt(UIUtils.getContext(), "bikeid", 0);
            final RequestParams bikePicParams = new RequestParams();
            bikePicParams.add("action", "updatebikepic");
            bikePicParams.add("token", strToken);
            bikePicParams.add("bikeid", bikeId + "");
            try {
                // If the file is missing, put throws, the error is printed, and the request is
                // still sent without pfile.
                bikePicParams.put("pfile", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Storing these params marks this call as the newest upload; both callbacks below
            // check it.
            meParams = bikePicParams;
            String bikePicUrl = "https://test.taillight.example/Api/Bikes.ashx";
            httpTool = new HttpTool(UIUtils.getContext()) {
                @Override
                protected void OnSuccess(ResultState resultState) {
                    // The progress HUD is dismissed before the identity check, so it closes even
                    // for a response that is then ignored.
                    kProgressHUD.dismiss();
                    if (meParams == bikePicParams) {
                        PicReturnParams result = gson.fromJson(resultState.getContent(), PicReturnParams.class);
                        UIUtils.Toast(result.getMessage(), false);
                        if (result.getStatus() == 1) {//更新车辆图片成功
                            //遍历本地缓存的车辆列表
                            BikesDevicesReturnParams bikesReturn = PrefUtils.getBikeArray(MeActivity.this);
                            // The loop walks the cached bike list and writes the new picture path
                            // into the first entry whose ID equals bikeId. It saves the list and
                            // returns at that match; if no entry matches, the cache stays
                            // unchanged.
                            for (int i = 0; i < bikesReturn.getResult().size(); i++) {
                                if (bikeId == bikesReturn.getResult().get(i).getID()) {
                                    bikesReturn.getResult().get(i).setBikePic(result.getPath());
                                    PrefUtils.saveBikeArray(MeActivity.this, bikesReturn);
                                    return;
                                }
                            }
                        } else if (result.getStatus() == -1) {//重新登录（登陆过期）
                            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
                            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
                            startActivity(it);
                            MeActivity.this.finish();
                        }
                    }
                }

                @Override
                protected void OnFailure(ResultState resultState) {
                    kProgressHUD.dismiss();
                    if (meParams == bikePicParams) {
                        UIUtils.Toast("数据保存失败，请重试！", false);
                    }
                }
            };
            // The request is posted before the HUD is shown, and each callback dismisses the HUD.
            // Because the HUD is cancellable, the user can close it while the request is still
            // running.
            httpTool.post(bikePicUrl, bikePicParams);
            kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("正在保存数据…")
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }
    }
}
