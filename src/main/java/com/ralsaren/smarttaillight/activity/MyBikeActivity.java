/*
 * Screen for the currently selected bike: it shows the bike's name, photo, main contact and
 * firmware version from preferences, then fetches the newest firmware version and the bike's
 * contacts from the server. It also lets the user switch bikes, rename the bike, edit contacts,
 * replace the photo, start a firmware update, open the full state screen, or unbind the bike.
 * onCreate binds the views, fills them in initData and starts GetNewFirmwareVersion, whose current
 * response then calls GetBikeContacts, so the two requests run one after the other. Each of the
 * four request methods first checks the stored expiry time and sends the user to login when it has
 * passed. All requests share the httpTool and mybikeParams fields, and every success callback acts
 * only while mybikeParams still holds its own parameter object.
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
import com.ralsaren.smarttaillight.model.BikeContactsReturnParams;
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

public class MyBikeActivity extends AppCompatActivity {

    /**
     * Popup listing the cached bikes; its changeUI override refreshes this screen when the user
     * picks another bike.
     */
    private BikeList bikeList;
    /**
     * Parameters of the latest request sent; callbacks compare this field with their own parameter
     * object by identity to tell whether their request is still the current one.
     */
    private RequestParams mybikeParams;
    /**
     * Replaced by a new HttpTool on every request, so only the latest instance is held here.
     */
    private HttpTool httpTool;
    /**
     * Confirmation popup whose allow button runs the logout steps in exitItemsOnClick.
     */
    private MyAlert2 myAlertExit;
    /**
     * Confirmation popup opened from RemoveChange.UnbindDevice; its allow button runs removeBind
     * through removeItemsOnClick.
     */
    private MyAlert2 myAlertRemove;
    private Gson gson;
    private Bitmap imageBitmap;
    private UsersReturnParams.UserBean userBean;
    /**
     * Selected bike id read from the preferences key bikeid, 0 when none is stored; it is sent as
     * bikeid in every request.
     */
    private int bikeId;
    private int theftModel;
    private String strBikeName;
    private String strFwver;
    /**
     * Set only by a status 1 getversion response; the version row passes it to DfuActivity
     * together with strFileUrl.
     */
    private String strNewVersion;
    private String strFileUrl;
    private RemoveChange removeChange;
    /**
     * Ids of the type 1 and type 2 entries in the contacts response; both stay 0 until that
     * response arrives and are handed to SpareContact when a contact is edited.
     */
    private int mainContactId;
    private int secondaryContactId;
    private BikeName bikeName;
    private SpareContact spareContact;
    private KProgressHUD kProgressHUD;
    /**
     * Target file for the camera capture: doTakePhoto sets it and onActivityResult reads it back
     * for CAMERA_WITH_DATA, so it must keep its value between the two calls.
     */
    private File mCurrentPhotoFile;
    /**
     * The cached bike entry whose ID equals bikeId, or null when no entry matches.
     */
    private BikesDevicesReturnParams.ResultBean bikeDetail;
    @BindView(R.id.mybike_iv_bike_photo)
    CircleImageView mybikeIvBikePhoto;
    @BindView(R.id.mybike_tv_bike_nike_name)
    TextView mybikeTvBikeNikeName;
    @BindView(R.id.mybike_tv_spare_contact_nikename)
    TextView mybikeTvSpareContactNikename;
    @BindView(R.id.mybike_tv_spare_contact_phone)
    TextView mybikeTvSpareContactPhone;
    @BindView(R.id.mybike_tv_secondary_contact_nikename)
    TextView mybikeTvSecondaryContactNikename;
    @BindView(R.id.mybike_tv_secondary_contact_phone)
    TextView mybikeTvSecondaryContactPhone;
    @BindView(R.id.mybike_tv_version)
    TextView mybikeTvVersion;
    @BindView(R.id.mybike_ll_version)
    LinearLayout mybikeLlVersion;
    @BindView(R.id.mybike_iv_new_version)
    ImageView mybikeIvNewVersion;
    @BindView(R.id.mybike_tv_allstate)
    TextView mybikeTvAllstate;
    @BindView(R.id.mybike_ll_alltatate)
    LinearLayout mybikeLlAlltatate;
    @BindView(R.id.mybike_btn_remove_bind)
    Button mybikeBtnRemoveBind;
    @BindView(R.id.mybike_ll_spare_contact)
    LinearLayout mybikeLlSpareContact;
    @BindView(R.id.mybike_ll_secondary_contact)
    LinearLayout mybikeLlSecondaryContact;
    @BindView(R.id.mybike_btn_bike_list)
    Button mybikeBtnBikeList;
    /**
     * Request codes that onActivityResult switches on; each code is distinct, so the camera,
     * gallery and two crop results reach separate branches.
     */
    private final static int CAMERA_WITH_DATA = 1882;
    private final static int PHOTO_PICKED_WITH_DATA = 1881;
    private final static int CAMERA_CROP_RESULT = 1883;
    private final static int PHOTO_CROP_RESOULT = 1884;

    /**
     * Used as both outputX and outputY with a 1:1 aspect, so every crop comes back square, 300 by
     * 300 pixels.
     */
    private final static int ICON_SIZE = 300;//头像上传前裁剪大小

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybike);
        // Views must be bound before initData runs, because initData writes into them at once.
        ButterKnife.bind(this);
        AppManager.getInstance().addActivity(this);
        initData();
        // Starts the request chain; the contacts are loaded only after the version response has
        // been handled.
        GetNewFirmwareVersion();
    }

    private void initData() {
        gson = new Gson();
        kProgressHUD = new KProgressHUD(this);
        // Defaults apply when nothing was saved: bikeid 0, theftmodel 1, an empty bikename and
        // fwver 1.0.0.
        bikeId = PrefUtils.getInt(UIUtils.getContext(), "bikeid", 0);
        theftModel = PrefUtils.getInt(UIUtils.getContext(), "theftmodel", 1);
        strBikeName = PrefUtils.getString(UIUtils.getContext(), "bikename", "");
        userBean = PrefUtils.getUser(UIUtils.getContext());
        strFwver = PrefUtils.getString(UIUtils.getContext(), "fwver", "1.0.0");
        BikesDevicesReturnParams bikesReturn = PrefUtils.getBikeArray(this);
        // i is declared outside the loop because it becomes the selected index passed to BikeList,
        // and when no bike matches it ends equal to the list size. For example, ids [5, 9] with
        // bikeId 9 give i = 1 and set bikeDetail, while bikeId 7 gives i = 2 and leaves bikeDetail
        // null.
        int i;
        for (i = 0; i < bikesReturn.getResult().size(); i++) {
            if (bikeId == bikesReturn.getResult().get(i).getID()) {
                bikeDetail = bikesReturn.getResult().get(i);
                break;
            }
        }
        // BikeList calls changeUI with the chosen bike, and the override refreshes the name, main
        // contact, version and photo from that entry.
        bikeList = new BikeList(this, bikesReturn.getResult(), i) {
            @Override
            protected void changeUI(BikesDevicesReturnParams.ResultBean resultBean) {
                mybikeBtnBikeList.setText(resultBean.getBikeName());
                mybikeTvBikeNikeName.setText(resultBean.getBikeName());
                mybikeTvSpareContactNikename.setText(resultBean.getContactNickName());
                // Wrapping the phone in parentheses and then removing "()" formats it for display:
                // "138" becomes "(138)", while an empty phone stays an empty string.
                mybikeTvSpareContactPhone.setText(("(" + resultBean.getContactPhone() + ")").replace("()", ""));
                mybikeTvVersion.setText(resultBean.getBikeVer());
                if (!TextUtils.isEmpty(resultBean.getBikePic())) {
                    Picasso.with(UIUtils.getContext()).load(resultBean.getBikePic()).error(R.drawable.dashboard_bg)
                            .placeholder(R.drawable.dashboard_bg).into(mybikeIvBikePhoto);
                    // Copies whatever bitmap the photo view currently holds into the temp file,
                    // and needUpdate false keeps it from being uploaded again.
                    Bitmap image = ((BitmapDrawable) mybikeIvBikePhoto.getDrawable()).getBitmap();
                    sendBitmapToFile(image, false);
                } else {
                    mybikeIvBikePhoto.setImageResource(R.drawable.dashboard_bg);
                }
            }
        };
        // Both popups take a title, a message and the texts of the allow and cancel buttons, and
        // share the same click-routing pattern.
        myAlertExit = new MyAlert2(MyBikeActivity.this, exitItemsOnClick, "退出用户", "确定要退出吗？", "确定", "取消");
        myAlertRemove = new MyAlert2(MyBikeActivity.this, removeItemsOnClick, "解除绑定", "确定要解除绑定吗？", "确定", "取消");
        // RemoveChange offers two actions: changing the device opens ActiveActivity with the
        // haveNav and changeDevice flags, and unbinding only shows the confirmation popup.
        removeChange = new RemoveChange(this) {
            @Override
            protected void ChangeDevice() {
                Intent it = new Intent(MyBikeActivity.this, ActiveActivity.class);
                it.putExtra("haveNav", true);
                it.putExtra("changeDevice", true);
                MyBikeActivity.this.startActivity(it);
            }

            @Override
            protected void UnbindDevice() {
                myAlertRemove.showAtLocation(MyBikeActivity.this.findViewById(R.id.mybike_btn_remove_bind), Gravity.BOTTOM, 0, 0);
            }
        };
        // The initial values come from preferences and the cached bike entry; the secondary
        // contact row stays empty here and is filled only by the contacts response.
        mybikeBtnBikeList.setText(strBikeName);
        mybikeTvBikeNikeName.setText(strBikeName);
        if (bikeDetail != null) {
            mybikeTvSpareContactNikename.setText(bikeDetail.getContactNickName());
            mybikeTvSpareContactPhone.setText(("(" + bikeDetail.getContactPhone() + ")").replace("()", ""));
        }
        // Shows the stored firmware version, which is the same strFwver that GetNewFirmwareVersion
        // compares with the server version.
        mybikeTvVersion.setText(strFwver);
        if (bikeDetail != null && !TextUtils.isEmpty(bikeDetail.getBikePic())) {
            Picasso.with(UIUtils.getContext()).load(bikeDetail.getBikePic()).error(R.drawable.dashboard_bg)
                    .placeholder(R.drawable.dashboard_bg).into(mybikeIvBikePhoto, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    Bitmap image = ((BitmapDrawable) mybikeIvBikePhoto.getDrawable()).getBitmap();
                    sendBitmapToFile(image, false);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Posts action getversion for bikeId to the system endpoint. On status 1 it stores the new
     * version and file url and shows the new-version marker when the version differs from
     * strFwver; on -1 it forces a new login, and any other status changes nothing. Whenever the
     * response is still current, GetBikeContacts is called next.
     */
    private void GetNewFirmwareVersion() {
        long expireTime = PrefUtils.getLong(UIUtils.getContext(), "expiretime", 0);
        long currentTime = System.currentTimeMillis();
        // expiretime is a millisecond timestamp compared with System.currentTimeMillis; when
        // nothing is stored it is 0, so the login always counts as expired.
        if (currentTime > expireTime) {
            UIUtils.Toast("登录已过期，请重新登录", false);
            // Clears autologin, opens the login screen and finishes both MeActivity's current
            // instance and this screen.
            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
            startActivity(it);
            MeActivity.instance.finish();
            finish();
        } else {
            String strToken = PrefUtils.getString(UIUtils.getContext(), "token", "");
            final RequestParams getVersionParams = new RequestParams();
            getVersionParams.add("action", "getversion");
            getVersionParams.add("token", strToken);
            getVersionParams.add("bikeid", bikeId + "");
            // Storing these parameters marks this request as the current one, and any request
            // started later takes that place.
            mybikeParams = getVersionParams;
            String getVersionUrl = "https://api.example/Api/Sys.ashx";
            httpTool = new HttpTool(UIUtils.getContext()) {
                @Override
                protected void OnSuccess(ResultState resultState) {
                    // The progress dialog is dismissed even when the response is stale.
                    kProgressHUD.dismiss();
                    if (mybikeParams == getVersionParams) {
                        FirmwareVersionReturnParams result = gson.fromJson(resultState.getContent(), FirmwareVersionReturnParams.class);
                        if (result.getStatus() == 1) {
                            strNewVersion = result.getVersion();
                            strFileUrl = result.getFile();
                            // Any difference counts as a new version, so a server value of 1.0.2
                            // against a stored 1.0.0 shows the marker, and equal strings leave its
                            // visibility unchanged.
                            if (!strNewVersion.equals(strFwver)) {
                                mybikeIvNewVersion.setVisibility(View.VISIBLE);
                            }
                        } else if (result.getStatus() == -1) {
                            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
                            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
                            startActivity(it);
                            MeActivity.instance.finish();
                            finish();
                        }
                        // Runs after both status branches and after any other status, so the
                        // contacts request follows every current version response, including one
                        // that has already started the login screen.
                        GetBikeContacts();
                    }
                }

                @Override
                protected void OnFailure(ResultState resultState) {
                    kProgressHUD.dismiss();
                    // A stale failure is ignored; only the current request shows the error toast.
                    if (mybikeParams == getVersionParams) {
                        UIUtils.Toast("加载固件版本信息失败！", false);
                    }
                }
            };
            httpTool.post(getVersionUrl, getVersionParams);
        }
    }

    /**
     * Posts action getbikecontacts for bikeId. On status 1 it records the type 1 entry's id as
     * mainContactId and fills the secondary contact row from the type 2 entry; on -1 it forces a
     * new login.
     */
    private void GetBikeContacts() {
        long expireTime = PrefUtils.getLong(UIUtils.getContext(), "expiretime", 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime > expireTime) {
            UIUtils.Toast("登录已过期，请重新登录", false);
            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
            startActivity(it);
            MeActivity.instance.finish();
            finish();
        } else {
            String strToken = PrefUtils.getString(UIUtils.getContext(), "token", "");
            final RequestParams getContactsParams = new RequestParams();
            getContactsParams.add("action", "getbikecontacts");
            getContactsParams.add("token", strToken);
            getContactsParams.add("bikeid", bikeId + "");
            mybikeParams = getContactsParams;
            String getContactsUrl = "https://api.example/Api/Bikes.ashx";
            httpTool = new HttpTool(UIUtils.getContext()) {
                @Override
                protected void OnSuccess(ResultState resultState) {
                    kProgressHUD.dismiss();
                    if (mybikeParams == getContactsParams) {
                        BikeContactsReturnParams result = gson.fromJson(resultState.getContent(), BikeContactsReturnParams.class);
                        if (result.getStatus() == 1) {
                            List<BikeContactsReturnParams.ResultBean> resultBeanList = result.getResult();
                            // Every entry is checked against both types, so if several entries
                            // share a type, the last one wins.
                            for (int i = 0; i < resultBeanList.size(); i++) {
                                // Type 1 supplies only the id, because the main contact's name and
                                // phone were already shown from the cached bike entry.
                                if (resultBeanList.get(i).getTyp() == 1) {
                                    mainContactId = resultBeanList.get(i).getId();
                                }
                                if (resultBeanList.get(i).getTyp() == 2) {
                                    secondaryContactId = resultBeanList.get(i).getId();
                                    mybikeTvSecondaryContactNikename.setText(resultBeanList.get(i).getNickname());
                                    mybikeTvSecondaryContactPhone.setText(("(" + resultBeanList.get(i).getPhone() + ")").replace("()", ""));
                                }
                            }
                        } else if (result.getStatus() == -1) {
                            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
                            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
                            startActivity(it);
                            MeActivity.instance.finish();
                            finish();
                        }

                    }
                }

                // This failure handler does not compare mybikeParams, so it acts even when a later
                // request is current; disabling both contact rows stops their edit popups from
                // opening.
                @Override
                protected void OnFailure(ResultState resultState) {
                    kProgressHUD.dismiss();
                    UIUtils.Toast("加载车辆联络人信息失败！", false);
                    mybikeLlSpareContact.setEnabled(false);
                    mybikeLlSecondaryContact.setEnabled(false);
                }
            };
            httpTool.post(getContactsUrl, getContactsParams);
        }
    }

    /**
     * One handler serves all nine clickable views and tells them apart by view id.
     */
    @OnClick({R.id.mybike_iv_back, R.id.mybike_btn_bike_list, R.id.mybike_ll_bike_photo,
            R.id.mybike_ll_bike_nike_name, R.id.mybike_ll_spare_contact, R.id.mybike_ll_secondary_contact,
            R.id.mybike_ll_version, R.id.mybike_ll_alltatate, R.id.mybike_btn_remove_bind})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mybike_iv_back:
                finish();
                break;
            case R.id.mybike_btn_bike_list:
                // Every popup on this screen is anchored to the remove button at the bottom of the
                // screen.
                bikeList.showAtLocation(findViewById(R.id.mybike_btn_remove_bind), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.mybike_ll_bike_photo:
                // The first picked image is decoded, written to the temp file and uploaded through
                // sendBitmapToFile with needUpdate true, then shown; an unreadable file decodes to
                // null and is skipped.
                AndroidImagePicker.getInstance().pickSingle(this, true, new AndroidImagePicker.OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(List<ImageItem> items) {
                        if (items != null && items.size() > 0) {
                            Bitmap bmp = getLoacalBitmap(items.get(0).path);
                            if (bmp != null) {
                                sendBitmapToFile(bmp, true);
                                mybikeIvBikePhoto.setImageBitmap(bmp);
                            }
                        }
                    }
                });
                break;
            case R.id.mybike_ll_bike_nike_name:
                // The popup starts with the current name, and on save it writes the new name to
                // both the bike list button and the name row.
                bikeName = new BikeName(this, mybikeTvBikeNikeName.getText().toString()) {
                    @Override
                    protected void changeMainUi(String strEtName) {
                        mybikeBtnBikeList.setText(strEtName);
                        mybikeTvBikeNikeName.setText(strEtName);
                    }
                };
                bikeName.showAtLocation(findViewById(R.id.mybike_btn_remove_bind), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.mybike_ll_spare_contact:
                // The phone text loses its display parentheses before it is edited, and type 1
                // with mainContactId is passed along with the name and phone.
                spareContact = new SpareContact(this, mybikeTvSpareContactNikename.getText().toString(),
                        mybikeTvSpareContactPhone.getText().toString().replace("(", "").replace(")", ""),
                        1, mainContactId) {
                    @Override
                    protected void changeMainUi(String strEtName, String strEtPhone) {
                        mybikeTvSpareContactNikename.setText(strEtName);
                        mybikeTvSpareContactPhone.setText(("(" + strEtPhone + ")").replace("()", ""));
                    }
                };
                spareContact.showAtLocation(findViewById(R.id.mybike_btn_remove_bind), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.mybike_ll_secondary_contact:
                String strSecondaryContactNikename = mybikeTvSecondaryContactNikename.getText().toString();
                boolean isAdd;
                // An empty secondary name means no type 2 contact was loaded, so isAdd is true for
                // the popup.
                if (TextUtils.isEmpty(strSecondaryContactNikename)) {
                    isAdd = true;
                } else {
                    isAdd = false;
                }
                spareContact = new SpareContact(this, strSecondaryContactNikename,
                        mybikeTvSecondaryContactPhone.getText().toString().replace("(", "").replace(")", ""),
                        "备用联系人", null, 2, secondaryContactId, isAdd, true) {
                    @Override
                    protected void changeMainUi(String strEtName, String strEtPhone) {
                        mybikeTvSecondaryContactNikename.setText(strEtName);
                        mybikeTvSecondaryContactPhone.setText(("(" + strEtPhone + ")").replace("()", ""));
                    }
                };
                spareContact.showAtLocation(findViewById(R.id.mybike_btn_remove_bind), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.mybike_ll_version:
                // The click does nothing while the new-version marker is GONE.
                if (mybikeIvNewVersion.getVisibility() == View.GONE || strNewVersion.isEmpty()) {
                    return;
                } else {
                    // A firmware update needs the device held by MainActivity's instance; without
                    // it only a toast is shown.
                    if (MainActivity.instance.mDevice == null) {
                        UIUtils.Toast("请先与您的爱车连接！", false);
                        break;
                    }
                    // DfuActivity receives the version and download url taken from the getversion
                    // response.
                    Intent dfuIt = new Intent(MyBikeActivity.this, DfuActivity.class);
                    dfuIt.putExtra("version", strNewVersion);
                    dfuIt.putExtra("fileurl", strFileUrl);
                    startActivity(dfuIt);
                }
                break;
            case R.id.mybike_ll_alltatate:
                // The full state screen also needs a connected device and only shows a toast
                // without one.
                if (MainActivity.instance.mDevice == null) {
                    UIUtils.Toast("请先与您的爱车连接！", false);
                    break;
                }
                Intent asIt = new Intent(MyBikeActivity.this, AllStateActivity.class);
                startActivity(asIt);
                break;
            case R.id.mybike_btn_remove_bind:
                // Shows the change or unbind choice; the unbind itself waits for confirmation in
                // myAlertRemove.
                removeChange.showAtLocation(findViewById(R.id.mybike_btn_remove_bind), Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Any button dismisses the popup; only the allow button logs out, opening the login screen and
     * finishing MainActivity's and MeActivity's current instances and this screen.
     */
    private View.OnClickListener exitItemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            myAlertExit.dismiss();
            switch (v.getId()) {
                case R.id.pop_alert2_btn_allow:
                    //将自动登录字段改为false
                    PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
                    //跳转到登录页面
                    Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
                    startActivity(it);
                    MainActivity.instance.finish();
                    MeActivity.instance.finish();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Any other button only closes the popup; the allow button runs removeBind.
     */
    private View.OnClickListener removeItemsOnClick = new View.OnClickListener() {
        @Override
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

    /**
     * Posts action unbind for the bike id read again from preferences. On status 1 it lowers the
     * cached user's bike count by one, removes the bike from the cached list, resets bikeid to 0,
     * theftmodel to 1, bikename to empty and devidwakeup to 0, and closes MeActivity and this
     * screen. On -1 it forces a new login, and the server message is toasted for every current
     * response.
     */
    private void removeBind() {
        long expireTime = PrefUtils.getLong(UIUtils.getContext(), "expiretime", 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime > expireTime) {
            UIUtils.Toast("登录已过期，请重新登录", false);
            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
            startActivity(it);
            MeActivity.instance.finish();
            finish();
        } else {
            String strToken = PrefUtils.getString(UIUtils.getContext(), "token", "");
            // Reads bikeid again from preferences rather than using the value loaded in initData.
            bikeId = PrefUtils.getInt(UIUtils.getContext(), "bikeid", 0);
            final RequestParams unbindParams = new RequestParams();
            unbindParams.add("action", "unbind");
            unbindParams.add("token", strToken);
            unbindParams.add("bikeid", bikeId + "");
            mybikeParams = unbindParams;
            String unbindUrl = "https://api.example/Api/Bikes.ashx";
            httpTool = new HttpTool(UIUtils.getContext()) {
                @Override
                protected void OnSuccess(ResultState resultState) {
                    kProgressHUD.dismiss();
                    if (mybikeParams == unbindParams) {
                        BaseReturnParams result = gson.fromJson(resultState.getContent(), BaseReturnParams.class);
                        UIUtils.Toast(result.getMessage(), false);
                        if (result.getStatus() == 1) {
                            UsersReturnParams.UserBean userBean = PrefUtils.getUser(UIUtils.getContext());
                            userBean.setBikecount(userBean.getBikecount() - 1);
                            PrefUtils.saveUser(UIUtils.getContext(), userBean);
                            BikesDevicesReturnParams bikesReturn = PrefUtils.getBikeArray(MyBikeActivity.this);
                            // Only the first matching entry is removed and saved; if no entry
                            // matches, the cached list is not rewritten.
                            for (int i = 0; i < bikesReturn.getResult().size(); i++) {
                                if (bikeId == bikesReturn.getResult().get(i).getID()) {
                                    bikesReturn.getResult().remove(i);
                                    PrefUtils.saveBikeArray(MyBikeActivity.this, bikesReturn);
                                    break;
                                }
                            }
                            PrefUtils.setInt(UIUtils.getContext(), "bikeid", 0);
                            PrefUtils.setInt(UIUtils.getContext(), "theftmodel", 1);
                            PrefUtils.setString(UIUtils.getContext(), "bikename", "");
                            PrefUtils.setInt(UIUtils.getContext(), "devidwakeup", 0);
                            MeActivity.instance.finish();
                            finish();
                        } else if (result.getStatus() == -1) {
                            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
                            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
                            startActivity(it);
                            MeActivity.instance.finish();
                            finish();
                        }
                    }
                }

                @Override
                protected void OnFailure(ResultState resultState) {
                    kProgressHUD.dismiss();
                    if (mybikeParams == unbindParams) {
                        UIUtils.Toast("数据保存失败，请重试！", false);
                    }
                }
            };
            httpTool.post(unbindUrl, unbindParams);
            // The progress dialog is shown after posting and is dismissed by either callback; the
            // user can also cancel it.
            kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("正在保存数据…")
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
        }
    }

    /**
     * 点击选择头像并拍照
     */
    protected void doTakePhoto() {
        try {
            File photoDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Photo");// 获取系统的指定目录的对象
            if (!photoDir.exists()) {
                photoDir.mkdirs();// 创建存储照片的文件夹
            }
            // The file is remembered because the camera writes the picture to it, and the result
            // for CAMERA_WITH_DATA only reports success.
            mCurrentPhotoFile = new File(photoDir, PhotoUtil.getRandomFileName());// 以特定规则重命名文件名字
            Intent intent = getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * EXTRA_OUTPUT with a file Uri asks the camera app to write the full picture to f.
     */
    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * Scans the captured file into the media store before cropping; any exception here, not only a
     * missing crop activity, ends in the same toast.
     */
    protected void doCropPhoto(File f) {
        try {
            // Add the image to the media store
            MediaScannerConnection.scanFile(this, new String[]{f.getAbsolutePath()}, new String[]{null}, null);
            // start crop intent for the photo
            Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, CAMERA_CROP_RESULT);
        } catch (Exception e) {
            Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests a square 1:1 crop scaled to ICON_SIZE by ICON_SIZE, and return-data makes the
     * bitmap come back in the result's data extra, which the CAMERA_CROP_RESULT branch reads.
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

    /**
     * The chosen gallery image comes back as data.getData(), and the PHOTO_PICKED_WITH_DATA branch
     * passes it to startPhotoZoom.
     */
    protected void doPickPhotoFromGallery() {
        try {
            Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
        }
    }

    public static Intent getPhotoPickIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Uses the same crop settings as getCropImageIntent but sends request code
        // PHOTO_CROP_RESOULT, so the result is read from the extras Bundle.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", ICON_SIZE);
        intent.putExtra("outputY", ICON_SIZE);//上传头像的像素大小
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_CROP_RESOULT);
    }

    /**
     * The flows are gallery pick to startPhotoZoom to PHOTO_CROP_RESOULT, and camera to
     * doCropPhoto to CAMERA_CROP_RESULT; both crop branches show the bitmap and upload it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results return here before any branch reads data.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA:
                startPhotoZoom(data.getData());//从相册选取照片后裁剪
                break;
            case CAMERA_WITH_DATA:
                doCropPhoto(mCurrentPhotoFile);
                break;
            case CAMERA_CROP_RESULT:
                // The cropped bitmap arrives in the data extra because the crop intent set
                // return-data.
                imageBitmap = data.getParcelableExtra("data");
                mybikeIvBikePhoto.setImageBitmap(imageBitmap);

                sendBitmapToFile(imageBitmap, true);
                break;
            case PHOTO_CROP_RESOULT:
                Bundle extras = data.getExtras();
                // Only the gallery crop branch checks for missing extras before reading the
                // bitmap.
                if (extras != null) {
                    imageBitmap = extras.getParcelable("data");//获取裁剪好的图片
                    sendBitmapToFile(imageBitmap, true);
                    mybikeIvBikePhoto.setImageBitmap(imageBitmap);

                }
                break;
        }
    }

    /**
     * Writes bmp to one fixed temp file under external storage, replacing the previous content,
     * and uploads that file when needUpdate is true. Write errors are only printed and do not stop
     * the upload.
     */
    public void sendBitmapToFile(Bitmap bmp, boolean needUpdate) {
        File appDir = new File(Environment.getExternalStorageDirectory(), File.separator + "Dline" + File.separator + "MoveHappy");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = "tempbike.png";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the top of the 0 to 100 JPEG scale.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (needUpdate) {
            updateBikePic(file);
        }
    }

    /**
     * 加载本地图片
     *
     * @param url
     * @return bitmap
     */
    public static Bitmap getLoacalBitmap(String url) {
        // Returns null when the file cannot be opened or decodeStream cannot decode it, and
        // callers check for that null.
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);  //把流转化为Bitmap图片
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Uploads the file as the multipart field pfile with action updatebikepic for the stored
     * bikeid. On status 1 it saves the returned path as the cached bike's picture, on -1 it forces
     * a new login, and it toasts the server message for every current response.
     */
    private void updateBikePic(File file) {
        long expireTime = PrefUtils.getLong(UIUtils.getContext(), "expiretime", 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime > expireTime) {
            UIUtils.Toast("登录已过期，请重新登录", false);
            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
            startActivity(it);
            MeActivity.instance.finish();
            finish();
        } else {
            String strToken = PrefUtils.getString(UIUtils.getContext(), "token", "");
            bikeId = PrefUtils.getInt(UIUtils.getContext(), "bikeid", 0);
            final RequestParams bikePicParams = new RequestParams();
            bikePicParams.add("action", "updatebikepic");
            bikePicParams.add("token", strToken);
            bikePicParams.add("bikeid", bikeId + "");
            // put with a File adds it as an upload part; a missing file is only printed, and the
            // text fields are still sent.
            try {
                bikePicParams.put("pfile", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            mybikeParams = bikePicParams;
            String bikePicUrl = "https://api.example/Api/Bikes.ashx";
            httpTool = new HttpTool(UIUtils.getContext()) {
                @Override
                protected void OnSuccess(ResultState resultState) {
                    kProgressHUD.dismiss();
                    if (mybikeParams == bikePicParams) {
                        PicReturnParams result = gson.fromJson(resultState.getContent(), PicReturnParams.class);
                        UIUtils.Toast(result.getMessage(), false);
                        if (result.getStatus() == 1) {
                            BikesDevicesReturnParams bikesReturn = PrefUtils.getBikeArray(MyBikeActivity.this);
                            for (int i = 0; i < bikesReturn.getResult().size(); i++) {
                                if (bikeId == bikesReturn.getResult().get(i).getID()) {
                                    // Saving the new path in the cached list means initData loads
                                    // the new photo the next time this screen opens.
                                    bikesReturn.getResult().get(i).setBikePic(result.getPath());
                                    PrefUtils.saveBikeArray(MyBikeActivity.this, bikesReturn);
                                    break;
                                }
                            }
                        } else if (result.getStatus() == -1) {
                            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
                            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
                            startActivity(it);
                            MeActivity.instance.finish();
                            finish();
                        }
                    }
                }

                @Override
                protected void OnFailure(ResultState resultState) {
                    kProgressHUD.dismiss();
                    if (mybikeParams == bikePicParams) {
                        UIUtils.Toast("数据保存失败，请重试！", false);
                    }
                }
            };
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
