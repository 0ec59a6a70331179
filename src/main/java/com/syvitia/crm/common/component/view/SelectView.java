/*
 * Stacks a gray tip label above a Spinner whose items come from a list of strings. getContent maps
 * the Spinner's selected position back into that same list.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.IGGDisplayUtils;

import java.util.List;

public class SelectView extends LinearLayout {

	private static final int TIP_WIDTH = IGGDisplayUtils
			.dpToPx(50);

	private static final int SELECT_VIEW_MARGIN_TIP_VIEW_PX = IGGDisplayUtils
			.dpToPx(10);
	private Spinner selectView;
	/**
	 * Kept so that getContent can turn the Spinner's selected position back into a string.
	 */
	private List<String> data;

	private TextView tipView;

	public SelectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public SelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SelectView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		Context context = getContext();
		tipView = new TextView(context);
		tipView.setSingleLine(false);
		tipView.setTextColor(Color.GRAY);
		LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(tipView, lpTitle);
		selectView = new Spinner(context);
		LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpContent.leftMargin = SELECT_VIEW_MARGIN_TIP_VIEW_PX;
		addView(selectView, lpContent);

	}

	/**
	 * Null or empty text leaves the current tip unchanged.
	 */
	public void setTip(String tip) {
		if (!TextUtils.isEmpty(tip)) {
			tipView.setText(tip);
		}
	}

	public TextView getTipView() {
		return tipView;
	}

	/**
	 * Each call replaces the adapter, so the selection goes back to the Spinner's default for the
	 * new list.
	 */
	public void setContents(List<String> data) {
		this.data = data;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, android.R.id.text1, data);
		adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item_view);
		selectView.setAdapter(adapter);
	}

	/**
	 * Returns null until setContents has been called, or when nothing is selected, since the
	 * Spinner then reports a negative position.
	 */
	public String getContent() {
		String result = null;
		int selectIndex = selectView.getSelectedItemPosition();
		if (data != null && selectIndex >= 0) {
			result = data.get(selectIndex);
		}
		return result;
	}
}
