package com.drametec.monking.base.view.giftanimation;

import android.graphics.Color;

/**
 * 通过Alpha属性拷贝颜色
 */
class ColorUtils extends Color {

    /**
     * 将颜色带有透明度输出
     * @param color 颜色 例如 0xffffffff
     * @param alpha 透明度
     * @return 带有透明属性颜色
     */
    public static int withAlpha(int color, int alpha){
        // Keeps the red, green and blue of color and replaces its alpha, so 0xffff0000 with 128
        // gives 0x80ff0000.
        return Color.argb(alpha,Color.red(color),Color.green(color),Color.blue(color));
    }
}
