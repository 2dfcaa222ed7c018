/*
 * Lets the user choose between manual and automatic anti-theft mode in a popup, passing the choice
 * to the subclass through ManualSecurity or AutoSecurity. Each button calls its hook first and
 * only then dismisses, so the hook runs while the background is still dimmed by the 0.2f passed to
 * UIUtils.backgroundAlpha on show; dismiss passes 1f to restore it.
 */
package com.ralsaren.smarttaillight.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.UIUtils;

/**
 * 防盗状态
 */

public abstract class SecurityState extends PopupWindow {

	private View mMenuView;
	private Button btnManual, btnAuto;
	private Activity mContext;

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

	public SecurityState(Activity context) {
		super(context);

		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.popview_securitystate, null);

		btnManual = (Button) mMenuView.findViewById(R.id.pop_securitystate_btn_manual);
		btnAuto = (Button) mMenuView.findViewById(R.id.pop_securitystate_btn_auto);

		// 设置按钮监听
		btnManual.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ManualSecurity();
				// Closing after the hook means a popup the hook opens and dims gets its alpha
				// reset to 1 by this dismiss.
				dismiss();
			}
		});

		btnAuto.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 开启自动防盗
				AutoSecurity();
				dismiss();
			}
		});

		// 设置PopupWindow的View
		this.setContentView(mMenuView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置PopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// PopupWindow keeps a single soft input mode, so this call replaces the unchanged-state
		// mode set just above and the window uses adjust-resize.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	protected abstract void ManualSecurity();

	/**
	 * Hook for the auto button, run before the popup closes.
	 */
	protected abstract void AutoSecurity();
}
