/*
 * Runs a debounced keyword search over the FAQ service and shows the hits in a pull-to-refresh
 * list. Each edit in the menu's search box clears the shown results and cancels any queued search.
 * If the text is not empty, it shows the spinner and queues a message on searchHandler; when that
 * message fires, searchFAQResult sends the keyword. Replies fill searchedFaqs in place, and the
 * adapter reads that same list. Pulling either way resends the current keyword and ends the pull
 * when the reply arrives. Tapping a row opens that FAQ, and the contact button picks a route from
 * the helper's question-way setting.
 */
package com.syvitia.crm.module.faq.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.common.utils.IGGColorSetKeyUtils;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.ext.appevent.AppEventUtil;
import com.syvitia.crm.model.IGGRequestServiceManager;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.bean.FAQKeywordSearchResult;
import com.syvitia.crm.model.faq.response.FAQSearchCallback;
import com.syvitia.crm.module.Constant;
import com.syvitia.crm.module.IGGContainerActivity;

import java.util.ArrayList;
import java.util.List;

public class FAQSearchFragment extends IGGBaseMenuFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    private static final String TAG = "FAQSearchFragment";

    /** 控制键*/
    private View menu;
    private EditText searchText;
    private ImageView delete;
    private Button linkUs;

    private ProgressBar loadState;
    private RelativeLayout noSearchResultLayout;//没有搜索结果时展示

    private PullToRefreshListView refreshSearchResultLayout;
    private ListView searchResultView;

    private SearchedResultAdapter searchResultAdapter;

    /**
     * Same list object the adapter holds; it is only cleared and refilled, never reassigned, so
     * notifyDataSetChanged is enough to show new contents.
     */
    private List<FAQInfo> searchedFaqs;
    /**
     * Text of the latest search; compared with the keyword captured at send time to drop stale
     * replies, and read by the adapter when it binds each row.
     */
    private String keyWord = "";
    /**
     * Cached root view; later onCreateView calls return it so the views, listeners and adapter are
     * built only once.
     */
    private View faqSearch = null;

    private Handler searchHandler;

    private static final int HANDLE_SEARCH_WHAT = 1;
    /**
     * Each edit restarts this wait: typing "a" then "b" one second apart sends a single request,
     * for "ab", 1500 ms after the "b".
     */
    private static final int HANDLE_SEARCH_DELAY = 1500;

    private IGGContainerActivity.SwitchFragmentHelper helper = IGGContainerActivity.SwitchFragmentHelper.shareInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchedFaqs = new ArrayList<FAQInfo>();
        // A Handler built without a Looper binds to the thread running onCreate, so
        // searchFAQResult is called on that thread.
        searchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case HANDLE_SEARCH_WHAT:
                        searchFAQResult();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the current list and adapter across view recreation.
        if (faqSearch != null) {
            return faqSearch;
        }

        faqSearch = inflater.inflate(R.layout.fragment_faq_search, container, false);
        refreshSearchResultLayout = (PullToRefreshListView)faqSearch.findViewById(R.id.ptrlv_search_result);
        loadState = (ProgressBar)faqSearch.findViewById(R.id.pb_load_search_result);
        noSearchResultLayout = (RelativeLayout)faqSearch.findViewById(R.id.rl_no_result);
        linkUs = (Button) faqSearch.findViewById(R.id.bt_link_us);

        // Both pull directions are enabled, and both end up in refresh.
        refreshSearchResultLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshSearchResultLayout.setOnRefreshListener(this);
        linkUs.setOnClickListener(this);

        initSearchResultView();

        return faqSearch;
    }

    private void initSearchResultView() {
        searchResultView = refreshSearchResultLayout.getRefreshableView();
        // The adapter gets the searchedFaqs reference itself, so later clear and addAll calls on
        // the fragment's list are what it displays.
        searchResultAdapter = new SearchedResultAdapter(getMenuFragmentActivity(), searchedFaqs);
        searchResultView.setAdapter(searchResultAdapter);
        searchResultView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        getMenuFragmentActivity().setPopTwice(false);
        // setText fires the text watcher, so with empty text the list is cleared, any queued
        // search is cancelled, and the spinner and no-result view are hidden.
        searchText.setText("");
        helper.showSoftInputByEditText(this,searchText);
    }


    @Override
    public void onPause() {
        super.onPause();
        helper.hideSoftInputFromWindowByEditText(this,searchText);
    }


    @Override
    public String onCreateTitleContent() {
        return "";
    }


    @Override
    public View onCreateMenu() {
        // searchText and delete are assigned only here, so onResume and onPause depend on this
        // menu having been built first.
        if(menu == null){
            menu = LayoutInflater.from(getActivity()).inflate(R.layout.menu_activity_faq_search, null);
            searchText = (EditText)menu.findViewById(R.id.et_search_text);
            delete = (ImageView)menu.findViewById(R.id.iv_deletetext);
            initMenu();
        }
        return menu;
    }

    private void setLoadStateVisibility(int visibility) {
        loadState.setVisibility(visibility);
    }

    private void initMenu() {
        delete.setVisibility(View.GONE);
        delete.setOnClickListener(this);
        searchText.setText("");
        searchText.requestFocus();
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                handleAfterTextChanged(s);
            }
        });
    }

    private void handleAfterTextChanged(Editable s) {
        // The delete icon is visible only while the box holds text.
        if (s.length() == 0) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.VISIBLE);
        }
        Log.i(TAG, "FAQSearchFragment->>afterTextChanged");

        // Old hits are removed at once so they never sit under a new keyword; the notify is
        // skipped when the list was already empty.
        if (searchedFaqs.size() > 0) {
            searchedFaqs.clear();
            searchResultAdapter.notifyDataSetChanged();
        }

        keyWord = searchText.getText().toString();

        // Cancelling first keeps at most one search message queued.
        initSearchState();

        // Empty text sends nothing, so the spinner stays hidden and neither the list nor the
        // no-result view is refreshed.
        if (!TextUtils.isEmpty(keyWord)) {
            setLoadStateVisibility(View.VISIBLE);
            searchHandler.sendEmptyMessageDelayed(HANDLE_SEARCH_WHAT, HANDLE_SEARCH_DELAY);
        }
    }

    //未加载搜索信息前处理
    private void initSearchState() {
        searchHandler.removeMessages(HANDLE_SEARCH_WHAT);
        noSearchResultLayout.setVisibility(View.GONE);
        setLoadStateVisibility(View.GONE);
    }
    /**
     * Sends the keyword held in keyWord at call time. A null result keeps the previous list.
     * finishTask runs on the UI thread for both success and failure, so the spinner is always
     * hidden, unless the keyword was edited meanwhile: then the answer only ends a pull.
     */
    private void getFAQSearchResult(final Runnable finishTask) {
        // Captured so the reply can be matched against keyWord as it stands when the reply is
        // handled.
        final String sentKeyWord = keyWord;
        IGGRequestServiceManager.sharedInstance().getFAQRequestService().requestSearchFAQByKeywords(keyWord, new FAQSearchCallback() {

            @Override
            public void onResponse(final FAQKeywordSearchResult faqSearchResultData) {
                // The list changes on the UI thread, before its notify.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, if "pay" was sent and the box now reads "payment", this
                        // reply is dropped; only the pull indicator is ended, and the queued
                        // search for "payment" shows the results.
                        if (!sentKeyWord.equals(keyWord)) {
                            refreshSearchResultLayout.onRefreshComplete();
                            return;
                        }
                        if (faqSearchResultData != null) {
                            searchedFaqs.clear();
                            searchedFaqs.addAll(faqSearchResultData.getList());
                        }
                        finishTask.run();
                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {
                onResponse(null);
            }
        });
    }

    /**
     * Pull variant, which also ends the pull indicator after the list is shown.
     */
    private void refreshFAQResult() {
        getFAQSearchResult(new Runnable() {
            @Override
            public void run() {
                changeSearchedResultViewState();
                setLoadStateVisibility(View.GONE);
                refreshSearchResultLayout.onRefreshComplete();
            }
        });
    }

    /**
     * Debounced variant, called from searchHandler; there is no pull to end.
     */
    private void searchFAQResult() {
        getFAQSearchResult(new Runnable() {
            @Override
            public void run() {
                changeSearchedResultViewState();
                setLoadStateVisibility(View.GONE);
            }
        });
    }

    /**
     * With zero hits the whole pull list is hidden, so no pull is possible until a search returns
     * at least one item.
     */
    private void changeSearchedResultViewState() {
        if (searchedFaqs.size() > 0) {
            refreshSearchResultLayout.setVisibility(View.VISIBLE);
            noSearchResultLayout.setVisibility(View.GONE);
            searchResultAdapter.notifyDataSetChanged();
        } else {
            refreshSearchResultLayout.setVisibility(View.GONE);
            noSearchResultLayout.setVisibility(View.VISIBLE);
            searchResultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter, which indexes searchedFaqs by position.
        FAQInfo faqInfo = (FAQInfo) parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        // The next fragment receives the FAQ in the bundle under this key.
        bundle.putSerializable("faq_info", faqInfo);
        helper.gotoFAQContentFragment(this, bundle);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_link_us) {
            AppEventUtil.commitContactUsEvent();
            // Logs the contact event first, then chooses the ticket route for way 1 and the
            // question form for any other way.
            if (helper.getGotoQuestionWay(this) == Constant.IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_1) {
                helper.gotoTicketForWay1(this);
            } else {
                helper.gotoFAQQuestionForm(this);
            }
        }
        // setText("") already runs the watcher, which sets keyWord from the now-empty box; the
        // assignment after it sets the same empty value.
        if (id == R.id.iv_deletetext) {
            searchText.setText("");
            keyWord = "";
        }
    }
    /**
     * Stamps the pull header with the current date and time, then resends the present keyword.
     */
    private void refresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Do work to refresh the list here.
        refreshFAQResult();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        IGGLogUtils.printInfo("FAQSearchFragment->PullDownToRefresh");
        refresh(refreshView);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        IGGLogUtils.printInfo("FAQSearchFragment->PullUpToRefresh");
        refresh(refreshView);
    }

    public class SearchedResultAdapter extends BaseAdapter {

        private Context context;
        private List<FAQInfo> faqs;

        public SearchedResultAdapter(Context context, List<FAQInfo> searchedFAQs) {
            this.context = context;

            faqs = searchedFAQs;
        }

        @Override
        public int getCount() {
            // A null list reads as zero rows instead of throwing.
            return faqs == null ? 0 : faqs.size();
        }

        @Override
        public Object getItem(int position) {
            return faqs == null ? null : faqs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so they change whenever the list is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row inflates the layout once and stores its title view in the tag; recycled
            // rows reuse the stored view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.faq_message, null);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FAQInfo info = faqs.get(position);
            // keyWord is read at bind time, so every row is drawn with the box's current text
            // rather than the text the results were fetched for.
            viewHolder.title.setText(IGGColorSetKeyUtils.settext(keyWord, info.getTitle(), Color.RED));
            return convertView;
        }

        private class ViewHolder {
            TextView title;
        }
    }

}
