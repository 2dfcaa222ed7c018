/*
 * Bottom popup for renaming the currently selected bike. Save rejects names over 16 characters,
 * then checks the stored login expiry. When the login has expired it sends the user to the login
 * screen. Otherwise it posts an updatebikename request with the stored token and bike id. On
 * status 1 it stores the new name in preferences and in the cached bike list, calls changeMainUi,
 * and closes. On status -1 it forces a new login. Only the latest request's callbacks act, because
 * each one compares its own params with bikeNameParams. Showing the popup dims the host window,
 * and dismissing it restores it.
 */
package com.ralsaren.smarttaillight.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.activity.LoginOrRegistActivity;
import com.ralsaren.smarttaillight.common.HttpTool;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;
import com.ralsaren.smarttaillight.model.BaseReturnParams;
import com.ralsaren.smarttaillight.model.BikesDevicesReturnParams;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.RequestParams;

import java.util.List;

public abstract class BikeName extends PopupWindow {
	private Activity mContext;
	private View mMenuView;
	private EditText etName;
	private Button btnConfirm;
	private Button btnCancel;
	private HttpTool httpTool;
	private Gson gson;
	private KProgressHUD kProgressHUD;
	/**
	 * Holds the params of the newest request. A callback whose own params no longer match came
	 * from an older save and is ignored, apart from hiding the progress HUD.
	 */
	private RequestParams bikeNameParams;
	/**
	 * Read from preferences each time a save is sent, and used in the success callback to find the
	 * matching cached bike.
	 */
	private int bikeId;
	List<BikesDevicesReturnParams.ResultBean> bikes;

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		UIUtils.backgroundAlpha(mContext, 0.2f);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		UIUtils.backgroundAlpha(mContext, 1f);
	}
	/**
	 * Delegates with a null name, so the field starts empty, then relabels the confirm button once
	 * the other constructor has bound it.
	 */
	public BikeName(Activity context) {
		this(context, null);
		btnConfirm.setText("保存");
	}

	public BikeName(Activity context,String strName) {
		super(context);
		this.mContext=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popview_bike_nikename, null);
		etName = (EditText) mMenuView.findViewById(R.id.pop_bike_nikename_et_nikename);
		btnConfirm = (Button)mMenuView.findViewById(R.id.pop_bike_nikename_btn_save);
		btnCancel = (Button)mMenuView.findViewById(R.id.pop_bike_nikename_btn_cancel);
		gson = new Gson();
		kProgressHUD = new KProgressHUD(context);

		if(strName != null){
			etName.setText(strName);
		}
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strEtName = etName.getText().toString();
				// Counts UTF-16 characters: 16 pass, 17 show the warning and send nothing.
				if(strEtName.length() >16){
					UIUtils.Toast("爱车昵称不能太长哦！",false);
				}else{
					updateBikeName();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置弹窗内容
		this.setContentView(mMenuView);
		// 宽度铺满
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 高度自适应
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 可获取焦点
		this.setFocusable(true);
		// 设置弹窗的进出动画
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 半透明黑色背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// 软键盘弹出时调整布局
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	/**
	 * Receives the new name only after the server reports status 1.
	 */
	protected abstract void changeMainUi(String strEtName);


	private void updateBikeName() {

		//提交新的爱车昵称
		long expireTime = PrefUtils.getLong(UIUtils.getContext(), "expiretime", 0);
		long currentTime = System.currentTimeMillis();
		if (currentTime > expireTime) {
			//提示重新登陆
			UIUtils.Toast("登录已过期，请重新登录", false);
			// Clears the autologin flag before opening the login screen and closing the host
			// activity.
			PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
			Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
			mContext.startActivity(it);
			mContext.finish();
		} else {
			String strToken = PrefUtils.getString(UIUtils.getContext(), "token", "");
			// Defaults to 0 when no bike id is stored; that 0 is sent to the server as is.
			bikeId = PrefUtils.getInt(UIUtils.getContext(), "bikeid", 0);
			// Final so the success callback stores exactly the text that was sent, even if the
			// field changes while the request runs.
			final String strEtName = etName.getText().toString();
			final RequestParams bnParams = new RequestParams();
			bnParams.add("action", "updatebikename");
			bnParams.add("token", strToken);
			bnParams.add("bikeid",""+bikeId);
			bnParams.add("name",strEtName);
			// Set before the request is posted, so a reply to any earlier save fails the identity
			// check.
			bikeNameParams = bnParams;
			String bnUrl = "https://api.example/Api/Bikes.ashx";
			httpTool = new HttpTool(UIUtils.getContext()) {
				@Override
				protected void OnSuccess(HttpTool.ResultState resultState) {

					// The HUD is hidden for every reply, including replies from older requests.
					kProgressHUD.dismiss();
					if(bikeNameParams == bnParams){
						BaseReturnParams result = gson.fromJson(resultState.getContent(), BaseReturnParams.class);
						UIUtils.Toast(result.getMessage(),false);
						// Statuses other than 1 and -1 only show the server's message and leave
						// the popup open.
						if(result.getStatus() == 1){

							PrefUtils.setString(BikeName.this.mContext, "bikename", strEtName);

							// Finds the cached bike by id and saves the whole list once, on the
							// first match. If no id matches, the cache stays unchanged.
							BikesDevicesReturnParams bikesReturn = PrefUtils.getBikeArray(BikeName.this.mContext);
							for(int i=0; i<bikesReturn.getResult().size(); i++ ){
								if(bikeId == bikesReturn.getResult().get(i).getID()){
									bikesReturn.getResult().get(i).setBikeName(strEtName);
									PrefUtils.saveBikeArray(BikeName.this.mContext,bikesReturn);
									break;
								}
							}
							changeMainUi(strEtName);
							BikeName.this.dismiss();
						}else if(result.getStatus() == -1){
							PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
							Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
							BikeName.this.mContext.startActivity(it);
							BikeName.this.mContext.finish();
						}
					}
				}

				@Override
				protected void OnFailure(HttpTool.ResultState resultState) {

					kProgressHUD.dismiss();
					if(bikeNameParams == bnParams){
						UIUtils.Toast("数据保存失败，请重试！",false);
					}
				}
			};
			// The request is posted before the HUD is shown, so the HUD covers the wait for the
			// reply.
			httpTool.post(bnUrl,bnParams);
			kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
					.setLabel("正在保存数据…")
					.setCancellable(true)
					.setAnimationSpeed(2)
					.setDimAmount(0.5f)
					.show();
		}

	}
}
