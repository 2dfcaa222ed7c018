/*
 * Offers three actions on a vehicle in a popup: remove, change and cancel. Subclasses supply
 * UnbindDevice and ChangeDevice, which the remove and change buttons call after closing the popup,
 * and cancel only closes it. Showing passes 0.2f to UIUtils.backgroundAlpha for the host activity
 * and dismissing passes 1f, so the dimming ends before either hook runs.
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
 * 车辆操作，删除、更换
 */

public abstract class RemoveChange extends PopupWindow {

    private View mMenuView;
    private Button popBtnRemove, popBtnChange, popBtnCancel;
    private TextView popTvMsg;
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

    public RemoveChange(Activity context) {
        super(context);

        // Kept so showAtLocation and dismiss can change this activity's background alpha.
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.popview_remove_change, null);

        popTvMsg = (TextView) mMenuView.findViewById(R.id.pop_remove_change_tv_msg);
        popBtnRemove = (Button) mMenuView.findViewById(R.id.pop_remove_change_btn_remove);
        popBtnChange = (Button) mMenuView.findViewById(R.id.pop_remove_change_btn_change);
        popBtnCancel = (Button) mMenuView.findViewById(R.id.pop_remove_change_btn_cancel);

        // 设置按钮监听
        popBtnCancel.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });

        popBtnRemove.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Dismiss runs before the hook, so a popup the hook opens and dims is not undone
                // by this window's alpha reset.
                dismiss();
                UnbindDevice();
            }
        });

        popBtnChange.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Same order as remove: the popup is closed and its dimming undone before
                // ChangeDevice runs.
                dismiss();
                ChangeDevice();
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

    /**
     * Subclass hook for the remove button, called after the popup has closed.
     */
    protected abstract void UnbindDevice();

    /**
     * Subclass hook for the change button, also called after the popup has closed.
     */
    protected abstract void ChangeDevice();
}
