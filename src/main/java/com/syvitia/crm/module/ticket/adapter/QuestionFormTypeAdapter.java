/*
 * Feeds a spinner whose first row is a fixed tip string and whose other rows are category names.
 * getCount, getItem and createViewByViewType share one offset: position 0 maps to the tip resource
 * and position n maps to categories.get(n - 1). The closed spinner row and the drop-down rows use
 * the same binding method and differ only in the layout they inflate.
 */
package com.syvitia.crm.module.ticket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.model.ticket.bean.Category;

import java.util.List;

public class QuestionFormTypeAdapter extends BaseAdapter {

  private Context context;
  private List<Category> categories;
  private int tipTextResId;

  private static final int NORMAL_VIEW = 1;

  private static final int DROPDOWN_VIEW = 2;

  public QuestionFormTypeAdapter(Context context, List<Category> categories,
      int tipTextResId) {
    super();
    this.context = context;
    this.categories = categories;
    this.tipTextResId = tipTextResId;
  }

  @Override
  public int getCount() {
    // One extra row is always counted for the tip, so a null list still gives a single row and
    // three categories give a count of 4.
    return categories == null ? 1 : categories.size() + 1;
  }

  @Override
  public Object getItem(int position) {
    // The tip row has no category.
    return categories == null || position == 0 ? null : categories.get(position - 1);
  }

  @Override
  public long getItemId(int position) {
    // Every row, tip included, reports id 0.
    return 0;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {

    return createViewByViewType(DROPDOWN_VIEW, position, convertView, parent);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    return createViewByViewType(NORMAL_VIEW, position, convertView, parent);
  }

  private View createViewByViewType(int viewType, int position, View convertView, ViewGroup parent) {

    TypeViewHolder typeViewHolder;
    // A row is inflated only when there is none to recycle, with the layout matching its view
    // type; its text view is cached in a holder kept as the tag, so a recycled row skips
    // findViewById.
    if (convertView == null) {

      if (viewType == NORMAL_VIEW) {
        convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, null);
      } else {
        convertView = LayoutInflater.from(context).inflate(
            R.layout.custom_spinner_dropdown_item_view, null);
      }
      typeViewHolder = new TypeViewHolder();
      typeViewHolder.mInfo = (TextView) convertView.findViewById(android.R.id.text1);
      convertView.setTag(typeViewHolder);

    } else {

      typeViewHolder = (TypeViewHolder) convertView.getTag();
    }

    // Position 0 is the tip entry; categories start at position 1
    if (position == 0) {

      typeViewHolder.mInfo.setText(context.getString(tipTextResId));
    } else {

      // Shifted by one past the tip row, so position 2 shows categories.get(1).
      typeViewHolder.mInfo.setText(categories.get(position - 1).getName());
    }

    return convertView;
  }

  private static final class TypeViewHolder {
    public TextView mInfo;
  }
}
