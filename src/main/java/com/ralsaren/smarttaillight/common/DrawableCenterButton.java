/*
 * Centers a button's left drawable and its text as one block: the gravity packs them against the
 * left padding, and each draw shifts the canvas right by half the leftover width, restoring the
 * canvas afterwards.
 */
package com.ralsaren.smarttaillight.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * A Button whose left drawable and text are drawn together in the middle of the button.
 */
public class DrawableCenterButton extends Button {

    public DrawableCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            float bodyWidth = getPaint().measureText(getText().toString())
                    + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            // E.g. width 200, text 60, icon 24, drawable padding 8 and paddingLeft 10: the body is
            // 92, the shift is (200 - 92) / 2 - 10 = 44, and the block spans 54 to 146.
            canvas.translate((getWidth() - bodyWidth) / 2 - getPaddingLeft(), 0);
        }
        super.onDraw(canvas);
        canvas.restore();
    }
}
