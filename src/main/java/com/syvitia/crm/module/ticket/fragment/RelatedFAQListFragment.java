/*
 * Lists the FAQs whose ids come in the RELATED_FAQ_IDS argument and opens one when it is tapped.
 * onCreateView inflates and wires the list once, then starts one search request per id. Each
 * answer is appended to the shared faqs list on the UI thread, and the adapter, which reads that
 * same list, is notified. Tapping the empty view reruns the requests. A list tap maps the clicked
 * row to an index in faqs before switching to the FAQ content fragment with that entry.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.syvitia.crm.common.component.adapter.IGGGeneralAdapter;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.model.IGGRequestServiceManager;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.response.FAQSearchByIdCallback;
import com.syvitia.crm.module.IGGContainerActivity;

import java.util.ArrayList;

public class RelatedFAQListFragment extends IGGBaseMenuFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String RELATED_FAQ_IDS = "related_faq_ids";

    protected ListView faqsListView;

    protected PullToRefreshListView refreshFaqLayout;

    protected ProgressBar loadDataState;

    protected TextView emptyView;

    private IGGGeneralAdapter faqAdapter;

    private ArrayList<IGGGeneralAdapter.IGGGeneralAdapterData> faqs;
    /**
     * Reread from the arguments on every load, so it always matches the current arguments.
     */
    private int[] relatedFAQIds;

    /**
     * Kept across onCreateView calls, so the view is inflated and wired, and the first load
     * started, only once per fragment instance.
     */
    private View relatedFAQ = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.faqs = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (this.relatedFAQ != null) {
            return this.relatedFAQ;
        }
        this.relatedFAQ = inflater.inflate(R.layout.fragment_faq_general_list, container, false);
        this.loadDataState = (ProgressBar)this.relatedFAQ.findViewById(R.id.pb_load_faq_common_list);
        this.emptyView = (TextView)this.relatedFAQ.findViewById(R.id.tv_empty);
        this.refreshFaqLayout = (PullToRefreshListView)this.relatedFAQ.findViewById(R.id.ptrlv_faq_common_list);


        this.emptyView.setOnClickListener(this);
        // Pull-to-refresh is turned off; reloading happens only through a tap on the empty view.
        this.refreshFaqLayout.setMode(PullToRefreshBase.Mode.DISABLED);
        this.faqsListView = this.refreshFaqLayout.getRefreshableView();
        this.faqsListView.setOnItemClickListener(this);
        this.faqAdapter = new IGGGeneralAdapter(getMenuFragmentActivity(), this.faqs);
        this.faqsListView.setAdapter(this.faqAdapter);
        // The empty text shows while faqs has no entries and doubles as the retry button.
        this.refreshFaqLayout.setEmptyView(this.emptyView);

        getFAQByIds();
        return this.relatedFAQ;
    }

    @Override
    public String onCreateTitleContent() {
        return getResources().getString(R.string.related_faq);
    }

    @Override
    public View onCreateMenu() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Runs the same id requests again; answers are appended to faqs and are not cleared first.
        getFAQByIds();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the list has header or footer views, the adapter is a HeaderViewListAdapter and
        // positions count the headers first. For example, with one header, five FAQs and one
        // footer, getCount is 7. A click at position 3 becomes index 2. A click on the header (0 →
        // -1) or the footer (6 → 5, not below 5) is dropped.
        Adapter adapter = parent.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter hListAdapter = (HeaderViewListAdapter)adapter;

            if (!hListAdapter.isEmpty()) {
                position = position - hListAdapter.getHeadersCount();

                if (position >= 0 && position < hListAdapter.getCount() - hListAdapter.getHeadersCount() - hListAdapter.getFootersCount()) {
                    onItemClick(parent, view, position);
                }
            }
        } else {
            onItemClick(parent, view, position);
        }
    }

    private void gotoFAQContent(int position) {
        Bundle bundle = new Bundle();
        // faqs is filled only with FAQInfo results from getFAQById, so the cast holds for any
        // index that passed the range check.
        FAQInfo faqInfo = (FAQInfo)this.faqs.get(position);
        bundle.putSerializable("faq_info", faqInfo);

        IGGContainerActivity.SwitchFragmentHelper.shareInstance().gotoFAQContentFragment(this, bundle);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position) {
        gotoFAQContent(position);
    }

    private void getFAQByIds() {
        Bundle args = getArguments();
        // A null or empty id array starts no request and leaves the list as it is.
        this.relatedFAQIds = args.getIntArray(RELATED_FAQ_IDS);
        if (this.relatedFAQIds != null && this.relatedFAQIds.length > 0) {
            loadDataState.setVisibility(View.VISIBLE);

            // One request per id, so three ids give three independent callbacks, and the answers
            // arrive in whatever order the service returns them.
            for (int i = 0; i < this.relatedFAQIds.length; i++) {
                getFAQById(this.relatedFAQIds[i], new Runnable() {
                    @Override
                    public void run() {
                        // Every callback, success or failure, hides the bar and refreshes the
                        // list, so the bar goes away when the first of the answers arrives.
                        loadDataState.setVisibility(View.GONE);
                        faqAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    private void getFAQById(int faqId, final Runnable finishTask) {

        IGGRequestServiceManager.sharedInstance().getFAQRequestService().requestSearchFAQById(faqId, new FAQSearchByIdCallback() {
            @Override
            public void onResponse(final FAQInfo result) {
                // The list changes on the UI thread, before its notify: the answers come on several
                // threads at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null answer adds nothing, but the finish task still runs so the
                        // progress bar and list are updated.
                        if (result != null) {
                            RelatedFAQListFragment.this.faqs.add(result);
                        }
                        finishTask.run();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // A failed id only ends its own request; the FAQs from other ids still appear.
                runOnUiThread(finishTask);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        getMenuFragmentActivity().setPopTwice(false);
    }


}
