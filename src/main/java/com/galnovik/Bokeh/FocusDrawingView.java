/*
 * Draws a focus marker made of two circles, with radii 80 and 10, around the last touch point, but
 * only while haveTouch is true. Callers set the point with setTouch and switch the stroke color
 * between grey and cyan with the focus methods. Neither setter calls invalidate, so the caller
 * must trigger the redraw.
 */
package com.galnovik.Bokeh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FocusDrawingView extends View {

    private boolean haveTouch = false;
    private Paint paint = new Paint();
    private float xArea;
    private float yArea;

    public FocusDrawingView(Context context, AttributeSet attrs) {

        super(context, attrs);
        paint.setColor(0xEED7D7D7);
        // The STROKE style draws outlines only, so the touched area stays visible inside the
        // rings.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        haveTouch = false;
    }

    public void setTouch(boolean val, float x, float y) {
        haveTouch = val;
        xArea = x;
        yArea = y;

    }

    public void setFalseFocus() {
        paint.setColor(0xEED7D7D7);
    }
    public void setTrueFocus() {
        paint.setColor(Color.parseColor("#00f7ff"));
    }
    public void setNormalFocus() {
        paint.setColor(0xEED7D7D7);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (haveTouch) {
            // Both circles share the touch point as their center, and the radii are in pixels.
            canvas.drawCircle(xArea, yArea, 80, paint);
            canvas.drawCircle(xArea, yArea, 10, paint);
        }
    }

}
