/*
 * Base of the pull-to-refresh FAQ lists. onCreateView inflates the shared layout, sets the list to
 * accept both pull directions with this fragment as the listener, and routes item taps to a
 * position-based abstract method. Subclasses supply the adapter, the data loading behind the two
 * pulls, and the tap handling.
 */
package com.syvitia.crm.module.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvitia.crm.R;

/**
 * Base of the FAQ list screens: a pull-to-refresh list with a loading bar and an empty view.
 * Subclasses fill the list, answer the pulls and get taps by data position.
 */
public abstract class FAQListBaseFragment extends FAQBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    protected ListView faqListView;

    protected PullToRefreshListView refreshFaqLayout;

    protected ProgressBar loadDataState;

    protected TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_faq_general_list, container, false);
        loadDataState = (ProgressBar) root.findViewById(R.id.pb_load_faq_common_list);
        emptyView = (TextView) root.findViewById(R.id.tv_empty);
        refreshFaqLayout = (PullToRefreshListView) root.findViewById(R.id.ptrlv_faq_common_list);
        // BOTH enables pull down and pull up; each calls the matching OnRefreshListener2 method
        // that subclasses implement.
        refreshFaqLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshFaqLayout.setOnRefreshListener(this);
        // The inner ListView is the one that gets the adapter and the taps; the wrapper only
        // handles the pull gestures.
        faqListView = refreshFaqLayout.getRefreshableView();
        faqListView.setOnItemClickListener(this);
        return root;
    }

    /**
     * Takes a View visibility constant, e.g. View.GONE once data has arrived.
     */
    protected void setLoadDataStateVisible(int visibility) {
        loadDataState.setVisibility(visibility);
    }

    /**
     * Header rows are not counted, and taps on header or footer rows are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
            // Example: with 1 header and 5 data rows, a tap at position 3 becomes data position 2,
            // and a tap at position 6 (the first footer) fails the bounds check and is dropped.
            position = position - headerAdapter.getHeadersCount();
            if (position < 0 || position >= headerAdapter.getWrappedAdapter().getCount()) {
                return;
            }
        }
        // Without a header wrapper, the position is passed on unchanged.
        onItemClick(parent, view, position);
    }

    public abstract void onItemClick(AdapterView<?> adapterView, View view, int position);
}
