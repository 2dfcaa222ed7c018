/*
 * Shows the signed-in user's profile and the currently selected bike (name, photo, backup contact,
 * firmware and app version) and handles the actions on that screen. onCreate binds the views,
 * fills them from preferences in initData, then asks the server for the latest firmware version;
 * onClick sends each tap to a popup or to another activity. The server calls share the httpTool
 * field and the meParams field. Each request stores its own params in meParams, and its callbacks
 * act only while meParams still refers to those params, so a newer request makes an older one's
 * responses do nothing. A bike photo is written to a fixed file by sendBitmapToFile and, when
 * asked, uploaded by updateBikePic, which records the returned path in the cached bike list.
 */
package com.ralsaren.smarttaillight.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.AppManager;
import com.ralsaren.smarttaillight.common.HttpTool;
import com.ralsaren.smarttaillight.common.PhotoUtil;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;
import com.ralsaren.smarttaillight.model.BaseReturnParams;
import com.ralsaren.smarttaillight.model.BikesDevicesReturnParams;
import com.ralsaren.smarttaillight.model.FirmwareVersionReturnParams;
import com.ralsaren.smarttaillight.model.PicReturnParams;
import com.ralsaren.smarttaillight.model.UsersReturnParams;
import com.ralsaren.smarttaillight.nrftoolbox.dfu.DfuActivity;
import com.ralsaren.smarttaillight.pop.BikeList;
import com.ralsaren.smarttaillight.pop.BikeName;
import com.ralsaren.smarttaillight.pop.MyAlert2;
import com.ralsaren.smarttaillight.pop.RemoveChange;
import com.ralsaren.smarttaillight.pop.SpareContact;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.RequestParams;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 我
 */

public class MeBakActivity extends AppCompatActivity {

    @BindView(R.id.me_tv_nikename)
    TextView meTvNikename;
    @BindView(R.id.me_tv_phone)
    TextView meTvPhone;
    @BindView(R.id.me_ci_head)
    CircleImageView meCiHead;
    @BindView(R.id.me_btn_bike_list)
    Button meBtnBikeList;
    @BindView(R.id.me_iv_bike_photo)
    CircleImageView meIvBikePhoto;
    @BindView(R.id.me_tv_bike_nike_name)
    TextView meTvBikeNikeName;
    @BindView(R.id.me_tv_spare_contact_nikename)
    TextView meTvSpareContactNikename;
    @BindView(R.id.me_tv_spare_contact_phone)
    TextView meTvSpareContactPhone;
    @BindView(R.id.me_tv_version)
    TextView meTvVersion;
    @BindView(R.id.me_ll_version)
    LinearLayout meLlVersion;
    @BindView(R.id.me_tv_system_version)
    TextView meTvSystemVersion;
    @BindView(R.id.me_iv_new_version)
    ImageView meIvNewVersion;

    /**
     * Loaded from preferences in initData; its nickname, mobile number and avatar fill the header
     * views.
     */
    private UsersReturnParams.UserBean userBean;
    /**
     * The cached bike whose ID matches the stored bikeid. It stays null when no bike matches, and
     * then the contact views and the bike photo are not filled from it.
     */
    private BikesDevicesReturnParams.ResultBean bikeDetail = null;

    private BikeList bikeList;
    private BikeName bikeName;
    private SpareContact spareContact;

    private MyAlert2 myAlertExit; //退出
    private MyAlert2 myAlertRemove;   //解除绑定
    private RemoveChange removeChange;

    private Gson gson;
    private KProgressHUD kProgressHUD;  //loading框
    private RequestParams meParams;
    private HttpTool httpTool;

    /**
     * Read from preferences in initData. removeBind and updateBikePic read it again before
     * sending, so their requests and the cache updates that follow use the stored selection of
     * that moment.
     */
    private int bikeId; //爱车ID
    private int theftModel; //防盗模式
    private String strBikeName;  //爱车昵称
    private String strFwver;  //固件版本

