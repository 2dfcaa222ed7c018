/*
 * Builds a full-width, wrap-height popup that inflates the nickname layout, fills its text field
 * with the given nickname and wires the cancel button to close it. The window is focusable so the
 * EditText can take keyboard input, and it uses the shared animation style and a semi-transparent
 * black background like the other popups in this package.
 */
package com.ralsaren.smarttaillight.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ralsaren.smarttaillight.R;

/**
 * 车辆昵称修改
 *
 */

public class BikeNickName extends PopupWindow {

	private View mMenuView;
	private Button btnCancel, btnConfirm;
	private EditText etNickName;

	public BikeNickName(final Activity context, String strNickName) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.popview_bike_nikename, null);

		etNickName = (EditText) mMenuView.findViewById(R.id.pop_bike_nikename_et_nikename);
		btnConfirm = (Button) mMenuView.findViewById(R.id.pop_bike_nikename_btn_save);
		btnCancel = (Button) mMenuView.findViewById(R.id.pop_bike_nikename_btn_cancel);

		// A null nickname leaves the field with whatever the layout gives it; any non-null value,
		// even an empty one, replaces that text.
		if (strNickName != null) {
			etNickName.setText(strNickName);
		}
		// 设置按钮监听
		btnConfirm.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Cancel only closes the window, and anything typed in the field is dropped with
				// it.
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
	}
}
