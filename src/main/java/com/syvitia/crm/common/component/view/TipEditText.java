/*
 * Vertical form field that stacks three views: a gray title, an optional gray hint line, then a
 * BottomLineEditText for input. Callers set the title with setTip, the hint line with
 * setHintContent, and read the typed text with getContent. Whether the field is single-line is
 * fixed at construction time.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.crm.common.utils.IGGDisplayUtils;

public class TipEditText extends LinearLayout {

	private static final int TIP_WIDTH = IGGDisplayUtils
			.dpToPx(50);

	private static final int EDIT_VIEW_MARGIN_TIP_VIEW_PX = IGGDisplayUtils
			.dpToPx(10);
	private TextView titleView;
	private BottomLineEditText editView;
	private TextView tipView;
	private Context context;
	/**
	 * Only applied once, when addContentView runs inside the constructor, so it cannot change
	 * later.
	 */
	private boolean isSingleLine;

	public TipEditText(Context context, boolean isSingleLine) {
		// Delegates with no attributes.
		this(context, null,isSingleLine);
	}

	public TipEditText(Context context, AttributeSet attrs,boolean isSingleLine) {
		super(context, attrs);
		this.context = context;
		this.isSingleLine = isSingleLine;
		setOrientation(VERTICAL);
		// Must run after isSingleLine is assigned, because addContentView reads it.
		addContentView();
	}

	public String getContent() {
		// Returns the field's current text as a string, and an empty string once the field has
		// been cleared.
		return editView == null ? null : editView.getText().toString();
	}

	/**
	 * Writes the title line at the top, not the hint line.
	 */
	public void setTip(String title) {
		titleView.setText(title);
	}

	public TextView getTitleView() {
		return titleView;
	}
	
	public void setHintContent(String hintResult){
	
		// An empty or null hint removes the hint line without leaving a gap. A later non-empty
		// hint sets the text and shows the line again.
		if (TextUtils.isEmpty(hintResult)){
		tipView.setVisibility(View.GONE);
		}else{
			// The text is set as a hint, so it shows in the view's hint color, not as normal text.
			tipView.setHint(hintResult);
			tipView.setVisibility(View.VISIBLE);
		}
	}

	public void setContent(String content) {
		editView.setText(content);
	}
	
	public void setInputType(int type){
		editView.setInputType(type);
	}

	private void addContentView() {
		titleView = new TextView(context);
		titleView.setSingleLine(false);
		titleView.setTextColor(Color.GRAY);
		LinearLayout.LayoutParams titleViewlayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		tipView = new TextView(context);
		tipView.setSingleLine(false);
		tipView.setTextColor(Color.GRAY);
		LinearLayout.LayoutParams tipViewlayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		

		editView = new BottomLineEditText(context);
		editView.setSingleLine(isSingleLine);
		editView.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams editViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The order of these calls sets the vertical order: title, then hint line, then input
		// field. The hint line stays visible but empty until setHintContent is called.
		addView(titleView, titleViewlayoutParams);
		addView(tipView, tipViewlayoutParams);
		addView(editView, editViewLayoutParams);
	}
	
	public void addEditViewTextChangedListener(TextWatcher textWatcher){
		editView.addTextChangedListener(textWatcher);
	}
}
