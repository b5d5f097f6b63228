/*
 * A Button that will not show as pressed while its parent view is pressed, so pressing a list row
 * does not also highlight this child.
 */
package com.utils.ace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

// 解决子控件Button抢去父控件的按下状态
public class FixedListButton extends Button {

    public FixedListButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FixedListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedListButton(Context context) {
        super(context);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Only a press is blocked; setPressed(false) still reaches the superclass.
        if (pressed && this.getParent() instanceof View
                && ((View) this.getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }

}
