/*
 * Popup for entering, editing or removing one emergency contact. It posts a savecontact request
 * with the token, typ, id, nickname and phone, and remove sends empty name and phone. On status 1
 * it dismisses and calls the abstract changeMainUi with what was saved; on -1 it turns off
 * auto-login and opens the login screen. Showing the popup dims the host window to 0.2 alpha, and
 * dismiss restores it to 1. In login mode, set by the short constructor, showing is skipped unless
 * the "showpopcontact" preference is true.
 */
package com.ralsaren.smarttaillight.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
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
 * 紧急联系人弹窗：保存后调用changeMainUi(姓名, 电话)。
 * 登录时用短构造：用户已有联系人时不弹出，直接继续；"跳过"也继续。
 */
public abstract class SpareContact extends PopupWindow {
	private Activity mContext;
	private View mMenuView;
	private TextView tvTitle;
	private TextView tvHint;
	private EditText etName;
	private EditText etPhone;
	private Button btnSave;
	private Button btnCancel;
	private Button btnRemove;
	private HttpTool httpTool;
	private KProgressHUD kProgressHUD;
	private RequestParams contactParams;
	/**
	 * Sent as "typ"; saving type 1 also clears the "showpopcontact" preference.
	 */
	private int type;
	/**
	 * Sent as "id", so the server knows which contact to overwrite or clear.
	 */
	private int contactId;
	/**
	 * Set only by the login constructor, after the chained constructor has already run.
	 */
	private boolean isLogin = false;

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		//登录时已有联系人，不弹出，直接继续
		if (isLogin && !PrefUtils.getBoolean(UIUtils.getContext(), "showpopcontact", false)) {
			// Empty strings tell the subclass to continue without a saved contact.
			changeMainUi("", "");
			return;
		}
		super.showAtLocation(parent, gravity, x, y);
		// Dimming happens only on a real show; the skipped branch leaves the background alone.
		UIUtils.backgroundAlpha(mContext, 0.2f);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Every dismiss path, including after a successful save, restores full alpha.
		UIUtils.backgroundAlpha(mContext, 1f);
	}

	/**
	 * 登录后询问紧急联系人
	 */
	public SpareContact(Activity context, int type, int id) {
		// Chaining builds the views first, so btnCancel exists here; the listeners read isLogin at
		// click time, so setting it after the chain still takes effect.
		this(context, null, null, type, id);
		isLogin = true;
		btnCancel.setText("跳过");
	}

	public SpareContact(Activity context, String strName, String strPhone, int type, int id) {
		// With null title and hint the layout's own text stays, and false flags keep the remove
		// button hidden.
		this(context, strName, strPhone, null, null, type, id, false, false);
	}

	public SpareContact(Activity context, String strName, String strPhone, String strTitle, String strHint,
						int type, int id, boolean isAdd, boolean removable) {
		super(context);
		this.mContext = context;
		this.type = type;
		this.contactId = id;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popview_spare_contact, null);
		tvTitle = (TextView) mMenuView.findViewById(R.id.pop_spare_contact_tv_title);
		tvHint = (TextView) mMenuView.findViewById(R.id.pop_spare_contact_tv_hint);
		etName = (EditText) mMenuView.findViewById(R.id.pop_spare_contact_et_name);
		etPhone = (EditText) mMenuView.findViewById(R.id.pop_spare_contact_et_phone);
		btnSave = (Button) mMenuView.findViewById(R.id.pop_spare_contact_btn_save);
		btnCancel = (Button) mMenuView.findViewById(R.id.pop_spare_contact_btn_cancel);
		btnRemove = (Button) mMenuView.findViewById(R.id.pop_spare_contact_btn_remove);
		kProgressHUD = new KProgressHUD(context);

		// A null argument keeps whatever text the layout already has.
		if (strName != null) {
			etName.setText(strName);
		}
		if (strPhone != null) {
			etPhone.setText(strPhone);
		}
		if (strTitle != null) {
			tvTitle.setText(strTitle);
		}
		if (strHint != null) {
			tvHint.setText(strHint);
		}
		//已有的联系人才可删除
		if (removable && !isAdd) {
			btnRemove.setVisibility(View.VISIBLE);
		}

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strEtName = etName.getText().toString().trim();
				String strEtPhone = etPhone.getText().toString().trim();
				// The name is checked before the phone, and the trimmed values are the ones sent.
				if (TextUtils.isEmpty(strEtName)) {
					UIUtils.Toast("联系人姓名不能为空！", false);
				} else if (TextUtils.isEmpty(strEtPhone)) {
					UIUtils.Toast("联系人电话不能为空！", false);
				} else {
					saveContact(strEtName, strEtPhone);
				}
			}
		});
		btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removal reuses the save request with empty name and phone under the same typ and
				// id; a success then calls changeMainUi with empty strings.
				saveContact("", "");
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first; only in login mode does skipping also continue the flow.
				dismiss();
				//登录时跳过，直接继续
				if (isLogin) {
					changeMainUi("", "");
				}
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
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	protected abstract void changeMainUi(String strEtName, String strEtPhone);

	private void saveContact(final String strEtName, final String strEtPhone) {
		// The stored expiry is compared with the current epoch milliseconds; the default 0 makes a
		// missing value count as expired.
		long expireTime = PrefUtils.getLong(UIUtils.getContext(), "expiretime", 0);
		long currentTime = System.currentTimeMillis();
		if (currentTime > expireTime) {
			// When expired, no request is sent: auto-login is cleared, the login screen opens and
			// the host activity finishes.
			UIUtils.Toast("登录已过期，请重新登录", false);
			PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
			Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
			mContext.startActivity(it);
			mContext.finish();
		} else {
			String strToken = PrefUtils.getString(UIUtils.getContext(), "token", "");
			final RequestParams scParams = new RequestParams();
			scParams.add("action", "savecontact");
			scParams.add("token", strToken);
			// Ints are sent as their decimal text through string concatenation.
			scParams.add("typ", "" + type);
			scParams.add("id", "" + contactId);
			scParams.add("nickname", strEtName);
			scParams.add("phone", strEtPhone);
			// Marks this request as current, so answers to an earlier save are ignored by the
			// identity checks below.
			contactParams = scParams;
			String scUrl = "https://api.example/Api/Users.ashx";
			httpTool = new HttpTool(UIUtils.getContext()) {
				@Override
				protected void OnSuccess(ResultState resultState) {
					kProgressHUD.dismiss();
					if (contactParams == scParams) {
						BaseReturnParams result = gson.fromJson(resultState.getContent(), BaseReturnParams.class);
						UIUtils.Toast(result.getMessage(), false);
						if (result.getStatus() == 1) {
							// Only a saved main contact (type 1) stops the login-time prompt.
							if (type == 1) {
								PrefUtils.setBoolean(UIUtils.getContext(), "showpopcontact", false);
							}
							SpareContact.this.dismiss();
							changeMainUi(strEtName, strEtPhone);
						} else if (result.getStatus() == -1) {
							PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
							Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
							mContext.startActivity(it);
							mContext.finish();
						}
					}
				}

				@Override
				protected void OnFailure(ResultState resultState) {
					kProgressHUD.dismiss();
					if (contactParams == scParams) {
						UIUtils.Toast("数据保存失败，请重试！", false);
					}
				}
			};
			// The HUD appears after the request is issued and is cancellable, but cancelling it
			// does not cancel the request.
			httpTool.post(scUrl, scParams);
			kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
					.setLabel("正在保存数据…")
					.setCancellable(true)
					.setAnimationSpeed(2)
					.setDimAmount(0.5f)
					.show();
		}
	}
}
