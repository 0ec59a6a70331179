/*
 * GridView whose height, when set to wrap_content, is capped at the screen height minus 300dp, so
 * that a long grid scrolls inside that limit.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.GridView;

import com.syvitia.crm.common.utils.IGGDisplayUtils;
import com.syvitia.crm.common.utils.IGGLogUtils;

public class SelfAdapterHeightGridView extends GridView {

	public SelfAdapterHeightGridView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SelfAdapterHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelfAdapterHeightGridView(Context context) {
		super(context);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only wrap_content heights are capped. A fixed or match_parent height is measured as the
		// parent asks.
		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			int height = wm.getDefaultDisplay().getHeight();
			IGGLogUtils.printInfo("delete height:"
					+ IGGDisplayUtils.dpToPx(100));
			// AT_MOST lets a short grid stay small while a long one stops at the cap. For example,
			// on a 1920px-high screen at density 3, 300dp is 900px, so the grid is at most 1020px
			// tall.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height
					- IGGDisplayUtils.dpToPx(300), MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
