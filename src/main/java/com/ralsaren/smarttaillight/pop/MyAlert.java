/*
 * Shows a one-button message popup whose title, message and button label are optional: a null
 * title or message hides that view, and a null label keeps the layout's own text. Showing it
 * passes 0.2f to UIUtils.backgroundAlpha for the host activity and dismissing passes 1f back. The
 * two shorter constructors both delegate to the five-argument one, one with only a listener and
 * one with only texts.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.UIUtils;

/**
 * 确定框，文本提示
 *
 */

public class MyAlert extends PopupWindow {

    private View mMenuView;
    private TextView popAlertTvTitle, popAlertTvMsg;
    private Button popAlertBtnConfirm;
    private Activity mContext;

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        UIUtils.backgroundAlpha(mContext, 0.2f);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Restoring alpha here rather than in the button handler means every close that goes
        // through dismiss undoes the dimming.
        UIUtils.backgroundAlpha(mContext, 1f);
    }

    public MyAlert(Activity context, OnClickListener confirmListener) {
        // Title, message and label are all null here, so both text views are hidden and only the
        // button with its layout text remains.
        this(context, confirmListener, null, null, null);
    }

    public MyAlert(Activity context, String strTitle, String strMsg, String strConfirm) {
        // No listener is passed, so the button falls back to simply closing the popup.
        this(context, null, strTitle, strMsg, strConfirm);
    }

    public MyAlert(Activity context, OnClickListener confirmListener, final String strTitle, String strMsg, String strConfirm) {
        super(context);

        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.popview_alert, null);

        popAlertTvTitle = (TextView) mMenuView.findViewById(R.id.pop_alert_tv_title);
        popAlertTvMsg = (TextView) mMenuView.findViewById(R.id.pop_alert_tv_msg);
        popAlertBtnConfirm = (Button) mMenuView.findViewById(R.id.pop_alert_btn_confirm);

        if (strTitle != null) {
            popAlertTvTitle.setText(strTitle);
        } else {
            popAlertTvTitle.setVisibility(View.GONE);
        }

        if (strMsg != null) {
            popAlertTvMsg.setText(strMsg);
        } else {
            popAlertTvMsg.setVisibility(View.GONE);
        }

        if (strConfirm != null) {
            popAlertBtnConfirm.setText(strConfirm);
        }

        // 设置按钮监听
        if (confirmListener == null) {
            popAlertBtnConfirm.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            popAlertBtnConfirm.setOnClickListener(confirmListener);
        }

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
