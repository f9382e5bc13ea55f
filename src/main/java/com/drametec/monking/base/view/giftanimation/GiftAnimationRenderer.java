/*
 * Draws a white four-pointed shape on a canvas, turned and scaled by a rate. drawGift maps a fixed
 * 240 by 120 design space into a target rect through fitRect, then moves the origin to the point
 * given by half of viewWidth and viewHeight, rotates by rate times 180 degrees and scales by rate
 * before filling and stroking the path. Each canvas.save is paired with a restore, so the caller's
 * canvas comes back in the state it was in.
 */
package com.drametec.monking.base.view.giftanimation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Stack;

@SuppressWarnings("ALL")
public class GiftAnimationRenderer{

    public static enum ScaleMode{
        AspectFit,//等比缩放 不超过目标区域
        AspectFill,//等比缩放 填充目标区域
        Stretch,//拉伸
        Center//居中 不进行变化
    }
    private static final int FILL_COLOR = Color.argb(255, 255, 255, 255);
    private static final int STROKE_COLOR = Color.argb(255, 255, 255, 255);

    public static final ShadowStyle SHADOW_STYLE = new ShadowStyle(
            ColorUtils.withAlpha(STROKE_COLOR, (int) (Color.alpha(STROKE_COLOR) * 0.86f)) ,
            0.0f, 0.0f, 10.0f);//阴影 参数

    public static void drawGift(Canvas canvas,float rate,float viewWidth,float viewHeight){
        // The target rect equals the design space, so fitRect returns it unchanged and the fit
        // step adds no offset or scale; viewWidth and viewHeight then act directly in canvas
        // units.
        drawGiftInRect(canvas,new RectF(0,0,240,120),ScaleMode.AspectFit,rate,viewWidth,viewHeight);//矩形区域 缩放方式
    }

    //canvas ：画布  rect：画布区域  mode：缩放方式 rate：完成大小比例  viewWidth：视角宽  viewHeight：视角高
    public static void drawGiftInRect(Canvas canvas,RectF rect,ScaleMode mode,float rate,float viewWidth,float viewHeight){

        Stack<Matrix> matrixStack = new Stack();//变换矩阵栈
        matrixStack .push(new Matrix());


        PointF center = new PointF(viewWidth/2,viewHeight/2);
        // Example: rate 0.5 gives 90 degrees at half size, rate 1 gives 180 degrees at full size,
        // and rate 0 scales the shape to nothing.
        float angle = rate*180;//方向
        canvas.save();
        matrixStack.push(new Matrix(matrixStack.peek()));

        float height = 120;//固定坐标系宽高
        float width = 240;
        //区域适配处理 画布矩形按照缩放模式适配至绘制矩形
        RectF fitted = fitRect(mode,new RectF(0,0,width,height),rect);
        canvas.translate(fitted.left, fitted.top);//坐标系偏移至 区域原点
        canvas.scale(fitted.width()/width,fitted.height()/height);//缩放至目标大小

        canvas.save();
        matrixStack.push(new Matrix(matrixStack.peek()));
        canvas.translate(center.x+.25f,center.y+.25f);//坐标系偏移至绘制区域中心
        matrixStack.peek().postTranslate(center.x+.25f, center.y+.25f);
        // The angle is negated, so on an Android canvas the shape turns counterclockwise as rate
        // grows.
        canvas.rotate(-angle);//旋转画布
        matrixStack.peek().postRotate(-angle);
        canvas.scale(rate,rate);//缩放画布
        matrixStack.peek().postScale(rate,rate);
        Path path = new Path();
        // Coordinates are relative to the center: tips sit about 35 units up and down, 27.5 left
        // and 32.5 right, joined by curves that pinch in near the origin.
        path.moveTo(6.79f,-3.0f);
        path.cubicTo(4.21f,-6.5f,2.5f,-35.0f,2.5f,-35.0f);
        path.cubicTo(2.5f,-35.0f,2.93f,-6.0f,0.36f,-3.0f);
        path.cubicTo(-2.21f,0.0f,-27.5f,0.0f,-27.5f,0.0f);
        path.cubicTo(-27.5f,0.0f,-2.21f,1.5f,0.36f,3.5f);
        path.cubicTo(2.93f,5.5f,2.5f,35.0f,2.5f,35.0f);
        path.cubicTo(2.5f,35.0f,4.21f,6.0f,6.79f,3.5f);
        path.cubicTo(9.36f,1.0f,32.5f,0.0f,32.5f,0.0f);
        path.cubicTo(32.5f,0.0f,9.36f,0.5f,6.79f,-3.0f);
        path.close();




        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(FILL_COLOR);

        //绘制 填充区域

        canvas.drawPath(path,fillPaint);





        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The width is in the scaled frame, so the outline thins together with the shape as rate
        // shrinks.
        strokePaint.setStrokeWidth(0.5f);//边框 宽
        strokePaint.setStrokeMiter(10.0f);//斜接上限



        canvas.save();
        matrixStack.push(new Matrix(matrixStack.peek()));


        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(FILL_COLOR);
       //绘制边界
        canvas.drawPath(path,strokePaint);

        // These restores unwind the three saves in reverse order; dropping one would leave the
        // caller's canvas translated, rotated or scaled.
        matrixStack.pop();
        canvas.restore();

        matrixStack.pop();
        canvas.restore();
        matrixStack.pop();
        canvas.restore();
        matrixStack.clear();



    }


    /**
     * Returns source itself when target is null or equal, and target itself for Stretch, not
     * copies. Otherwise it returns a new rect of source's size times the scale, centered in target.
     * source needs nonzero width and height.
     */
    public static RectF fitRect(ScaleMode mode, RectF source, RectF target){

        RectF fitRect = source;

        if (source.equals(target) || target == null) {

        }
        else if (mode == ScaleMode.Stretch) {
            fitRect = target;
        }
        else {
            float scale = 0;
            PointF fitScale = new PointF();
            // abs keeps both scale factors positive even when a rect's edges are inverted.
            fitScale.x = Math.abs(target.width() / source.width());
            fitScale.y = Math.abs(target.height() / source.height());

            switch (mode) {
                case Center:
                    scale = 1;
                    break;
                case AspectFill:
                    scale = Math.max(fitScale.x, fitScale.y);
                    break;
                // Example: source 240x120 into target 120x120 gives scales 0.5 and 1. AspectFit uses 0.5
                // for a 120x60 rect; AspectFill uses 1 and overhangs 60 on each side.
                case AspectFit:
                    scale = Math.min(fitScale.x, fitScale.y);
                    break;
            }

            PointF newSize = new PointF(Math.abs(source.width() * scale),
                    Math.abs(source.height() * scale));
            // Starts as a zero-size rect at the target's center and grows outward. Example: target
            // (0,0,120,120) with new size 120x60 has center (60,60); insetting by -60 and -30
            // gives (0,30,120,90).
            fitRect = new RectF(target.centerX(), target.centerY(), target.centerX(), target.centerY());
            fitRect.inset(-newSize.x / 2, -newSize.y / 2);
        }
        return fitRect;
    }
}
