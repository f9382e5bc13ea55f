/*
 * Draws a pager indicator as two filled circles joined by a bridge, which stretches apart and
 * pulls back together as the pager scrolls. The host calls getHeight, which sets the circles'
 * vertical centre and their radius. It then calls getWidth, which stores the item width and
 * reports a slide twice that wide. onPageScrolled moves the circles horizontally using an
 * arctangent easing curve, and onDraw rebuilds the bridge path from the circles' current
 * positions. getHeight should run before onPageScrolled, or the circles keep a radius of zero.
 */
package com.drametec.monking.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.zallavex.lesscode.core.DisplayLess;
import com.shizhefei.view.indicator.slidebar.ScrollBar;

/**
 * bezier slide view for view pager indicator with bezier path animation
 */
public class BezierSlideView extends View implements ScrollBar {
    private Circle rightCircle;
    private Circle leftCircle;
    private float halfWidth;
    /**
     * Steepness of the arctangent easing: the larger it is, the more the motion bunches around the
     * middle of each half of the scroll.
     */
    private float curvature = 0.5f;
    /**
     * The right circle stays put until the offset passes this value, then eases over the rest of
     * the scroll.
     */
    private float midpoint = 0.5f;
    /**
     * Worked out once from midpoint's initial value, so with the defaults it is 0.5. The left
     * circle does all its easing below this offset.
     */
    private float rightThreshold = 1f - midpoint;

    private float positionOffset;
    private int itemWidth;
    /**
     * Horizontal gap in pixels between the two circle centres at rest. It starts at 12dp.
     */
    private int middleWidth;

    private Paint paint;
    private Path path;

    public BezierSlideView(Context context, int color, float shrinkSpeedFactor, float expandSpeedFactor) {
        super(context);
        rightCircle = new Circle();
        leftCircle = new Circle();
        path = new Path();
        //初始化画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(color);
        middleWidth = DisplayLess.$dp2px(12.0F);
    }

    public BezierSlideView(Context context, int color) {
        // Uses 1 for both speed factors.
        this(context, color, 1, 1);
    }


    @Override
    public int getHeight(int tabheight) {
        // Half the tab height serves as both the centre y and the radius, so the circles touch the
        // top and bottom of the tab. For example, a tabheight of 40 gives y 20 and radius 20.
        int radius = tabheight / 2;
        // 设置左右圆的Y坐标
        this.leftCircle.setY(radius);
        this.rightCircle.setY(radius);

        this.halfWidth = radius;
        return tabheight;
    }


    @Override
    public int getWidth(int itemWidth) {

        // If no scroll is in progress, the circles are re-placed now, because their rest position
        // depends on this width.
        this.itemWidth = itemWidth;
        // 初始化内部元素位置
        if (positionOffset < 0.02F || positionOffset > 0.98F) {
            onPageScrolled(0, 0, 0);
        }
        // The slide view is two items wide.
        return itemWidth * 2;
    }


    @Override
    public View getSlideView() {
        return this;
    }

    @Override
    public ScrollBar.Gravity getGravity() {
        return ScrollBar.Gravity.CENTENT;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.positionOffset = positionOffset;
        // Offsets below 0.02 or above 0.98 count as at rest. Both circles sit middleWidth apart
        // around getCenterX(0). With itemWidth 100 and middleWidth 36, the centre is 100, so right
        // is 118 and left is 82.
        if (positionOffset < 0.02F || positionOffset > 0.98F) {
            this.rightCircle.setX(getCenterX(0) + middleWidth / 2);
            this.leftCircle.setX(getCenterX(0) - middleWidth / 2);
            this.rightCircle.setRadius(halfWidth);
            leftCircle.setRadius(halfWidth);

        } else {

            this.rightCircle.setRadius(halfWidth);
            this.leftCircle.setRadius(halfWidth);

            // Trace with itemWidth 100 and middleWidth 36: at p=0.5, right = 150-0+18 = 168. At
            // p=0.75, roffsetX = (atan(0)+atan(0.5))/(2·atan(0.5)) = 0.5, so right = 175-50+18 =
            // 143. At p=1 it is back at 118.
            float roffsetX;
            if (positionOffset > midpoint) {
                // The offset past midpoint is rescaled to t in 0..1, and
                // (atan(2ct−c)+atan(c))/(2·atan(c)) maps t=0→0, t=0.5→0.5 and t=1→1.
                roffsetX = (float) ((Math.atan((positionOffset - midpoint) / (1f - midpoint) * curvature * 2 - curvature) + Math.atan(curvature)) / (Math.atan(curvature) * 2));
            } else {
                roffsetX = 0;
            }
            this.rightCircle.setX(getCenterX(positionOffset) - roffsetX
                    * getSlideWidth(position) + middleWidth / 2);


            // The left circle eases the same way over offsets 0..rightThreshold, then holds
            // loffsetX at 1. With the same numbers, p=0.25 gives 125-50-18 = 57 and p=0.5 gives
            // 32. By p=1 it is back to 82.
            float loffsetX;
            if (positionOffset < rightThreshold) {
                loffsetX = (float) ((Math.atan(positionOffset / rightThreshold * curvature * 2 - curvature) + Math.atan(curvature)) / (Math.atan(curvature) * 2));
            } else {
                loffsetX = 1;
            }

            this.leftCircle.setX(getCenterX(positionOffset) - loffsetX
                    * getSlideWidth(position) - middleWidth / 2);
        }
    }

