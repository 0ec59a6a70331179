/*
 * EditText that replaces its background with a single gray line drawn along the bottom edge on
 * every draw pass.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.syvitia.crm.common.utils.IGGLogUtils;

/**
 * 描述：只有底部有一条线的EditText
 */
public class BottomLineEditText extends EditText {

	/**画笔 */
	private Paint bottomLinePaint;

	/**底部线的高度 */
	private static final int BOTTOM_LINE_HEIGHT_PX = 4;

	public BottomLineEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public BottomLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BottomLineEditText(Context context) {
		super(context);
		init();
	}

	private void init() {

		// Removing the background drawable leaves the painted line as the only underline.
		setBackgroundDrawable(null);

		bottomLinePaint = new Paint();
		bottomLinePaint.setColor(Color.GRAY);

		// The line's thickness comes from the stroke width, which is centered on the y coordinate
		// passed to drawLine.
		bottomLinePaint.setStrokeWidth((float) BOTTOM_LINE_HEIGHT_PX);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int height = getMeasuredHeight();
		// For a 100 px tall view, y is 96, and the 4 px stroke covers 94 to 98.
		float y = height - BOTTOM_LINE_HEIGHT_PX;

		int width = getMeasuredWidth();
		float x = width * 1.0f;

		IGGLogUtils.printInfo("y:"+y+",x:"+x);
		// Drawing from x 0 out to Integer.MAX_VALUE makes the line span whatever width the view
		// has.
		canvas.drawLine(0,y, Integer.MAX_VALUE, y, bottomLinePaint);
	}
}
