/*
 * Lists the FAQ entries of one category, whose id is read from CATEGORY_ID_KEY, with pull down to
 * reload and pull up to load more. Tapping an entry opens FAQContentFragment with that FAQInfo.
 * The faqs list is created in onCreate and shared with the adapter; request callbacks change it on
 * the UI thread and then notify the adapter. The first view creation loads from offset 0 behind a
 * loading state, while pulls go through refresh with an offset. The inflated view is cached and
 * reused.
 */
package com.syvitia.crm.module.faq.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.adapter.IGGGeneralAdapter;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.model.IGGRequestServiceManager;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.response.FAQListCallback;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.faq.FAQListBaseFragment;

import java.util.ArrayList;

/**
 * FAQ Issue list
 */
public class FAQListFragment extends FAQListBaseFragment {

    private View faqList = null;
    /**
     * The adapter holds this same list object, so it must be mutated in place and not reassigned.
     */
    private ArrayList<IGGGeneralAdapter.IGGGeneralAdapterData> faqs;
    private IGGGeneralAdapter faqsAdapter;
    /**
     * Written by the category screen; this class does not read it.
     */
    public static final String CATEGORY_NAME_KEY = "categoryname";
    public static final String CATEGORY_ID_KEY = "category_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, not in onCreateView, so loaded entries survive view recreation and
        // onCreateView can count on it.
        faqs = new ArrayList<IGGGeneralAdapter.IGGGeneralAdapterData>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (faqList != null) {
            return faqList;
        } else {
            // 调用父类onCreateView方法加载布局
            faqList = super.onCreateView(inflater, container, savedInstanceState);
            // 初始化 faq列表
            faqsAdapter = new IGGGeneralAdapter(getMenuFragmentActivity(), faqs);
            faqListView.setAdapter(faqsAdapter);

            // An empty list means nothing is loaded yet, so a full load runs; otherwise the kept
            // entries are shown at once.
            if (faqs.size() == 0) {
                initFAQList();
            } else {
                setLoadDataStateVisible(View.GONE);
            }

            return faqList;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position) {
        // 跳转到问题的详细信息
        gotoFAQContent(adapterView, position);
    }

    private void gotoFAQContent(AdapterView<?> adapterView, int position) {
        Bundle bundle = new Bundle();
        // The position indexes faqs directly, and every entry in this list must be a FAQInfo for
        // the cast to hold.
        FAQInfo faqInfo = (FAQInfo) faqs.get(position);
        bundle.putSerializable(FAQContentFragment.FAQINFO_KEY, faqInfo);
        IGGContainerActivity.SwitchFragmentHelper.shareInstance().gotoFAQContentFragment(this, bundle);
    }

    private void refresh(PullToRefreshBase<ListView> refreshView, int from) {
        // Label for the refresh header, such as an abbreviated date and time of this pull.
        String label = DateUtils.formatDateTime(getMenuFragmentActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // 刷新问题列表
        refreshFAQList(from);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the host activity's pop-twice flag each time this list resumes.
        getMenuFragmentActivity().setPopTwice(false);
    }

    /**
     * from is an offset and the page size is 10. An offset of 0 replaces the list; any other
     * offset appends. For example, with 20 entries loaded, the request starts at 20 and adds up to
     * 10 more. Duplicates are not filtered.
     */
    private void getFAQList(final int from, final Runnable finishTask) {
        Bundle bundle = getArguments();
        // 获取类别ID category_id
        int categoryID = bundle.getInt(CATEGORY_ID_KEY);
        // 请求问题列表信息
        IGGRequestServiceManager.sharedInstance().getFAQRequestService()
                .requestFAQListByCategoriesId(from, 10, categoryID, new FAQListCallback() {
                    @Override
                    public void onResponse(final ArrayList<FAQInfo> result) {
                        IGGLogUtils.printInfo("requestFAQListByCategoriesId result:" + result);
                        // A null result leaves the list unchanged. finishTask still runs, so the
                        // loading or refresh indicator always ends. The list changes on the UI
                        // thread, before finishTask's notify.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    if (from == 0) {
                                        faqs.clear();
                                    }
                                    faqs.addAll(result);
                                }
                                finishTask.run();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception error) {
                        // On failure faqs is untouched, and the finish task only ends the
                        // indicators and notifies.
                        runOnUiThread(finishTask);
                    }
                });
    }

    private void initFAQList() {
        setLoadDataStateVisible(View.VISIBLE);
        // The empty view is removed while loading so it does not show alongside the loading state,
        // then restored in the finish task.
        refreshFaqLayout.setEmptyView(null);
        getFAQList(0, new Runnable() {
            @Override
            public void run() {
                setLoadDataStateVisible(View.GONE);
                refreshFaqLayout.setEmptyView(emptyView);
                faqsAdapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshFAQList(int from) {
        // Both pull directions end here. A pull down reloads from the start; a pull up passes the
        // current count, so the results are added after the existing entries.
        getFAQList(from, new Runnable() {
            @Override
            public void run() {
                // Stops the pull animation before the adapter is told the list changed.
                refreshFaqLayout.onRefreshComplete();
                faqsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCreateMenuFinish() {
        super.onCreateMenuFinish();
        // Search is hidden on this list.
        hideSearch();
    }

    @Override
    public String onCreateTitleContent() {
        return getString(R.string.question_category_desc);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        IGGLogUtils.printInfo("FAQListFragment->PullDownToRefresh");
        refresh(refreshView, 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        IGGLogUtils.printInfo("FAQListFragment->PullUpToRefresh");
        // The current count becomes the offset; with 20 entries loaded the next page starts at 20.
        refresh(refreshView, faqs.size());
    }
}
