/*
 * TextView that can draw a small filled white dot near the top right of its text, redrawn whenever
 * the flag is set.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvitia.crm.common.utils.IGGDisplayUtils;
import com.syvitia.crm.common.utils.IGGLogUtils;

public class NewTipTextView extends TextView {

    /**
     * Used as the dot's radius.
     */
    private static final int RADIUS = IGGDisplayUtils.dpToPx(5);
    /**
     * 是否画圆点
     */
    private boolean isDrawBadge;
    private Paint paint;

    public NewTipTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NewTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewTipTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(RADIUS);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isDrawBadge) {
            String txt = getText().toString();
            Rect rect = new Rect();
            // Gets the text's bounds relative to its baseline, so top is negative.
            getPaint().getTextBounds(txt, 0, txt.length(), rect);
            IGGLogUtils.printInfo("rect:" + rect);
            // Integer division halves the free width; for example, a width of 200, text bounds
            // from 2 to 82 and a 10 px radius give 82 + 60 + 10 = 152.
            float cx = rect.right + (getMeasuredWidth() - (rect.right - rect.left)) / 2 + RADIUS;
            // Negating top gives the distance from the baseline to the text's top; top -30 gives
            // cy 30.
            float cy = -rect.top;
            canvas.drawCircle(cx, cy, RADIUS, paint);
        }
    }

    /**
     * 设置是否画圆点
     *
     * @param isDrawBadge
     */
    public void setIsDrawBadge(boolean isDrawBadge) {
        this.isDrawBadge = isDrawBadge;
        // Forces a redraw so the dot appears or disappears right away.
        invalidate();
    }
}