    /**
     * Both are set only by a getversion response with status 1, in the same place that reveals
     * meIvNewVersion; the firmware row acts on them only after that marker has been shown.
     */
    private String strNewVersion;
    private String strFileUrl;

    /**
     * The last cropped bitmap received in onActivityResult.
     */
    private Bitmap imageBitmap;
    /**
     * Passed as both outputX and outputY to the crop activity, asking it for a 300 by 300 square
     * result.
     */
    private final static int ICON_SIZE = 300;// 头像的宽、高
    /**
     * Request codes given to startActivityForResult; onActivityResult matches them to tell the
     * camera, gallery and the two crop results apart.
     */
    private final static int CAMERA_WITH_DATA = 1882;
    private final static int PHOTO_PICKED_WITH_DATA = 1881;
    private final static int CAMERA_CROP_RESULT = 1883;
    private final static int PHOTO_CROP_RESOULT = 1884;
    /**
     * doTakePhoto sets this before starting the camera, and the CAMERA_WITH_DATA result reads it
     * back to crop the same file.
     */
    private File mCurrentPhotoFile; // 照相机拍照得到的图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_bak);
        // Must run before initData, which writes into the bound fields.
        ButterKnife.bind(this);

        AppManager.getInstance().addActivity(this);

        initData();
        // Runs after initData because the request sends the bikeId read there, and its callback
        // compares the reply with the strFwver loaded there.
        GetNewFirmwareVersion();
    }

    private void initData() {
        gson = new Gson();
        kProgressHUD = new KProgressHUD(this);
        // A missing bikeid reads as 0, theftmodel as 1 and bikename as an empty string.
        bikeId = PrefUtils.getInt(UIUtils.getContext(), "bikeid", 0);
        theftModel = PrefUtils.getInt(UIUtils.getContext(), "theftmodel", 1);
        strBikeName = PrefUtils.getString(UIUtils.getContext(), "bikename", "");
        userBean = PrefUtils.getUser(UIUtils.getContext());

        meTvSystemVersion.setText(UIUtils.getVersion());
        // Falls back to "1.0.0" when no firmware version is stored; the update check compares the
        // server version against this value.
        strFwver = PrefUtils.getString(UIUtils.getContext(), "fwver", "1.0.0");  //当前固件版本

        BikesDevicesReturnParams bikesReturn = PrefUtils.getBikeArray(MeBakActivity.this);
        int i;
        // Linear search for the selected bike. When the loop ends, i is the index of the match, or
        // the list size when no ID matches, and that value goes to BikeList as its initial
        // position. For example, a 3-item list with the match at index 1 leaves i at 1; with no
        // match, i is 3.
        for (i = 0; i < bikesReturn.getResult().size(); i++) {
            if (bikeId == bikesReturn.getResult().get(i).getID()) {
                bikeDetail = bikesReturn.getResult().get(i);
                break;
            }
        }

        // The popup calls changeUI with the bike the user picks, and it refreshes every
        // bike-related view from that bike.
        bikeList = new BikeList(MeBakActivity.this, bikesReturn.getResult(), i) {
            @Override
            protected void changeUI(BikesDevicesReturnParams.ResultBean resultBean) {
                meBtnBikeList.setText(resultBean.getBikeName());
                meTvBikeNikeName.setText(resultBean.getBikeName());
                meTvSpareContactNikename.setText(resultBean.getContactNickName());
                // Wraps the phone number in parentheses and then removes an empty pair, so "138"
                // becomes "(138)" while "" gives "()", which is replaced by "".
                meTvSpareContactPhone.setText(("(" + resultBean.getContactPhone() + ")").replace("()", ""));
                meTvVersion.setText(resultBean.getBikeVer());

                // When the chosen bike has a picture URL, Picasso loads it into the photo view,
                // and the view's current bitmap is then saved to the local file with needUpdate
                // false, so nothing is uploaded.
                if (!TextUtils.isEmpty(resultBean.getBikePic())) {
                    Picasso.with(UIUtils.getContext())
                            .load(resultBean.getBikePic())
                            .error(R.drawable.dashboard_bg)
                            .placeholder(R.drawable.dashboard_bg)
                            .into(meIvBikePhoto);

                    Bitmap image = ((BitmapDrawable) meIvBikePhoto
                            .getDrawable()).getBitmap();
                    sendBitmapToFile(image, false);
                } else {
                    // A bike without a picture shows the default background image.
                    meIvBikePhoto.setImageResource(R.drawable.dashboard_bg);
                }
            }
        };

        // Both confirmation popups are MyAlert2 instances; their button taps go to
        // exitItemsOnClick and removeItemsOnClick respectively.
        myAlertExit = new MyAlert2(MeBakActivity.this, exitItemsOnClick, "退出用户", "确定要退出吗？", "确定", "取消");
        myAlertRemove = new MyAlert2(MeBakActivity.this, removeItemsOnClick, "解除绑定", "确定要解除绑定吗？", "确定", "取消");
        // The chooser has two actions. ChangeDevice opens ActiveActivity with the haveNav and
        // changeDevice extras set to true. UnbindDevice only opens the removal confirmation, so
        // the server call waits for a second tap.
        removeChange = new RemoveChange(MeBakActivity.this) {
            @Override
            protected void ChangeDevice() {
                Intent it = new Intent(MeBakActivity.this, ActiveActivity.class);
                it.putExtra("haveNav", true);
                it.putExtra("changeDevice", true);  //更换设备
                startActivity(it);
            }

            @Override
            protected void UnbindDevice() {
                myAlertRemove.showAtLocation(findViewById(R.id.me_ll_title1),
                        Gravity.BOTTOM, 0, 0);
            }
        };

        meTvNikename.setText(userBean.getNickname());
        // An empty mobile number hides the phone view instead of showing a blank line.
        if (userBean.getMobile().isEmpty()) {
            meTvPhone.setVisibility(View.GONE);
        } else {
            meTvPhone.setText(userBean.getMobile());
        }
        meBtnBikeList.setText(strBikeName);
        meTvBikeNikeName.setText(strBikeName);
        // Contact details come only from the matched bike; with no match, these two views keep
        // their layout text.
        if (bikeDetail != null) {
            meTvSpareContactNikename.setText(bikeDetail.getContactNickName());
            meTvSpareContactPhone.setText(("(" + bikeDetail.getContactPhone() + ")").replace("()", ""));
        }
        // Shows the stored firmware version here; the bike's own getBikeVer value is shown only
        // when changeUI runs.
        meTvVersion.setText(strFwver);


        // The avatar is loaded only when the user has one; otherwise the view keeps its layout
        // image.
        if (!TextUtils.isEmpty(userBean.getAvatar())) {
            Picasso.with(UIUtils.getContext())
                    .load(userBean.getAvatar())
                    .error(R.drawable.dashboard_bg)
                    .placeholder(R.drawable.dashboard_bg)
                    .into(meCiHead);
        }

        // Here the bitmap is read in onSuccess, after Picasso has set the loaded image, and it is
        // saved without uploading. onError does nothing, so the error drawable stays on screen.
        if (bikeDetail != null && !TextUtils.isEmpty(bikeDetail.getBikePic())) {
            Picasso.with(UIUtils.getContext())
                    .load(bikeDetail.getBikePic())
                    .error(R.drawable.dashboard_bg)
                    .placeholder(R.drawable.dashboard_bg)
                    .into(meIvBikePhoto, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Bitmap image = ((BitmapDrawable) meIvBikePhoto
                                    .getDrawable()).getBitmap();
                            sendBitmapToFile(image, false);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }

    private void GetNewFirmwareVersion() {
        // A missing expiry time reads as 0, so with no stored time the session counts as expired
        // and the login path below is taken.
        long expireTime = PrefUtils.getLong(UIUtils.getContext(), "expiretime", 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime > expireTime) {
            UIUtils.Toast("登录已过期，请重新登录", false);
            // Clears the stored autologin flag, opens the login screen and closes this one; no
            // request is sent.
            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
            startActivity(it);
            finish();
        } else {
            String strToken = PrefUtils.getString(UIUtils.getContext(), "token", "");

            final RequestParams getVersionParams = new RequestParams();
            getVersionParams.add("action", "getversion");
            getVersionParams.add("token", strToken);
            getVersionParams.add("bikeid", bikeId + "");
            // Marks this request as the current one. The callbacks below compare meParams by
            // reference with their own params and ignore the reply once another request has
            // replaced it.
            meParams = getVersionParams;

            String getVersionUrl = "https://api.example/Api/Sys.ashx";
            httpTool = new HttpTool(UIUtils.getContext()) {
                @Override
                protected void OnSuccess(ResultState resultState) {
                    // Dismisses the shared loading HUD on every reply, before the check for which
                    // request is current.
                    kProgressHUD.dismiss();

                    if (meParams == getVersionParams) {
                        FirmwareVersionReturnParams result = gson.fromJson(resultState.getContent(), FirmwareVersionReturnParams.class);
                        // Status 1 carries the latest version and its file URL. The new-version
                        // marker is shown when that version differs from the stored one as a
                        // string; "1.0.1" against "1.0.0" shows it, and an equal string leaves it
                        // hidden.
                        if (result.getStatus() == 1) {
                            strNewVersion = result.getVersion();
                            strFileUrl = result.getFile();
                            if (!strNewVersion.equals(strFwver)) {
                                meIvNewVersion.setVisibility(View.VISIBLE);
                            }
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

                    // The failure toast appears only while this is still the current request.
                    if (meParams == getVersionParams) {
                        UIUtils.Toast("加载固件版本信息失败！", false);
                    }
                }
            };
            httpTool.post(getVersionUrl, getVersionParams);
        }
    }

    @OnClick({R.id.me_iv_back, R.id.me_btn_exit, R.id.me_ci_head, R.id.me_btn_bike_list, R.id.me_ll_bike_photo, R.id.me_ll_bike_nike_name, R.id.me_ll_spare_contact, R.id.me_ll_version, R.id.me_ll_alltatate, R.id.me_ll_system_version, R.id.me_btn_remove_bind})
    public void onClick(View view) {
        // Every bound click target arrives here, and the view id chooses the action. Each popup is
        // anchored at the bottom of me_ll_title1.
        switch (view.getId()) {
            case R.id.me_iv_back:
                finish();
                break;
            case R.id.me_btn_exit:
                myAlertExit.showAtLocation(findViewById(R.id.me_ll_title1),
                        Gravity.BOTTOM, 0, 0);
                break;
            case R.id.me_btn_bike_list:
                bikeList.showAtLocation(findViewById(R.id.me_ll_title1),
                        Gravity.BOTTOM, 0, 0);
                break;
            case R.id.me_ll_bike_photo:
                // The picker returns file paths, and only the first one is used. Its file is
                // decoded from disk, saved to the temp file and uploaded with needUpdate true, and
                // then shown in the photo view.
                AndroidImagePicker.getInstance().pickSingle(MeBakActivity.this, true, new AndroidImagePicker.OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(List<ImageItem> items) {
                        if (items != null && items.size() > 0) {
                            // 获取相册的图片的bitmap
                            Bitmap bmp = getLoacalBitmap(items.get(0).path);
                            // getLoacalBitmap returns null when the file cannot be read, and in
                            // that case nothing is saved, uploaded or shown.
                            if (bmp != null) {
                                sendBitmapToFile(bmp, true);
                                meIvBikePhoto.setImageBitmap(bmp);
                            }
                        }
                    }
                });
                break;
            case R.id.me_ll_bike_nike_name:
                // A new BikeName popup is built on each tap, seeded with the name now on screen.
                // Its changeMainUi callback writes the edited name into both the list button and
                // the name row.
                bikeName = new BikeName(MeBakActivity.this, meTvBikeNikeName.getText().toString()) {
                    @Override
                    protected void changeMainUi(String strEtName) {
                        meBtnBikeList.setText(strEtName);
                        meTvBikeNikeName.setText(strEtName);
                    }
                };
                bikeName.showAtLocation(findViewById(R.id.me_ll_title1),
                        Gravity.BOTTOM, 0, 0);
                break;
            case R.id.me_ll_spare_contact:
                // The shown phone number has its parentheses stripped before it seeds the popup,
                // which reverses the wrapping done in changeMainUi; for example "(138)" is passed
                // as "138".
                spareContact = new SpareContact(MeBakActivity.this, meTvSpareContactNikename.getText().toString(), meTvSpareContactPhone.getText().toString().replace("(", "").replace(")", ""), 1, 0) {
                    @Override
                    protected void changeMainUi(String strEtName, String strEtPhone) {
                        meTvSpareContactNikename.setText(strEtName);
                        meTvSpareContactPhone.setText(("(" + strEtPhone + ")").replace("()", ""));
                    }
                };
                spareContact.showAtLocation(findViewById(R.id.me_ll_title1),
                        Gravity.BOTTOM, 0, 0);
                break;
            case R.id.me_ll_version:
                // The firmware row does nothing unless the new-version marker is visible and a
                // version string is present. It then requires a connected device on
                // MainActivity.instance before it starts DfuActivity with the version and the file
                // URL.
                if (meIvNewVersion.getVisibility() == View.GONE || strNewVersion.isEmpty()) {
                    return;
                } else {
                    if (MainActivity.instance.mDevice == null) {
                        UIUtils.Toast("请先与您的爱车连接！", false);
                    } else {
                        Intent dfuIt = new Intent(MeBakActivity.this, DfuActivity.class);
                        dfuIt.putExtra("version", strNewVersion);
                        dfuIt.putExtra("fileurl", strFileUrl);
                        startActivity(dfuIt);
                    }
                }
                break;
            case R.id.me_ll_alltatate:
                Intent asIt = new Intent(MeBakActivity.this, AllStateActivity.class);
                startActivity(asIt);
                break;
            case R.id.me_btn_remove_bind:
                // Opens the chooser between changing and unbinding the device; the unbind itself
                // still needs a confirmation in myAlertRemove.
                removeChange.showAtLocation(findViewById(R.id.me_ll_title1),
                        Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * Any button closes the popup first. Only the allow button logs out: it clears autologin,
     * opens the login screen and finishes both MainActivity and this activity.
     */
    private View.OnClickListener exitItemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            myAlertExit.dismiss();
            switch (v.getId()) {
                case R.id.pop_alert2_btn_allow:
                    PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
                    Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
                    startActivity(it);
                    MainActivity.instance.finish();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the allow button calls removeBind; any other button just closes the confirmation.
     */
    private View.OnClickListener removeItemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            myAlertRemove.dismiss();
            switch (v.getId()) {
                case R.id.pop_alert2_btn_allow:
                    removeBind();
                    break;
                default:
                    break;
            }
        }
    };

    private void removeBind() {
        // The same expiry check as GetNewFirmwareVersion: an expired or missing time sends the
        // user to login without calling the server.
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
            // Read again so that the request and the cache cleanup in the success handler both use
            // the bikeid stored right now.
            bikeId = PrefUtils.getInt(UIUtils.getContext(), "bikeid", 0);

            final RequestParams unbindParams = new RequestParams();
            unbindParams.add("action", "unbind");
            unbindParams.add("token", strToken);
            unbindParams.add("bikeid", bikeId + "");
            meParams = unbindParams;

            String unbindUrl = "https://api.example/Api/Bikes.ashx";
            httpTool = new HttpTool(UIUtils.getContext()) {
                @Override
                protected void OnSuccess(ResultState resultState) {
                    kProgressHUD.dismiss();

                    if (meParams == unbindParams) {
                        BaseReturnParams result = gson.fromJson(resultState.getContent(), BaseReturnParams.class);
                        // The server message is shown whatever the status is.
                        UIUtils.Toast(result.getMessage(), false);

                        // On status 1 the local cache is changed to match the server. The user's
                        // bike count drops by one, the bike is removed from the saved array, the
                        // selected-bike preferences return to their defaults (bikeid 0, theftmodel
                        // 1, empty name), devidwakeup is reset to 0, and the screen closes.
                        if (result.getStatus() == 1) {
                            UsersReturnParams.UserBean userBean = PrefUtils.getUser(UIUtils.getContext());
                            userBean.setBikecount(userBean.getBikecount() - 1); //解除绑定爱车减1辆
                            PrefUtils.saveUser(UIUtils.getContext(), userBean);

                            BikesDevicesReturnParams bikesReturn = PrefUtils.getBikeArray(MeBakActivity.this);
                            // The remove is followed at once by break, so the loop never visits
                            // the indices that shifted after the removal, and the array is saved
                            // once.
                            for (int i = 0; i < bikesReturn.getResult().size(); i++) {
                                if (bikeId == bikesReturn.getResult().get(i).getID()) {
                                    bikesReturn.getResult().remove(i);
                                    PrefUtils.saveBikeArray(MeBakActivity.this, bikesReturn);
                                    break;
                                }
                            }

                            PrefUtils.setInt(UIUtils.getContext(), "bikeid", 0);
                            PrefUtils.setInt(UIUtils.getContext(), "theftmodel", 1);
                            PrefUtils.setString(UIUtils.getContext(), "bikename", "");

                            PrefUtils.setInt(UIUtils.getContext(), "devidwakeup", 0);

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
                protected void OnFailure(ResultState resultState) {
                    kProgressHUD.dismiss();

                    // Failures are reported only while the unbind is still the current request.
                    if (meParams == unbindParams) {
                        UIUtils.Toast("数据保存失败，请重试！", false);
                    }
                }
            };
            // The HUD is shown after the request is posted. It can be cancelled, which hides it
            // while the request goes on; either callback dismisses it when a reply arrives.
            httpTool.post(unbindUrl, unbindParams);

            //显示
            kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("正在保存数据…")
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }
    }


    /**
     * Creates DCIM/Photo on external storage if needed, picks a file name from
     * PhotoUtil.getRandomFileName and asks the camera to save into that file. The result arrives
     * in onActivityResult as CAMERA_WITH_DATA.
     */
    protected void doTakePhoto() {
        try {
            File photoDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Photo");
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }
            mCurrentPhotoFile = new File(photoDir, PhotoUtil.getRandomFileName());
            Intent intent = getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG)
                    .show();
        }
    }

    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // With EXTRA_OUTPUT the camera writes the captured image to the given file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * Scans the captured file into the media store and then passes its file Uri to the crop
     * activity. Any exception, not only a missing activity, ends in the toast.
     */
    protected void doCropPhoto(File f) {
        try {
            MediaScannerConnection.scanFile(this, new String[]{f.getAbsolutePath()}, new String[]{null}, null);
            Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, CAMERA_CROP_RESULT);
        } catch (Exception e) {
            Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks for a 1:1 crop scaled to ICON_SIZE square. With return-data set, the cropped bitmap
     * comes back in the result Intent's "data" extra.
     */
    public static Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", ICON_SIZE);
        intent.putExtra("outputY", ICON_SIZE);
        intent.putExtra("return-data", true);
        return intent;
    }

    protected void doPickPhotoFromGallery() {
        try {
            // Launch picker to choose photo
            Intent intent = getPhotoPickIntent();
            // The gallery returns the content Uri of the chosen image as PHOTO_PICKED_WITH_DATA.
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG)
                    .show();
        }
    }

    public static Intent getPhotoPickIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * The same crop settings as getCropImageIntent, but this crop is started here with
     * PHOTO_CROP_RESOULT, so gallery crops and camera crops arrive under different codes.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", ICON_SIZE);
        intent.putExtra("outputY", ICON_SIZE);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_CROP_RESOULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancel, are ignored. The gallery and camera
        // results each lead to a crop step, and both crop results show the returned bitmap and
        // save and upload it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA:
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                    break;
                case CAMERA_WITH_DATA:
                    doCropPhoto(mCurrentPhotoFile);
                    break;
                case CAMERA_CROP_RESULT:
                    // The camera crop reads the "data" extra directly, while the gallery crop
                    // below first checks that the extras exist.
                    imageBitmap = data.getParcelableExtra("data");
                    meIvBikePhoto.setImageBitmap(imageBitmap);
                    sendBitmapToFile(imageBitmap, true);
                    break;
                case PHOTO_CROP_RESOULT:
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        imageBitmap = extras.getParcelable("data");
                        sendBitmapToFile(imageBitmap, true);
                        meIvBikePhoto.setImageBitmap(imageBitmap);
                    }
                    break;
            }
        }
    }

    /**
     * 发送图形给文件
     */
    public void sendBitmapToFile(Bitmap bmp, boolean needUpdate) {

        // Always writes to the same tempbike.png in a fixed folder on external storage, so each
        // call overwrites the image from the previous call.
        File appDir = new File(Environment.getExternalStorageDirectory(),
                File.separator + "Dline" + File.separator + "MoveHappy");

        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = "tempbike.png";
        File file = new File(appDir, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The bitmap is compressed as JPEG at quality 100 into that file.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Images chosen by the user pass true and are uploaded; images loaded from the server pass
        // false and are only saved.
        if (needUpdate) {
            updateBikePic(file);
        }
    }

    /**
     * Returns null when the file cannot be opened (the exception is logged) or when BitmapFactory
     * cannot decode it, so callers must check the result.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 更新爱车图片
     */
    private void updateBikePic(File file) {
        // The same expiry check as the other requests: an expired session goes to login, and
        // nothing is uploaded.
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
            // Read again so that the upload and the cache update on success refer to the bike
            // stored now.
            bikeId = PrefUtils.getInt(UIUtils.getContext(), "bikeid", 0);

            final RequestParams bikePicParams = new RequestParams();
            bikePicParams.add("action", "updatebikepic");
            bikePicParams.add("token", strToken);
            bikePicParams.add("bikeid", bikeId + "");
            // The file is attached under "pfile". If it is missing, the exception is logged and
            // the request is sent without it.
            try {
                bikePicParams.put("pfile", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Marks the upload as the current request, so replies to an earlier request started
            // from this screen are ignored.
            meParams = bikePicParams;
            String bikePicUrl = "https://api.example/Api/Bikes.ashx";
            httpTool = new HttpTool(UIUtils.getContext()) {
                @Override
                protected void OnSuccess(ResultState resultState) {
                    kProgressHUD.dismiss();

                    if (meParams == bikePicParams) {
                        PicReturnParams result = gson.fromJson(resultState.getContent(), PicReturnParams.class);
                        UIUtils.Toast(result.getMessage(), false);
                        // On status 1 the server returns the stored path, which is written into
                        // the matching cached bike and saved, so the cached bike list holds the
                        // new picture path. Status -1 clears autologin and returns to the login
                        // screen.
                        if (result.getStatus() == 1) {

                            BikesDevicesReturnParams bikesReturn = PrefUtils.getBikeArray(MeBakActivity.this);
                            for (int i = 0; i < bikesReturn.getResult().size(); i++) {
                                if (bikeId == bikesReturn.getResult().get(i).getID()) {
                                    bikesReturn.getResult().get(i).setBikePic(result.getPath());
                                    PrefUtils.saveBikeArray(MeBakActivity.this, bikesReturn);
                                    break;
                                }
                            }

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

                    // The failure toast appears only while the upload is still the current
                    // request.
                    if (meParams == bikePicParams) {
                        UIUtils.Toast("数据保存失败，请重试！", false);
                    }
                }
            };
            // The same cancellable HUD as in removeBind is shown after posting and is dismissed by
            // whichever callback runs.
            httpTool.post(bikePicUrl, bikePicParams);

            //显示
            kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("正在保存数据…")
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }
    }

}
