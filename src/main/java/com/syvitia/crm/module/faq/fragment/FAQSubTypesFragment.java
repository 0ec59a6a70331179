/*
 * Shows the child categories of one FAQ category in a list. The parent id and the title come from
 * the fragment arguments under PARENT_ID_KEY and "categoryname". Every onResume requests the
 * children of that parent. A non-null reply replaces the list contents on the UI thread and
 * notifies the adapter. The root view is built once by the base class and cached. Pulling in
 * either direction does not refetch: it updates the header label and ends the pull 4000 ms later.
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
import com.syvitia.crm.common.component.adapter.IGGGeneralAdapter;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.model.IGGRequestServiceManager;
import com.syvitia.crm.model.faq.bean.FAQType;
import com.syvitia.crm.model.faq.response.FAQCategoriesCallback;
import com.syvitia.crm.module.faq.FAQListBaseFragment;

import java.util.ArrayList;

public class FAQSubTypesFragment extends FAQListBaseFragment{

	/**
	 * Argument key for the int id whose child categories are requested.
	 */
	public final static String PARENT_ID_KEY = "parent_id";
	
	/**
	 * Argument key for the title string; onCreateTitleContent reads the same text as a literal.
	 */
	public final static String CATEGORY_NAME_KEY = "categoryname";
	
	/**
	 * Shared with faqTypeAdapter; it is only cleared and refilled, so a notify shows the new
	 * contents.
	 */
	private ArrayList<IGGGeneralAdapter.IGGGeneralAdapterData> faqSubTypes;
	
	private IGGGeneralAdapter faqTypeAdapter;
	
	private View faqSubTypesView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if(faqSubTypesView != null){
			return faqSubTypesView;
		}
		
		// The base class builds the layout and faqListView, which the adapter is attached to just
		// below.
		faqSubTypesView = super.onCreateView(inflater, container, savedInstanceState);
		
		faqSubTypes = new ArrayList<IGGGeneralAdapter.IGGGeneralAdapterData>();
		faqTypeAdapter = new IGGGeneralAdapter(getMenuFragmentActivity(), faqSubTypes);
		faqListView.setAdapter(faqTypeAdapter);
		return faqSubTypesView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position) {
		gotoFAQList(parent, position);
	}

	private void gotoFAQList(AdapterView<?> parent, int position) {
	}
	
	
	private void getSubFAQCategories() {

		// Bundle.getInt returns 0 when the key is absent, so a missing id requests the children of
		// parent 0.
		int parentId = getArguments().getInt(PARENT_ID_KEY);
        IGGRequestServiceManager.sharedInstance().getFAQRequestService().requestFAQCategories(parentId, new FAQCategoriesCallback() {
            @Override
            public void onResponse(final ArrayList<FAQType> faqCategories) {
            	IGGLogUtils.printInfo("requestFAQCategories result:"+faqCategories);
                // A null reply leaves the current list as it is.
                if (faqCategories != null) {
                	// The list changes and the adapter is notified on the UI thread.
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	// replace previous results so repeated resumes do not duplicate entries
                        	faqSubTypes.clear();
                        	// faqCategories holds FAQType items, which go straight into a list of
                        	// IGGGeneralAdapterData.
                        	faqSubTypes.addAll(faqCategories);
                            faqTypeAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception exception) {
            }
        });
    }

	@Override
	public void onResume() {
		super.onResume();
		getMenuFragmentActivity().setPopTwice(false);
		// Refetches on every resume, so returning from a child screen reloads the list.
		getSubFAQCategories();
	}

	@Override
	public void onCreateMenuFinish() {
		super.onCreateMenuFinish();
		
		// This menu hides the search entry after the base menu is set up.
		hideSearch();
    }
	
	
	@Override
	public String onCreateTitleContent() {
		String categoryname = (String)getArguments().get("categoryname");
		IGGLogUtils.printInfo("FAQSubTypesFragment->categoryname:"+categoryname);
		return categoryname;
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		IGGLogUtils.printInfo("FAQSubTypesFragment->PullDownToRefresh");
		refresh(refreshView);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		IGGLogUtils.printInfo("FAQSubTypesFragment->PullUpToRefresh");
		refresh(refreshView);
	}
	
	private void refresh(PullToRefreshBase<ListView> refreshView){
		String label = DateUtils.formatDateTime(getMenuFragmentActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// The pull ends after a fixed 4000 ms, and the adapter is notified with the list as it
		// already is, with no new request.
		refreshFaqLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refreshFaqLayout.onRefreshComplete();
				faqTypeAdapter.notifyDataSetChanged();
			}
		}, 4000);
	}
}
