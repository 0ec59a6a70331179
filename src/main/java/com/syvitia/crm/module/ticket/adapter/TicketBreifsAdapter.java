/*
 * Binds a list of ticket briefs to rows of R.layout.question_info, one row per brief in list
 * order. getView inflates a row once, caches its five views in a holder stored as the tag, and
 * then sets the category name, the state text and its colour, a new-activity dot, the ticket id
 * and a short date for the brief at that position. A null list shows no rows.
 */
package com.syvitia.crm.module.ticket.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.model.ticket.bean.TicketBrief;

import java.util.Date;
import java.util.List;

public class TicketBreifsAdapter extends BaseAdapter {
	private List<TicketBrief> ticketBriefs;
	private Context context;
	
	public TicketBreifsAdapter(Context context,List<TicketBrief> ticketBriefs) {
		super();
		this.context = context;
		this.ticketBriefs = ticketBriefs;
	}

	@Override
	public int getCount() {
		return ticketBriefs == null ? 0 : ticketBriefs.size();
	}

	@Override
	public Object getItem(int position) {
		return ticketBriefs == null ? null : ticketBriefs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionViewHolder questionViewHolder ;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.question_info, null);
			questionViewHolder = new QuestionViewHolder();
			questionViewHolder.sendTime = (TextView)convertView.findViewById(R.id.tv_sendtime);
			questionViewHolder.state = (TextView) convertView.findViewById(R.id.tv_state);
			questionViewHolder.ticketId=(TextView)convertView.findViewById(R.id.tv_ticket_id);
			questionViewHolder.newStatePoint = (ImageView)convertView.findViewById(R.id.iv_point);
			questionViewHolder.questionInfo = (TextView)convertView.findViewById(R.id.tv_info_text);
			convertView.setTag(questionViewHolder);
		}else{
			questionViewHolder = (QuestionViewHolder)convertView.getTag();
		}
		
		questionViewHolder.questionInfo.setText(ticketBriefs.get(position).getCategoryName());
		String ticketState =ticketBriefs.get(position).getState();
		// Any state other than exactly Processing or Resolved, null included, gets
		// R.color.processing_state; those two get R.color.other_state. The match is
		// case-sensitive.
		if(!("Processing".equals(ticketState))&&!("Resolved".equals(ticketState))){
			questionViewHolder.state.setTextColor(context.getResources().getColor(R.color.processing_state));
		}else{
			questionViewHolder.state.setTextColor(context.getResources().getColor(R.color.other_state));
		}
		questionViewHolder.state.setText(ticketState);
		// Both branches set the dot's visibility, so a recycled row never keeps the dot from an
		// earlier brief; GONE also frees the space it takes.
		if(ticketBriefs.get(position).isHasNewState()){
			questionViewHolder.newStatePoint.setVisibility(View.VISIBLE);
		}else{
			questionViewHolder.newStatePoint.setVisibility(View.GONE);
		}
		questionViewHolder.ticketId.setText(ticketBriefs.get(position).getId());
		// Ticket time is in seconds
		Date date=new Date(ticketBriefs.get(position).getTime()*1000L);
		// The seconds value was scaled by 1000L in long arithmetic, so 1,500 seconds becomes
		// 1,500,000 ms; the date prints as two-digit year, month and day.
		questionViewHolder.sendTime.setText(DateFormat.format("yy/MM/dd", date));
		return convertView;
	}
	
	private static final class QuestionViewHolder{
		public TextView sendTime;
		public TextView state;
		public TextView ticketId;
		public ImageView newStatePoint;
		public TextView questionInfo;
	}

}
