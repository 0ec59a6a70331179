/*
 * Shows the user's tickets in three swipeable tabs: unresolved, awaiting evaluation and resolved.
 * Each tab is a TicketsFragment filtered by its arguments, and a badge is drawn on a tab when a
 * ticket in that group has changed. Badge flags live in states, indexed like names and the pages.
 * changeTabsState sets them from the app-state response and later from pushed SUPPORT messages,
 * and onIndicatorPageChange clears the flag of the tab the user opens. These methods,
 * subscribeMessage and onDestroy synchronize on the fragment, so a late state response cannot
 * subscribe after destruction. The menu's create button opens the question form.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitia.crm.IGGMessageManager;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.common.component.view.NewTipTextView;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.ext.appevent.AppEventUtil;
import com.syvitia.crm.ext.message.MessageType;
import com.syvitia.crm.model.IGGRequestServiceManager;
import com.syvitia.crm.model.message.bean.Message;
import com.syvitia.crm.model.message.bean.State;
import com.syvitia.crm.model.message.bean.Support;
import com.syvitia.crm.model.message.bean.Ticket;
import com.syvitia.crm.model.message.response.GetAppStatesCallback;
import com.syvitia.crm.model.ticket.protocol.ConfirmState;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.sdk.bean.PushCommonMessageInfo;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;

public class TicketQuestionListFragment extends IGGBaseMenuFragment implements View.OnClickListener, IndicatorViewPager.OnIndicatorPageChangeListener {
    /**
     * Tab titles by position; its length must match states, which sets the page count.
     */
    private static final int[] names = {R.string.unresolved_problem, R.string.pending_evaluation_problem, R.string.resolved_problem};

    private View menu;
    private ImageButton create;

    /**
     * Badge flag per tab, at the same index as names. Only indices 1 and 2 are ever set, so the
     * unresolved tab shows no badge.
     */
    private boolean[] states = {false, false, false};

    private ScrollIndicatorView questionScrollIndicator;

    private IndicatorViewPager questionIndicatorViewPager;
    private LayoutInflater inflate;
    private ViewPager questionsViewPager;
    private QuestionIndicatorPagerAdapter questionIndicatorPagerAdapter;

    private IGGMessageManager.IGGCRMExternalMessageListener crmExternalMessageListener;

    /**
     * Created in onCreate on the main thread, so runnables posted to it touch the tab views on
     * that thread.
     */
    private Handler handler;

    private View faqQuestionList = null;

    /**
     * Set under the fragment's lock in onDestroy and checked under the same lock in
     * subscribeMessage.
     */
    private boolean destroyed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.faqQuestionList != null) {
            return this.faqQuestionList;
        }
        this.faqQuestionList = inflater.inflate(R.layout.fragment_faq_my_question_list, container, false);

        inflate = inflater;
        this.questionsViewPager = (ViewPager) this.faqQuestionList.findViewById(R.id.vp_questions);
        this.questionScrollIndicator = (ScrollIndicatorView) this.faqQuestionList.findViewById(R.id.siv_questions);

        // A limit of 3 keeps all three pages alive while the user swipes between them.
        this.questionsViewPager.setOffscreenPageLimit(3);
        this.questionScrollIndicator.setScrollBar(new ColorBar(getMenuFragmentActivity(), Color.rgb(248, 231, 28), 10));
        this.questionScrollIndicator.setBackgroundColor(getResources().getColor(R.color.tab_top_bg));
        this.questionScrollIndicator.setOnTransitionListener((new OnTransitionTextListener()).setColorId(getMenuFragmentActivity(), R.color.tab_top_text_selected, R.color.tab_top_text_unselect));
        this.questionScrollIndicator.setSplitAuto(true);

        // Child fragment manager, so the page fragments belong to this fragment rather than to the
        // activity.
        this.questionIndicatorPagerAdapter = new QuestionIndicatorPagerAdapter(this.getChildFragmentManager());
        this.questionIndicatorViewPager = new IndicatorViewPager(this.questionScrollIndicator, this.questionsViewPager);
        this.questionIndicatorViewPager.setAdapter(this.questionIndicatorPagerAdapter);
        questionIndicatorViewPager.setOnIndicatorPageChangeListener(this);
        getCRMState();
        return this.faqQuestionList;
    }

    /**
     * Subscribes after the state request ends, whether it succeeds or fails, so pushed updates
     * start only after the initial state is applied; not once the fragment is destroyed.
     */
    private void getCRMState() {
        IGGRequestServiceManager.sharedInstance().getAppStatesRequestService().requestAppStates(new GetAppStatesCallback() {
            @Override
            public void onResponse(State result) {
                if (result != null) {
                    changeTabsState(result.getSupport());
                }
                subscribeMessage();
            }

            @Override
            public void onFailure(Exception e) {
                subscribeMessage();
            }
        });
    }

    /**
     * Only flags are set here, never cleared, and a tab the user is currently viewing is skipped.
     * For example, with tab 1 open, a Resolved ticket in CONFIRM_EVALUATION sets states[2]. A
     * Resolved ticket in either unevaluated state is skipped, because tab 1 is already on screen.
     */
    private synchronized void changeTabsState(Support support) {
        if (support == null) {
            return;
        }
        ArrayList<Ticket> tickets = support.getTickets();
        if (tickets != null && tickets.size() > 0) {
            for (Ticket ticket : tickets) {
                //只标记待评价和已解决两个tab
                if ("Resolved".equals(ticket.getState())) {
                    int currentPageIndex = this.questionsViewPager.getCurrentItem();
                    if (currentPageIndex != 1 && (ticket.getConfirmState() == ConfirmState.CONFIRM_UNEVALUATION || ticket.getConfirmState() == ConfirmState.UNCONFIRM_UNEVALUATION)) {
                        states[1] = true;
                    }
                    if (currentPageIndex != 2 && ticket.getConfirmState() == ConfirmState.CONFIRM_EVALUATION) {
                        states[2] = true;
                    }
                }
            }
            // The badge redraw is posted to the handler, because this method also runs from
            // message and request callbacks.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    questionIndicatorPagerAdapter.getIndicatorAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    public synchronized void subscribeMessage() {
        if (destroyed) {
            return;
        }
        // A new listener replaces the field on each call; unsubscribeMessage removes the one
        // currently stored.
        crmExternalMessageListener = new IGGMessageManager.IGGCRMExternalMessageListener() {
            @Override
            public void onMessageReceive(boolean isInit, PushCommonMessageInfo pushCommonMessageInfo, Message crmMessage, Support crmSupport) {
                changeTabsState(crmSupport);
            }

        };

        IGGMessageManager.sharedMessageManager().subscribeMessage(MessageType.SUPPORT, crmExternalMessageListener);
    }

    public void unsubscribeMessage() {
        IGGMessageManager.sharedMessageManager().unsubscribeMessage(MessageType.SUPPORT, crmExternalMessageListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        getMenuFragmentActivity().setPopTwice(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IGGLogUtils.printInfo("FAQQuestionListFragment onDestroy");
        // Holding the lock makes destroyed and the unsubscription atomic against subscribeMessage.
        // A state response that arrives after this point finds destroyed set and does not
        // subscribe.
        synchronized (this) {
            destroyed = true;
            unsubscribeMessage();
        }
    }


    @Override
    public String onCreateTitleContent() {
        return getResources().getString(R.string.question_list_desc);
    }

    @Override
    public View onCreateMenu() {
        // The menu view is inflated without a parent once and returned again on later calls.
        if (this.menu == null) {
            this.menu = LayoutInflater.from(getActivity()).inflate(R.layout.menu_activity_faqmy_question_list, null);
            this.create = (ImageButton) this.menu.findViewById(R.id.ib_create);
            this.create.setOnClickListener(this);
        }
        return this.menu;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_create) {
            IGGLogUtils.printInfo("FAQPrimaryTypesFragment click ib_search");
            AppEventUtil.commitContactUsEvent();
            IGGContainerActivity.SwitchFragmentHelper.shareInstance().gotoFAQQuestionForm(this);
        }
    }

    /**
     * Opening an evaluation or resolved tab clears its badge at once; the unresolved tab has none
     * to clear.
     */
    @Override
    public synchronized void onIndicatorPageChange(int preItem, int currentItem) {
        if (currentItem == 1 || currentItem == 2) {
            states[currentItem] = false;
            questionIndicatorPagerAdapter.getIndicatorAdapter().notifyDataSetChanged();
        }
    }

    private class QuestionIndicatorPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public QuestionIndicatorPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return states.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses the given tab view when one is passed in. The tab_top layout's root must be a
            // NewTipTextView for the casts below.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            TextView tabMessage = (TextView) convertView;
            if (states[position]) {
                ((NewTipTextView) tabMessage).setIsDrawBadge(true);
            } else {
                ((NewTipTextView) tabMessage).setIsDrawBadge(false);
            }
            tabMessage.setText(names[position]);
            tabMessage.setPadding(20, 0, 20, 0);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each call builds a fresh page; position selects the filter string and the numeric
            // category, and any position past 1 gets the "finish" filter.
            TicketsFragment listFragment = new TicketsFragment();
            Bundle args = new Bundle();
            args.putBoolean("intent_boolean_lazyLoad", false);
            if (position == 0) {
                args.putString("ticket_filter", "unresolved");
                args.putInt("ticket_list_category", 1);
            } else if (position == 1) {
                args.putString("ticket_filter", "resolved_and_unevaluated");
                args.putInt("ticket_list_category", 2);
            } else {
                args.putString("ticket_filter", "finish");
                args.putInt("ticket_list_category", 3);
            }
            listFragment.setArguments(args);
            return listFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager treat every page as changed whenever the
            // adapter is notified, so pages are rebuilt rather than kept.
            return PagerAdapter.POSITION_NONE;
        }
    }

}
