/*
 * List adapter that renders each item's text, parsed as HTML, in a row with an optional trailing
 * link icon. Rows are recycled through a view holder stored as the view's tag. When a row is first
 * inflated, its text is capped at lineCount lines, and a one-shot pre-draw check switches the text
 * view to wrap its content when the measured lines are taller than DEFAULT_CONTENT_HEIGHT.
 * setLines affects only rows inflated after it is called.
 */
package com.syvitia.crm.common.component.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.IGGDisplayUtils;
import com.syvitia.crm.common.utils.IGGLogUtils;

import java.util.List;

public class IGGGeneralAdapter extends BaseAdapter {
	public static final int DEFAULT_LINE_COUNT = 2;
	/**
	 * Computed once, when the class loads.
	 */
	public static final int DEFAULT_CONTENT_HEIGHT = IGGDisplayUtils.dpToPx(75);

	public static final String ITEM_TITLE_KEY = "ItemTitle";

	/**
	 * Maximum lines shown per row; it is applied only at inflation and not to recycled rows.
	 */
	private int lineCount = DEFAULT_LINE_COUNT;

	private Context context;
	private List<IGGGeneralAdapterData> generalData;
	private boolean isShowGoAction;

	public IGGGeneralAdapter(Context context, List<IGGGeneralAdapterData> generalData) {
		this.context = context;
		this.generalData = generalData;
		isShowGoAction = true;
	}

	public IGGGeneralAdapter(Context context, List<IGGGeneralAdapterData> generalData, boolean isShowGoAction) {
		this.context = context;
		this.generalData = generalData;
		this.isShowGoAction = isShowGoAction;
	}

	public void setLines(int lineCount) {
		this.lineCount = lineCount;
	}

	@Override
	public int getCount() {
		return generalData == null ? 0 : generalData.size();
	}

	@Override
	public Object getItem(int position) {
		return generalData == null ? null : generalData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PrimaryFAQTypeViewHolder primaryFAQTypeViewHolder;
		if (convertView == null) {
			// With a null parent, the layout_ params on the item layout's root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.igg_general_list_item, null);
			primaryFAQTypeViewHolder = new PrimaryFAQTypeViewHolder();
			primaryFAQTypeViewHolder.content = (TextView) convertView.findViewById(R.id.tv_info_text);
			primaryFAQTypeViewHolder.content.setMaxLines(lineCount);
			primaryFAQTypeViewHolder.goAction = (ImageView) convertView.findViewById(R.id.iv_link);
			final TextView tmp = primaryFAQTypeViewHolder.content;
			// Let the text view wrap its content once the text is taller than the default height
			primaryFAQTypeViewHolder.content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// The listener removes itself first, so the height check runs only on the
					// view's first draw and not again when the row is recycled.
					tmp.getViewTreeObserver().removeOnPreDrawListener(this);
					int lineCount = tmp.getLineCount();
					int lineHeight = tmp.getLineHeight();
					// For example, 4 lines of 30 px give 120; if DEFAULT_CONTENT_HEIGHT is below
					// that, the height switches to WRAP_CONTENT.
					int sumHeight = lineCount * lineHeight;
					if (sumHeight > DEFAULT_CONTENT_HEIGHT) {
						ViewGroup.LayoutParams lp = tmp.getLayoutParams();
						lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						tmp.setLayoutParams(lp);
						tmp.requestLayout();
					}
					IGGLogUtils.printInfo("lineCount:"+lineCount+",lineHeight:"+lineHeight);
					IGGLogUtils.printInfo("DEFAULT_CONTENT_HEIGHT:"+DEFAULT_CONTENT_HEIGHT+",sumHeight:"+sumHeight);
					// Returning false cancels this draw pass, so the changed layout is measured
					// before anything is shown.
					return false;
				}
			});
			convertView.setTag(primaryFAQTypeViewHolder);
		} else {
			primaryFAQTypeViewHolder = (PrimaryFAQTypeViewHolder) convertView.getTag();
		}
		if (isShowGoAction) {
			primaryFAQTypeViewHolder.goAction.setVisibility(View.VISIBLE);
		} else {
			primaryFAQTypeViewHolder.goAction.setVisibility(View.GONE);
		}
		// The list is read directly here, which relies on getCount having returned 0 for a null
		// list so that no row is requested.
		primaryFAQTypeViewHolder.content.setText(Html.fromHtml(generalData.get(position).getTextContent()));
		return convertView;
	}

	/**
	 * Base item type whose getTextContent returns empty text, so rows built from it render blank.
	 */
	public static class IGGGeneralAdapterData {

		public String getTextContent() {
			return "";
		}

	}

	private static final class PrimaryFAQTypeViewHolder {
		public TextView content;
		public ImageView goAction;

	}
}
