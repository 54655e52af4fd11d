/*
 * Each of the three constructors passes straight through to RadioButton, so layouts that name this
 * class get plain RadioButton behaviour.
 */
package com.ixtalor.paysdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 个人中心/游戏中心标签栏的单选按钮（xt_rg_menu、xt_rg_game 的子项），与 RadioButton 相同。
 */
public class MCenterRadioButton extends RadioButton {

    public MCenterRadioButton(Context context) {
        super(context);
    }

    public MCenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCenterRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
