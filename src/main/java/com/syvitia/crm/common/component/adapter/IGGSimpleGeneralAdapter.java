/*
 * List adapter that shows each item's HTML-parsed text in a recycled row with an optional link
 * icon. It uses the same item type as IGGGeneralAdapter but a different row layout, with no line
 * limit and no height adjustment. The link icon is shown unless the three-argument constructor is
 * given false.
 */
package com.syvitia.crm.common.component.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.common.component.adapter.IGGGeneralAdapter.IGGGeneralAdapterData;

import java.util.List;

public class IGGSimpleGeneralAdapter extends BaseAdapter {

	private Context context;
	private List<IGGGeneralAdapterData> generalData;
	private boolean isShowGoAction;

	public IGGSimpleGeneralAdapter(Context context, List<IGGGeneralAdapterData> generalData) {
		this.context = context;
		this.generalData = generalData;
		isShowGoAction = true;
	}

	public IGGSimpleGeneralAdapter(Context context, List<IGGGeneralAdapterData> generalData, boolean isShowGoAction) {
		this.context = context;
		this.generalData = generalData;
		this.isShowGoAction = isShowGoAction;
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PrimaryFAQTypeViewHolder primaryFAQTypeViewHolder;
		if (convertView == null) {
			// A null parent means the root layout params of the item layout are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.igg_simple_general_list_item, null);
			primaryFAQTypeViewHolder = new PrimaryFAQTypeViewHolder();
			primaryFAQTypeViewHolder.content = (TextView) convertView.findViewById(R.id.tv_info_text);
			primaryFAQTypeViewHolder.goAction = (ImageView) convertView.findViewById(R.id.iv_link);
			// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(primaryFAQTypeViewHolder);
		} else {
			primaryFAQTypeViewHolder = (PrimaryFAQTypeViewHolder) convertView.getTag();
		}
		// Visibility is set on every bind, because a recycled row keeps whatever state it last
		// had.
		if (isShowGoAction) {
			primaryFAQTypeViewHolder.goAction.setVisibility(View.VISIBLE);
		} else {
			primaryFAQTypeViewHolder.goAction.setVisibility(View.GONE);
		}
		// Items are read from the list directly, so a null list depends on getCount returning 0 to
		// keep this line from running.
		primaryFAQTypeViewHolder.content.setText(Html.fromHtml(generalData.get(position).getTextContent()));
		return convertView;
	}

	private static final class PrimaryFAQTypeViewHolder {
		public TextView content;
		public ImageView goAction;
	}
}
