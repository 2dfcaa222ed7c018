/*
 * Shows a confirm/cancel popup for an Activity, with an optional title, message and button labels
 * that only replace layout text when non-null. A title swaps the layout's title image for the text
 * view; without one, the image and text view keep their layout visibility. Cancel always just
 * closes the popup, while confirm runs the caller's listener. Showing and dismissing pass 0.2f and
 * 1f to UIUtils.backgroundAlpha for the host activity.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.UIUtils;

/**
 *  确定/取消框
 */

public class MyAlert2 extends PopupWindow {

    private View mMenuView;
    private TextView popAlertTvTitle, popAlertTvMsg;
    private Button popAlertBtnConfirm, popAlertBtnCancel;
    private ImageView ivTitle;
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

    public MyAlert2(Activity context, OnClickListener onClickListener) {
        // All texts are null, so the layout's own title image, message and button labels are shown
        // unchanged.
        this(context, onClickListener, null, null, null, null);
    }

    public MyAlert2(Activity context, OnClickListener onClickListener, String strTitle, String strMsg, String strConfirm, String strCancel) {
        super(context);

        // Kept for the alpha calls in showAtLocation and dismiss.
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.popview_alert2, null);
        popAlertTvTitle = (TextView) mMenuView.findViewById(R.id.pop_alert2_tv_title);
        popAlertTvMsg = (TextView) mMenuView.findViewById(R.id.pop_alert2_tv_msg);
        popAlertBtnConfirm = (Button) mMenuView.findViewById(R.id.pop_alert2_btn_allow);
        popAlertBtnCancel = (Button) mMenuView.findViewById(R.id.pop_alert2_btn_reject);
        ivTitle = (ImageView) mMenuView.findViewById(R.id.pop_alert2_iv);

        if (strTitle != null) {
            popAlertTvTitle.setText(strTitle);
            popAlertTvTitle.setVisibility(View.VISIBLE);
            // The text title and the image are alternatives, so showing the text hides the image.
            ivTitle.setVisibility(View.GONE);
        }
        if (strMsg != null) {
            popAlertTvMsg.setText(strMsg);
        }
        if (strConfirm != null) {
            popAlertBtnConfirm.setText(strConfirm);
        }
        if (strCancel != null) {
            popAlertBtnCancel.setText(strCancel);
        }

        // 设置按钮监听
        popAlertBtnCancel.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Going through the overridden dismiss also restores the activity background alpha
                // to 1.
                dismiss();
            }
        });

        // The popup does not dismiss itself on confirm; the caller's listener decides whether to
        // call dismiss, and the dimming stays until it does.
        popAlertBtnConfirm.setOnClickListener(onClickListener);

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
