/*
 * Shows one page-by-page list of the player's tickets, filtered by the "ticket_filter" argument.
 * Rows live in the tickets list, which the adapter reads directly. loadTickets asks the ticket
 * service for a page starting at an offset, and finishLoad merges the result on the UI thread. A
 * pull down reloads from offset 0 and replaces the rows, a pull up asks from the current row count
 * and appends, and a tap opens the chat of the tapped ticket through the hosting
 * IGGContainerActivity.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvitia.crm.R;
import com.syvitia.crm.model.IGGRequestServiceManager;
import com.syvitia.crm.model.ticket.bean.TicketBrief;
import com.syvitia.crm.model.ticket.response.TicketBriefCallback;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.ticket.adapter.TicketBreifsAdapter;

import java.util.ArrayList;

/**
 * One tab of the player's tickets: the tickets matching the "ticket_filter" argument, 10 a page.
 * Pulling down reloads, pulling up adds the next page; a tap opens the ticket's chat.
 */
public class TicketsFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    private static final int PAGE_SIZE = 10;

    /**
     * Shared with the adapter, so it is changed in place and never replaced; it is only touched on
     * the UI thread inside finishLoad.
     */
    private final ArrayList<TicketBrief> tickets = new ArrayList<>();
    private TicketBreifsAdapter ticketsAdapter;
    private PullToRefreshListView refreshTicketsLayout;
    private ProgressBar loadState;
    private TextView emptyView;
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the rows and adapter when the view is recreated, and the
        // first page is loaded only on the first creation.
        if (root != null) {
            return root;
        }
        root = inflater.inflate(R.layout.fragment_faq_general_list, container, false);
        loadState = (ProgressBar) root.findViewById(R.id.pb_load_faq_common_list);
        emptyView = (TextView) root.findViewById(R.id.tv_empty);
        refreshTicketsLayout = (PullToRefreshListView) root.findViewById(R.id.ptrlv_faq_common_list);
        refreshTicketsLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshTicketsLayout.setOnRefreshListener(this);
        ListView ticketsView = refreshTicketsLayout.getRefreshableView();
        ticketsAdapter = new TicketBreifsAdapter(getActivity(), tickets);
        ticketsView.setAdapter(ticketsAdapter);
        ticketsView.setOnItemClickListener(this);
        // Clears any empty view until the first load ends, so "no tickets" does not flash while
        // loading; finishLoad sets it.
        refreshTicketsLayout.setEmptyView(null);
        loadTickets(0);
        return root;
    }

    private void loadTickets(final int from) {
        // With no arguments, the filter is passed as null.
        String filter = getArguments() != null ? getArguments().getString("ticket_filter") : null;
        IGGRequestServiceManager.sharedInstance().getTicketRequestService()
                .requestTicketBriefList(null, filter, from, PAGE_SIZE, "asc", new TicketBriefCallback() {
                    @Override
                    public void onResponse(final ArrayList<TicketBrief> result) {
                        finishLoad(from, result);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        finishLoad(from, null);
                    }
                });
    }

    /**
     * Runs for success and failure; a null result leaves the rows as they were but still ends the
     * loading UI.
     */
    private void finishLoad(final int from, final ArrayList<TicketBrief> result) {
        // A response after the fragment has left its activity is dropped, since there is no UI
        // thread to post to.
        if (getActivity() == null) {
            return;
        }
        // The callback may arrive off the main thread, and the list and views must only be changed
        // on it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    // A reload from offset 0 replaces the rows instead of appending, so a pull
                    // down never duplicates tickets.
                    if (from == 0) {
                        tickets.clear();
                    }
                    tickets.addAll(result);
                }
                loadState.setVisibility(View.GONE);
                refreshTicketsLayout.setEmptyView(emptyView);
                // Called on failure too; otherwise the pull indicator would keep spinning.
                refreshTicketsLayout.onRefreshComplete();
                ticketsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadTickets(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The offset is the number of rows already held, e.g. with 20 loaded the next request
        // starts at 20 and asks for 10 more.
        loadTickets(tickets.size());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting header rows turns the list position into an index into tickets; the bounds
        // check then drops taps on footer rows.
        if (parent.getAdapter() instanceof HeaderViewListAdapter) {
            position -= ((HeaderViewListAdapter) parent.getAdapter()).getHeadersCount();
        }
        if (position >= 0 && position < tickets.size()) {
            ((IGGContainerActivity) getActivity()).gotoTicketChatWithTicketId(tickets.get(position).getId());
        }
    }
}