    /**
     * return current x position
     */
    private float getCenterX(float positionOffset) {
        // When itemWidth is a multiple of 4 the quarter terms cancel, leaving
        // itemWidth·(1+offset). For any other width, the integer division itemWidth/4 leaves up to
        // 0.75px extra.
        return itemWidth * 2 - itemWidth / 4 - itemWidth * (1 - positionOffset) + itemWidth / 4f;
    }


    /**
     * return current width
     */
    private float getSlideWidth(int position) {
        // The position is not used: every page slides by one itemWidth.
        return itemWidth;
    }

    public int getMiddlewidth() {
        return middleWidth;
    }

    public void setMiddlewidth(int middlewidth) {
        // This takes effect on the next onPageScrolled. A value of 0 also makes updatePath use the
        // curved bridge at rest.
        this.middleWidth = middlewidth;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current circles, and the circles are drawn
        // over its ends to round them off.
        updatePath();
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawPath(path, this.paint);
        canvas.drawCircle(rightCircle.getX(), rightCircle.getY(),
                rightCircle.getRadius(), this.paint);
        canvas.drawCircle(leftCircle.getX(), leftCircle.getY(),
                leftCircle.getRadius(), this.paint);
        super.onDraw(canvas);
    }


    private void updatePath() {
        // The angle comes from atan of the slope between the centres. getHeight gives both circles
        // the same y, so the angle is 0: the Y offsets are 0 and the X offsets equal the radius.
        // That puts each circle's edge points straight above and below its centre.
        float gradientranslaterY = (float) (leftCircle.getRadius() * Math.sin(Math.atan((rightCircle.getY() - leftCircle.getY())
                / (rightCircle.getX() - leftCircle.getX()))));
        float gradientranslaterX = (float) (leftCircle.getRadius() * Math.cos(Math.atan((rightCircle.getY() - leftCircle.getY())
                / (rightCircle.getX() - leftCircle.getX()))));

        float rgradientranslaterY = (float) (rightCircle.getRadius() * Math.sin(Math.atan((rightCircle.getY() - leftCircle.getY())
                / (rightCircle.getX() - leftCircle.getX()))));
        float rgradientranslaterX = (float) (rightCircle.getRadius() * Math.cos(Math.atan((rightCircle.getY() - leftCircle.getY())
                / (rightCircle.getX() - leftCircle.getX()))));

        float leftlowerx = leftCircle.getX() - gradientranslaterY;
        float leftlowery = leftCircle.getY() + gradientranslaterX;
        float leftupperx = gradientranslaterY + leftCircle.getX();
        float leftuppery = leftCircle.getY() - gradientranslaterX;

        float rightlowerx = rightCircle.getX() - rgradientranslaterY;
        float rightlowery = rightCircle.getY() + rgradientranslaterX;

        float rightupperx = rgradientranslaterY + rightCircle.getX();
        float rightuppery = rightCircle.getY() - rgradientranslaterX;

        float centerx = (rightCircle.getX() + leftCircle.getX()) / 2;
        float centery = (rightCircle.getY() + leftCircle.getY()) / 2;

        // At rest with a gap, the bridge is a plain rectangle spanning the circles' full height,
        // so together with the circles it draws a pill.
        if (middleWidth > 0 && (positionOffset < 0.02F || positionOffset > 0.98F)) {//middlewidth>0 并且不在划动过程中
            path.reset();
            path.moveTo(rightCircle.getX(), rightCircle.getY()
                    + rightCircle.getRadius());
            path.lineTo(leftCircle.getX(), leftCircle.getY()
                    + leftCircle.getRadius());

            path.lineTo(leftCircle.getX(), leftCircle.getY()
                    - leftCircle.getRadius());
            path.lineTo(rightCircle.getX(), rightCircle.getY()
                    - rightCircle.getRadius());
            path.close();
        } else {
            // While scrolling, both quadratic curves bend toward the centre point between the
            // circles, which pinches the bridge into a waist. With radius 20, each curve's
            // midpoint sits 10 from the centre line, so the waist is 20 tall against 40 at the
            // ends.
            path.reset();
            path.moveTo(leftlowerx, leftlowery);
            path.quadTo(centerx, centery, rightlowerx, rightlowery);
            path.lineTo(rightupperx, rightuppery);
            path.quadTo(centerx, centery, leftupperx, leftuppery);
            path.lineTo(leftlowerx, leftlowery);
        }
    }


    /**
     * 圆类
     */
    private class Circle {
        /**
         * A mutable holder for one circle's centre and radius, read and written only by the
         * enclosing view.
         */
        private float x;
        private float y;
        private float radius;

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getRadius() {
            return radius;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }
    }
}
