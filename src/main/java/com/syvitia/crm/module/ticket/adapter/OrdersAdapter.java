/*
 * Shows orders as rows, each with an amount and a paid or unpaid label. Every amount is prefixed
 * with the symbol of the one currency passed to the constructor. Each bind sets the background,
 * label and colors from isPay, then formats the price through the sum string resource.
 */
package com.syvitia.crm.module.ticket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.IGGLocalUtils;
import com.syvitia.crm.model.ticket.bean.Order;

import java.util.List;

public class OrdersAdapter extends BaseAdapter {


    private Context context;

    private List<Order> orders;


    /**
     * One currency code applies to every row.
     */
    private String curr;

    public OrdersAdapter(Context context, List<Order> orders, String curr) {
        this.context = context;
        this.orders = orders;
        this.curr = curr;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        // Guards only against a null list; a position outside the list still throws.
        return orders == null ? null : orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder orderViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pay_order_item, null);
            orderViewHolder = new OrderViewHolder();
            orderViewHolder.root = (RelativeLayout) convertView.findViewById(R.id.rl_pay_item);
            orderViewHolder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            orderViewHolder.tip = (TextView) convertView.findViewById(R.id.tv_tip);
            convertView.setTag(orderViewHolder);
        } else {
            orderViewHolder = (OrderViewHolder) convertView.getTag();
        }
        Order order = orders.get(position);
        // Both branches set the background, label and both colors, so a recycled row never keeps
        // the other state's look.
        if (!order.isPay()) {
            orderViewHolder.root.setBackgroundResource(R.drawable.unpaid);
            orderViewHolder.tip.setText(R.string.unpay);
            orderViewHolder.tip.setTextColor(context.getResources().getColor(R.color.primarily_color));
            orderViewHolder.amount.setTextColor(context.getResources().getColor(R.color.primarily_color));
        } else {
            orderViewHolder.root.setBackgroundResource(R.drawable.paid);
            orderViewHolder.tip.setText(R.string.payed);
            orderViewHolder.tip.setTextColor(context.getResources().getColor(R.color.gray_color));
            orderViewHolder.amount.setTextColor(context.getResources().getColor(R.color.gray_color));
        }

        // Formats the price with the sum resource's format string and prefixes the currency
        // symbol; it needs getPayItem() to be non-null.
        orderViewHolder.amount.setText(IGGLocalUtils.currencySimpleNameToSymbol(curr) + String.format(context.getString(R.string.sum), order.getPayItem().getPrice()));
        return convertView;
    }

    private static final class OrderViewHolder {
        public RelativeLayout root;
        public TextView amount;
        public TextView tip;
    }
}
