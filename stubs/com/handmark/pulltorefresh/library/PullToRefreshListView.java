// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library): a ListView that
// can be pulled to refresh (see PullToRefreshBase). The ListView takes this view's XML attributes
// (divider, selector, ...) and the id android.R.id.list.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private View emptyView;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        listView.setVisibility(View.VISIBLE);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getVisibility() != View.VISIBLE || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int childCount = list.getChildCount();
        if (list.getVisibility() != View.VISIBLE || childCount == 0) {
            return true;
        }
        return list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(childCount - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    /**
     * The given view shows instead of the list while the list's adapter is empty. A null removes the
     * empty view and hides the one set before.
     */
    public void setEmptyView(View newEmptyView) {
        if (emptyView != null && emptyView != newEmptyView) {
            emptyView.setVisibility(View.GONE);
        }
        emptyView = newEmptyView;
        getRefreshableView().setEmptyView(newEmptyView);
    }
}
