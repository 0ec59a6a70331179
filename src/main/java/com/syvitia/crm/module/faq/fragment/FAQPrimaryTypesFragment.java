/*
 * Shows the first level of FAQ categories and opens a category's question list when one is tapped,
 * passing its id and name. Categories are requested with FAQRequestService.INVALID_PARENT_ID as
 * the parent id. The list is created in onCreate and shared with the adapter; each successful
 * response replaces it on the UI thread before the adapter is notified. The first view creation
 * loads behind a loading state. Both pull directions reload the whole list, with no paging. The
 * inflated view is cached, and search is shown on this screen.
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
import com.syvitia.crm.model.faq.bean.FAQType;
import com.syvitia.crm.model.faq.request.FAQRequestService;
import com.syvitia.crm.model.faq.response.FAQCategoriesCallback;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.faq.FAQListBaseFragment;

import java.util.ArrayList;

/**
 * faq第一层类别
 */
public class FAQPrimaryTypesFragment extends FAQListBaseFragment {

    private View faqPrimaryTypes = null;
    /**
     * The adapter shares this list; every entry must be a FAQType, because gotoFAQSubTypes casts
     * it.
     */
    private ArrayList<IGGGeneralAdapter.IGGGeneralAdapterData> primaryFAQTypes;
    private IGGGeneralAdapter primaryFAQTypesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so the categories outlive view recreation.
        primaryFAQTypes = new ArrayList<IGGGeneralAdapter.IGGGeneralAdapterData>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (faqPrimaryTypes != null) {
            return faqPrimaryTypes;
        } else {
            faqPrimaryTypes = super.onCreateView(inflater, container, savedInstanceState);
            // 初始化faq的第一层类别
            primaryFAQTypesAdapter = new IGGGeneralAdapter(getMenuFragmentActivity(), primaryFAQTypes);
            faqListView.setAdapter(primaryFAQTypesAdapter);
            // 先获取第一层类别
            if (primaryFAQTypes.size() == 0) {
                initPrimaryFAQCategories();
            } else {
                setLoadDataStateVisible(View.GONE);
            }

            return faqPrimaryTypes;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position) {
        IGGLogUtils.printInfo("FAQPrimaryTypesFragment->position:" + position);
        gotoFAQSubTypes(adapterView, position);
    }

    /**
     * 跳转到所点击类别的问题列表页面
     *
     * 1、获取所点击条目的类别信息 2、创建一个Bundle对象用来存储类别的相关信息以便跳转到相关Fragment
     */
    private void gotoFAQSubTypes(AdapterView<?> adapterView, int position) {
        // 创建Bundle对象 用来存储传递到二级类别的信息
        Bundle bundle = new Bundle();
        // 获取所点击的类别的条目以及ID和类别名称
        FAQType faqType = (FAQType) primaryFAQTypes.get(position);// 获取所点击的某一个的类别对象
        // FAQListFragment reads the id to request its entries; the name is passed along but not
        // read there.
        int categoryId = faqType.getId();
        String categoryname = faqType.getName();
        // 添加至bundle
        bundle.putInt(FAQListFragment.CATEGORY_ID_KEY, categoryId);
        bundle.putString(FAQListFragment.CATEGORY_NAME_KEY, categoryname);
        // 利用帮助类跳转到二级类别
        IGGContainerActivity.SwitchFragmentHelper.shareInstance().gotoFAQListFragment(this, bundle);
    }

    private void refresh(PullToRefreshBase<ListView> refreshView) {
        // For example, a pull records an abbreviated date and time here as the header's
        // last-updated text.
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // 刷新第一层类别
        refreshPrimaryFAQCategories();
    }

    private void getPrimaryFAQCategories(final Runnable finishTask) {
        // 封装请求数据属性和task
        IGGRequestServiceManager.sharedInstance().getFAQRequestService()
                .requestFAQCategories(FAQRequestService.INVALID_PARENT_ID, new FAQCategoriesCallback() {
                    @Override
                    public void onResponse(final ArrayList<FAQType> result) {
                        IGGLogUtils.printInfo("requestFAQCategories result:" + result);
                        // finishTask runs after success, a null result or failure alike, so the
                        // indicators never stay on. The list changes on the UI thread, before
                        // finishTask's notify.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 复制faq第一层类别
                                if (result != null) {
                                    // The whole list is replaced, unlike the question list, which
                                    // appends pages at nonzero offsets.
                                    primaryFAQTypes.clear();
                                    primaryFAQTypes.addAll(result);
                                }
                                finishTask.run();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception error) {
                        runOnUiThread(finishTask);
                    }
                });
    }

    // 请求获取faq的第一层类别
    private void initPrimaryFAQCategories() {
        setLoadDataStateVisible(View.VISIBLE);
        // Hides the empty view during the first load; the finish task puts it back.
        refreshFaqLayout.setEmptyView(null);
        getPrimaryFAQCategories(new Runnable() {
            @Override
            public void run() {
                setLoadDataStateVisible(View.GONE);
                refreshFaqLayout.setEmptyView(emptyView);
                primaryFAQTypesAdapter.notifyDataSetChanged();
            }
        });
    }

    // 刷新faq的第一层类别
    private void refreshPrimaryFAQCategories() {
        getPrimaryFAQCategories(new Runnable() {
            @Override
            public void run() {
                // Ends the pull animation, then redraws from the replaced list.
                refreshFaqLayout.onRefreshComplete();
                primaryFAQTypesAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the host activity's pop-twice flag each time this screen resumes.
        getMenuFragmentActivity().setPopTwice(false);
    }

    @Override
    public void onCreateMenuFinish() {
        super.onCreateMenuFinish();
        // Search is shown here, while the question list and content screens hide it.
        showSearch();
    }

    @Override
    public String onCreateTitleContent() {
        return getResources().getString(R.string.help_desc);// help
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        IGGLogUtils.printInfo("FAQPrimaryTypesFragment->PullDownToRefresh");
        refresh(refreshView);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        IGGLogUtils.printInfo("FAQPrimaryTypesFragment->PullUpToRefresh");
        // A pull up does the same full reload as a pull down, since categories are not paged.
        refresh(refreshView);
    }
}
