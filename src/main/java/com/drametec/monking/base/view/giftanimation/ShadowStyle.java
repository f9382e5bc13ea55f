/*
 * Holds a shadow's color, x and y offset and blur radius as public mutable fields, all set by the
 * constructor.
 */
package com.drametec.monking.base.view.giftanimation;

/**
 * 阴影属性封装
 */
class ShadowStyle {
    public int color;//阴影颜色
    public float dx;//阴影偏移
    public float dy;
    public float radius;//阴影半径

    public ShadowStyle(int color, float dx,float dy,float radius){
       this.color = color;
        this.dx = dx;
        this.dy = dy;
        this.radius = radius;
    }
}
